/*
 * Runs an OAuth authorization-code sign-in inside a WebView and passes the resulting token back to
 * a calling app. onCreate builds the authorize URL from intent extras, clears cookies for it and
 * loads it, while the WebViewClient checks each navigation for the redirect URI carrying either a
 * code or an error. A code is exchanged for a token on a background thread, whose outcome either
 * starts the caller's named activity with a JSON "data" extra or returns to the caller's launch
 * activity. The bundle field, read once in onCreate, supplies every parameter used later, so the
 * launching intent must carry client_id, client_secret, grant_type, response_type, redirect_uri,
 * scope, packageName and className.
 */
package com.welvoria.eshiminoauth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {
	private WebView wv_login;
	private Bundle bundle;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Layout and view ids are looked up by name at runtime, so resources named
		 // oauth_activity_web and webView must exist in the host package; getIdentifier returns 0
		 // when a name is not found.
		 setContentView(getResources().getIdentifier("oauth_activity_web","layout", getPackageName()));
		 wv_login=findViewById(getResources().getIdentifier("webView", "id", getPackageName()));
		 if (getIntent() != null) {
			 bundle=getIntent().getExtras();
		 }
		 // Query values are inserted exactly as they come from the extras, with no encoding
		 // applied here.
		 String url="https://api.eshimin.com/api/oauth/authorize?client_id="+bundle.getString("client_id")+
				 	"&response_type="+bundle.getString("response_type")+
				 	"&redirect_uri="+bundle.getString("redirect_uri")+
				 	"&scope="+bundle.getString("scope");
		 WebSettings webSet = wv_login.getSettings();
		 webSet.setSupportZoom(true);
		 webSet.setAppCacheEnabled(true);
		 webSet.setJavaScriptEnabled(true);
		 NetworkHelper.clearCookies(this, url);//这里一定要清除COOKIE
		 webSet.setSavePassword(false);
		 Utils.logV("url="+url);
		 wv_login.loadUrl(url);
		 wv_login.setPadding(0, 10, 0, 10);
		 wv_login.setWebChromeClient(new WebChromeClient());
		 wv_login.setWebViewClient(new WebViewClient(){
			 @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Utils.logV(url);
				if (url!=null && url.contains(bundle.getString("redirect_uri")) && url.contains("?code=")) {
					final String code = url.substring(url.lastIndexOf("=") + 1);
					if (code == null) {
					    
			            Toast.makeText(WebViewActivity.this, "获取失败", Toast.LENGTH_SHORT).show();      
						//打开程序
			            Intent intent = WebViewActivity.this.getPackageManager()
		            			.getLaunchIntentForPackage(bundle.getString("packageName"));
						String pkgName=WebViewActivity.this.getIntent().getStringExtra("packageName");
						String className=WebViewActivity.this.getIntent().getStringExtra("className");
						if (Utils.classIsExist(WebViewActivity.this, pkgName, className)) {
							Intent it=new Intent();
							it.setClassName(pkgName, className);
							WebViewActivity.this.startActivity(intent);
							WebViewActivity.this.startActivity(intent);
							WebViewActivity.this.finish();
						}else {
							Toast.makeText(WebViewActivity.this, "包名或类名错误！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Utils.logV("获取token");
						// LinkedHashMap keeps insertion order, so the parameters are sent in the
						// order they are put.
						final Map<String, String> paramMap = new LinkedHashMap<String, String>();
						paramMap.put("client_id", bundle.getString("client_id"));
						paramMap.put("client_secret", bundle.getString("client_secret"));
						paramMap.put("grant_type", bundle.getString("grant_type"));
						paramMap.put("redirect_uri", bundle.getString("redirect_uri"));
						paramMap.put("code", code);
						// 只记录参数名，不记录密钥和授权码
						Utils.logV("paramMap="+paramMap.keySet());
						// The token request runs on its own thread because Android does not allow
						// network calls on the main thread; toasts from here therefore go through
						// toastOnUiThread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								String resultString = HttpUpDownUtil.downWithGetMethod("https://api.eshimin.com/api/oauth/token", paramMap, null);
								Utils.logV("url=https://api.eshimin.com/api/oauth/token");
								// 响应中含有token，只记录长度
								Utils.logV("resultString="+(resultString==null ? null : resultString.length()+" chars"));
								if (resultString==null) {
									toastOnUiThread("获取失败");
								}else {
									try {
										JSONObject result = new JSONObject(resultString);
										// A response without access_token or without user shows a
										// failure toast and sends the user back to the caller's
										// launch activity.
										if (!result.has("access_token") || result.getString("access_token").equals(null)) {
											toastOnUiThread("获取失败");
											Intent intent = WebViewActivity.
													this.getPackageManager().getLaunchIntentForPackage(bundle.getString("packageName"));
											WebViewActivity.this.startActivity(intent);
											WebViewActivity.this.finish();
										}else if (!result.has("user") || result.getString("user").equals(null)) {
											toastOnUiThread("获取失败");
											Intent intent = WebViewActivity.
													this.getPackageManager().getLaunchIntentForPackage(bundle.getString("packageName"));
											WebViewActivity.this.startActivity(intent);
											WebViewActivity.this.finish();
										} else if(!result.getString("access_token").equals(null)&&!result.getString("user").equals(null)&&!result.getString("expires_in").equals(null)){
											
											JSONObject jsnData=new JSONObject();
											jsnData.put("access_token", result.getString("access_token"));
											jsnData.put("user", result.getString("user"));
											jsnData.put("expires_in", result.getString("expires_in"));
											jsnData.put("success", true);
											String data=jsnData.toString();
											
											//传递获取信息到调用程序
											Intent intent=new Intent();
											intent.setClassName(bundle.getString("packageName"),bundle.getString("className"));
											intent.putExtra("data", data);
											WebViewActivity.this.startActivity(intent);
											WebViewActivity.this.finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										toastOnUiThread("获取失败");
										Intent intent = WebViewActivity.
												this.getPackageManager().getLaunchIntentForPackage(bundle.getString("packageName"));
										WebViewActivity.this.startActivity(intent);
										WebViewActivity.this.finish();
									}
								}
							}
						}).start();
					}
				} else if (url!=null && url.contains(bundle.getString("redirect_uri")) && url.contains("?error=")) {
					Toast.makeText(WebViewActivity.this, "获取失败", Toast.LENGTH_SHORT).show();      
					//打开程序
		            Intent intent = WebViewActivity.
		                    this.getPackageManager().getLaunchIntentForPackage(bundle.getString("packageName"));
		            WebViewActivity.this.startActivity(intent);
		            WebViewActivity.this.finish();
				} else {  
					Utils.logV("url无code或error:"+url);
				}
				// Every intercepted URL, matched or not, is loaded into the same WebView, and
				// returning true tells the WebView that this method has handled the navigation.
				view.loadUrl(url);//加载新的Url
				return true;
			}				          
			 @Override
	        	public void onPageStarted(WebView view, String url, Bitmap favicon) {    
	        		//当开始访问网页时此方法被调用           
	        		super.onPageStarted(view, url, favicon);
	        	}            
	        
	        	@Override
	        	public void onPageFinished(WebView view, String url) {    
	        		//当网页访问结束时此方法被调用
	        		super.onPageFinished(view, url);
	        	}
				
		 });
		 
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The back key first walks the WebView's history and only leaves the activity once there
		 // is no page left to go back to.
		 if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_login.canGoBack()) { // 表示按返回键时的操作 
			 wv_login.goBack();   // 后退          
			 return true;    // 已处理    
			 } 
		 return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Takes a View so it matches the signature of an android:onClick handler declared in a layout.
	 */
	public void close(View v) {
		this.finish();
	}

	/** 工作线程中的提示须回到主线程显示 */
	private void toastOnUiThread(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(WebViewActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
