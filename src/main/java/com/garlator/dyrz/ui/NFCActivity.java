/*
 * Reads an eID card over NFC, asks for its PIN, has the card sign a fresh challenge, collects name
 * and ID number from IDCardActivity, and sends everything to an auth server as an RSA-encrypted,
 * app-signed form post. Control flows onNewIntent → showPinDialog → mHandler (MSG_PIN_COMPLETE) →
 * IDCardActivity → onActivityResult → authEID, and then either AuthorityActivity or authToken.
 * mEidCard, mPin and mEidInfoBean carry state between these steps, so each step relies on the
 * earlier ones having filled them. Every outcome of the server calls is reported through
 * ResultCallBack as a code string plus a message.
 */
package com.garlator.dyrz.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.bean.EidInfoBean;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.ResultCallBack;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.Utils;
import com.eidlink.sdk.EidCard;
import com.eidlink.sdk.EidCardException;
import com.eidlink.sdk.EidCardFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NFCActivity extends BaseActivity {

	//pin码输入完成
	private static final int MSG_PIN_COMPLETE = 1000;
	//pin码输入错误
	private static final int MSG_PIN_ERROR = 1001;
	
	/**
	 * Null when the device has no NFC adapter; onPause and onResume check for this before touching
	 * it.
	 */
	private NfcAdapter mNFCAdapter;
	/**
	 * Created only when the adapter exists and is enabled; with FLAG_ACTIVITY_SINGLE_TOP a tag is
	 * handed to this same instance through onNewIntent instead of starting a new activity.
	 */
	private PendingIntent mPendingIntent;
	
	/**
	 * Replaced on every successful tag read in onNewIntent; the handler later reads the cert id
	 * from it and signs with it, so a newer tap changes which card signs.
	 */
	private EidCard mEidCard;
	
	/**
	 * Set when the dialog's OK button is pressed and passed to the card's sign call in the
	 * handler.
	 */
	private String mPin;
	
	/**
	 * Filled in two stages: eID fields and signature in the handler, then name and ID number in
	 * onActivityResult; authEID reads all of them.
	 */
	private EidInfoBean mEidInfoBean = new EidInfoBean();
	
	/**
	 * Created in authEID and kept open until a final result; on the token path it stays up across
	 * both requests and is dismissed in authToken's callbacks.
	 */
	private ProgressDialog mProgressDlg = null;
	
	/**
	 * This value goes with every result callback and is also passed to AuthorityActivity.
	 */
	private Integer auth_type = 6;
		
	// nfc过滤器
	public static IntentFilter[] FILTERS;
	/**
	 * Three single-entry lists, so a tag matches if it supports any one of IsoDep, NfcV or NfcF.
	 */
	public static String[][] TECHLISTS;
	static 
	{ 
	    try 
	    { 
	          // The try/catch is needed because the IntentFilter constructor that takes a MIME
	          // type declares the checked MalformedMimeTypeException.
	          TECHLISTS = new String[][] { 
	        		  new String[] { IsoDep.class.getName() },
	        		  new String[] { NfcV.class.getName() },
	        		  new String[] { NfcF.class.getName() }
	          }; 	          
	      
	          // One TECH_DISCOVERED filter with a wildcard type; the actual narrowing is done by
	          // TECHLISTS.
	          FILTERS = new IntentFilter[] 
	       { 
	               new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*")
	       }; 
	    } 
	    catch (Exception ex) 
	    { 
	    } 
	}
	@Override
	protected void setContentView() {
		// The layout id is resolved by name at runtime through MResource rather than from a
		// generated R constant.
		setContentView(MResource.getIdByName(this, "layout", "activity_nfc"));
	}

	@Override
	protected void initializeViews() {
		showTitle("实名认证");
	}

	@Override
	protected void initializeData() {
		// Registered under its local class name so onPause can close the same entry when the
		// activity finishes.
		ActivityManager.getInstance().putActivity(this.getLocalClassName(), this);
		
		mNFCAdapter = NfcAdapter.getDefaultAdapter(this);
		// No adapter means no NFC hardware; the activity closes at once because nothing else in it
		// can work.
		if (mNFCAdapter == null) {
            T.showShort(this, "手机有NFC模块，但是NFC功能没有启用");
            this.finish();
        } else if(mNFCAdapter != null && !mNFCAdapter.isEnabled()) {
        	T.showShort(this, "手机有NFC模块，但是NFC功能没有启用");
        	this.finish();
        } else {
        	// Request code 0 with an explicit intent back to this class, used by foreground
        	// dispatch in onResume.
        	mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (mNFCAdapter != null) {
			// Foreground dispatch may only be active while the activity is resumed, so it is
			// turned off here and on again in onResume.
			mNFCAdapter.disableForegroundDispatch(this);		
		}
		
		if (isFinishing()) {
			// Deregistration only happens when the activity is really ending, not when it merely
			// goes to the background.
			ActivityManager.getInstance().closeActivity(this.getLocalClassName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (mNFCAdapter != null) {
			// While resumed, tags matching FILTERS and TECHLISTS are delivered to this activity
			// ahead of other apps.
			mNFCAdapter.enableForegroundDispatch(this, mPendingIntent, FILTERS, TECHLISTS);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if (intent != null) {
			// Intents carrying no tag are ignored and the activity keeps waiting.
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			if (tag != null) {
				// Only the IsoDep view of the tag is used, whichever tech list caused the match.
				IsoDep isoDep = IsoDep.get(tag);
				try {
					// A null result or any EidCardException ends the activity; the PIN dialog is
					// shown only for a readable, activated card.
					mEidCard = EidCardFactory.getEidCardInstanceForNfc(isoDep);
					if (mEidCard == null) {
						T.showShort(NFCActivity.this, "读取EID失败!");
						NFCActivity.this.finishActivity();
					} else if(!mEidCard.isActivated()) { // 判断EID是否已经激活!
						T.showShort(NFCActivity.this, "您的EID还没有激活，请到营业厅进行激活操作!");
						NFCActivity.this.finishActivity();
					} else {
						// The dialog is the only way to reach signing; it is opened once per
						// successful tap.
						this.showPinDialog();
					}
				} catch (EidCardException e) {
					e.printStackTrace();
					T.showShort(NFCActivity.this, "系统异常!");
					NFCActivity.this.finishActivity();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK continues; on any other result nothing is sent and the collected eID data
		// stays in mEidInfoBean.
		if (resultCode == RESULT_OK) { 
	           // Expects the extras "name" and "idcard" from IDCardActivity; the request code is
	           // not checked.
	           Bundle bundle = data.getExtras();
	           String name = bundle.getString("name");
	           String idcard = bundle.getString("idcard");
	           mEidInfoBean.setUserName(name);
	           mEidInfoBean.setIdNo(idcard);
	           
	           // 实名认证
	           this.authEID(mEidInfoBean);
		} 	
	}

    /**
     * 弹出PIN码输入框
     */
	@SuppressLint("InflateParams")
	private void showPinDialog() {
 		
		LayoutInflater layoutInflater = LayoutInflater.from(this); 
        // Inflated with a null root because the AlertDialog supplies the parent, which is why
        // InflateParams is suppressed.
        View detailView = layoutInflater.inflate(MResource.getIdByName(this, "layout", "layout_pin_dlg"), null);
        
        EditText etPin = detailView.findViewById(MResource.getIdByName(this, "id", "id_et_pin"));
        
        DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dlg, int which) {
				// Read when OK is pressed, not while typing, so the field's final text is used.
				mPin = etPin.getText().toString();
				
				// Sending through mHandler moves the card work into handleMessage, which runs
				// after this click handler has returned.
				Message msg = new Message();
				
				// An empty PIN only shows a toast; since showPinDialog is called only from
				// onNewIntent, the card must be tapped again to retry.
				if (mPin == null || "".equals(mPin)) {
					msg.what = MSG_PIN_ERROR;
					mHandler.sendMessage(msg);
				} else {
					msg.what = MSG_PIN_COMPLETE;
					mHandler.sendMessage(msg);
				}		
			}
		};
		
		// Cancel just closes the dialog; the activity then waits for another tap.
		DialogInterface.OnClickListener onCancelClickListener = new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dlg, int which) {
			}
		};
 		
 		AlertDialog dlg = new AlertDialog.Builder(this).
			setView(detailView).
			setTitle(MResource.getIdByName(this, "string", "app_name")).
			setPositiveButton("确定", onOkClickListener).
			setNegativeButton("取消", onCancelClickListener).create();    
 		
	    dlg.show();
	}
	
	/**
	 * Built during field initialisation on the main thread, so messages are handled on the main
	 * thread, where toasts and startActivityForResult are allowed.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_PIN_COMPLETE: // Pin码输入完成				
					// The cert id is parsed as JSON, and getString throws if eid_issuer, eid_sn or
					// eid_issuer_sn is missing. Any exception in this case (a wrong PIN too) stops the
					// flow before IDCardActivity opens and shows a message; the card can be tapped again.
					String eid_cert_id = mEidCard.getEidCertId();
					
					JSONObject json = new JSONObject(eid_cert_id);
					
					mEidInfoBean.setEidIssuer(json.getString("eid_issuer"));
					mEidInfoBean.setEidSn(json.getString("eid_sn"));
					mEidInfoBean.setEidIssuerSn(json.getString("eid_issuer_sn"));
					
					// A random UUID makes every challenge unique even when the time and random
					// parts repeat.
					String tradeCode = UUID.randomUUID().toString();
					// Format is "bizTime:random16:tradeCode", for example "T:R:U" when the three
					// parts are T, R and U.
					String dataToSign = Utils.getBizTime() + ":" + Utils.getRandom16Number() + ":" + tradeCode;
					
					// The card signs these raw UTF-8 bytes, while the server receives their Base64
					// form as data_to_sign, so the server must decode before verifying.
					byte[] data_to_sign_bs = dataToSign.getBytes("UTF-8");
					
					// 将dataToSign进行base64编码，得到最终的dataToSign!
					dataToSign = Base64.encodeToString(data_to_sign_bs, Base64.NO_WRAP);
					// NO_WRAP keeps the value on one line for the later name=value string.
					mEidInfoBean.setDataToSign(dataToSign);
					
					// EID 私钥签名
					byte[] eidsign_bs = mEidCard.sign(mPin, data_to_sign_bs, 20);
					
					// The signature is stored as single-line Base64 for the eid_sign parameter.
					String eidSign = Base64.encodeToString(eidsign_bs, Base64.NO_WRAP);
					mEidInfoBean.setEidSign(eidSign);
					
					// 获取姓名和身份证号
		    		Intent intent = new Intent(NFCActivity.this, IDCardActivity.class);		    		
		    		// Request code 0; the result comes back in onActivityResult, which starts
		    		// authEID.
		    		NFCActivity.this.startActivityForResult(intent, 0);				
					break;
				// Sent only for an empty PIN from the dialog.
				case MSG_PIN_ERROR: 
					T.showShort(NFCActivity.this, "密码输入错误!");
					break;
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
				T.showShort(NFCActivity.this, "EID签名失败!");
			}
		}
	};
	
	/**
	 * EID认证
	 */
	private void authEID(EidInfoBean bean) {
		
		mProgressDlg = ProgressDialog.show(NFCActivity.this, "", "认证中...", true);
		
	    try {
	    	// Values are joined without escaping, and a null getter value becomes the text "null".
	    	String eidParams = "name=" + bean.getUserName()
	    					+ "&id_card=" + bean.getIdNo()
				            + "&eid_issuer=" + bean.getEidIssuer()
				            + "&eid_issuer_sn=" + bean.getEidIssuerSn()
				            + "&eid_sn=" + bean.getEidSn()
				            + "&data_to_sign=" + bean.getDataToSign()
				            + "&eid_sign=" + bean.getEidSign()
				            + "&transaction_id=" + DYRZManager.getInstance().getTransactionId();
	    	
	    	// The whole string is encoded once, separators included, e.g. "name=A&id_card=1"
	    	// becomes "name%3DA%26id_card%3D1"; this encoded string is what gets encrypted and
	    	// signed.
	    	eidParams = URLEncoder.encode(eidParams, "UTF-8");
	    	
	    	// The build flag picks both the server certificate and the server URL, so debug and
	    	// release always talk to matching endpoints.
	    	String serverCertStr = Constants.server_cert; // 正式
	    	if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) { // 测试
				serverCertStr = Constants.server_cert_t;
			}
	    	
	    	// 公钥加密
		    byte[] data_enc_bs = SSLUtils.publicKeyEnc(serverCertStr, eidParams.getBytes());			    
			
		    // 用宿主私钥签字
		    byte[] data_sign_byte = SSLUtils.sign(eidParams.getBytes(), DYRZSDK.getInstance().getAppKey());
			    
		    // Base64编码
			String data_sign_base64 = Base64.encodeToString(data_sign_byte, Base64.DEFAULT);
			// Base64.DEFAULT inserts line breaks, unlike the NO_WRAP encoding used for the card
			// data.
			String data_enc_base64 = Base64.encodeToString(data_enc_bs, Base64.DEFAULT);
		    
			// Only the base URL differs by build; the endpoint path is appended below.
			String serverUrl = "https://auth.example";
		    if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
				serverUrl = "http://203.0.113.10/sp";
			}

			// Copied into an effectively final local so the anonymous callback can use it for
			// response verification.
			String finalServerCertStr = serverCertStr;
			// The request is asynchronous: authEID returns as soon as it is queued, and the catch
			// blocks below cover only the work done before the request is sent.
			OkHttpUtils
		    .post()
		    .url(serverUrl + "/v1/auth/eid")
		    .addParams("app_id", DYRZSDK.getInstance().getAppID())
		    .addParams("charset", "UTF-8")
		    .addParams("channel", "app")
		    .addParams("sign", URLEncoder.encode(data_sign_base64, "UTF-8"))
		    .addParams("sign_alg", "SHA256withRSA")
		    .addParams("params", URLEncoder.encode(data_enc_base64, "UTF-8"))
		    .addParams("enc_alg", "RSA")
		    .build()
		    .execute(new StringCallback()
		    {
		        @Override
		        public void onError(Call call, Exception e, int id) {
		        	// Transport failures are reported as 3001.
		        	mProgressDlg.dismiss();
		        	ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
		        }

		        @Override
		        public void onResponse(String response, int id) {
		        	try { 
		        		
		        		// The body is URL-decoded before parsing, mirroring the encoding used on
		        		// the request.
		        		String responseStr = URLDecoder.decode(response, "UTF-8");    		
			    		
			    		JSONTokener jsonTokener = new JSONTokener(responseStr);  
			    		JSONObject returnJSONObject = (JSONObject) jsonTokener.nextValue();
			    		
			    		// true means biz_response is encrypted and signed; false means
			    		// biz_response holds a plain JSON error object.
			    		boolean encrypted = returnJSONObject.getBoolean("encrypted");
			    		
			    		if (encrypted) {
			    			
			    			String data = returnJSONObject.getString("biz_response");
				    		String sign = returnJSONObject.getString("biz_response_sign"); 
			    			
			    			// 用dyrzsdk私钥解密!
				    		byte[] data_bs = Base64.decode(data, Base64.DEFAULT);
					        // The payload is decrypted with the app key, and the server's
					        // signature is then checked over the decrypted bytes using the same
					        // certificate that encrypted the request.
					        byte[] decryptByte = SSLUtils.privateKeyDec(data_bs, DYRZSDK.getInstance().getAppKey());
				            
					        // server签字是否匹配
					        boolean bVerify = SSLUtils.verifySign(finalServerCertStr, Base64.decode(sign, Base64.DEFAULT), decryptByte);
					        if (bVerify == false) {
					        	mProgressDlg.dismiss();
					        	ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
					        } else {
					        	responseStr = new String(decryptByte, "UTF-8");
					        	responseStr = URLDecoder.decode(responseStr, "UTF-8");
					        	
					        	jsonTokener = new JSONTokener(responseStr);
								JSONObject authJSONObject = (JSONObject)jsonTokener.nextValue();
								
								// Only verify == 1 counts as a match; any other value is turned
								// into a code and message by Utils.
								int iVerify = authJSONObject.getInt("verify");
								if (iVerify != 1) { // 验证失败
									mProgressDlg.dismiss();
									
									String errCode = Utils.getVerifyErrCode(iVerify);
									String msgStr = Utils.getVerifyErrInfo(iVerify);
									ResultCallBack.resultCallBack(errCode, msgStr, auth_type);
								} else {
									// A successful verify can still carry success == false, which
									// is reported as 2003.
									if (authJSONObject.getBoolean("success") == false) {
										mProgressDlg.dismiss();
										ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
									} else {
										String code = authJSONObject.getString("code");
										
										// With app trust the code goes to AuthorityActivity for
										// user authorisation; otherwise it is exchanged for a
										// token right away, leaving the progress dialog open.
										if (DYRZManager.getInstance().getAppTrust() == true) { // 授权
											mProgressDlg.dismiss();
											Intent intent = new Intent(NFCActivity.this, AuthorityActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("code", code);
											bundle.putInt("auth_type", auth_type);
											// false distinguishes this card flow from an
											// API-driven authorisation in AuthorityActivity.
											bundle.putBoolean("api_auth", false);
											intent.putExtras(bundle); 					
											NFCActivity.this.startActivity(intent);	
										} else { // 认证
											authToken(code);
										}	
									}
								}
					        }
			    		} else {
			    			mProgressDlg.dismiss();
			    			
							String errorMessage = returnJSONObject.getString("biz_response");			         		
			         		
			         		jsonTokener = new JSONTokener(errorMessage);
			         		JSONObject errorJSONObject = (JSONObject)jsonTokener.nextValue();
			         				         		
		         			String errCode = errorJSONObject.getString("error_code");
		         			String errMsg = errorJSONObject.getString("error_message");
		         			
		         			// The server's error code is mapped through Utils, while its message
		         			// is passed on unchanged.
		         			errCode = Utils.getServerErrCode(errCode);
		         			ResultCallBack.resultCallBack(errCode, errMsg, auth_type);			    			
			    		}
		        	}catch (Exception ex) {		        		
			        	// Any parsing, decryption or missing-key failure in the response ends here
			        	// as 3002.
			        	mProgressDlg.dismiss();
			        	ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
		        	}
		        }
		    });
	    }
	    catch (JSONException e) {
			// A JSONException while building the request is reported as 3003; any other failure
			// before sending is reported as 3002.
			mProgressDlg.dismiss();
        	ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
		}
	    catch (Exception e) {
	    	mProgressDlg.dismiss();
    		ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
		}
	}
	/**
	 * 认证
	 * @param code
	 */
	private void authToken(String code) {
		
		try {
			
			// The code is wrapped as "code=value" and URL-encoded, then goes through the same
			// encrypt-and-sign envelope as authEID.
			String appToken = "code=" + code;
			
			appToken = URLEncoder.encode(appToken, "UTF-8");
			
			String serverCertStr = Constants.server_cert; // 正式
	    	if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) { // 测试
				serverCertStr = Constants.server_cert_t;
			}
			// 公钥加密
			byte[] data_enc_bs = SSLUtils.publicKeyEnc(serverCertStr, appToken.getBytes());
			
			// 用宿主私钥签字
			byte[] data_sign_byte = SSLUtils.sign(appToken.getBytes(), DYRZSDK.getInstance().getAppKey());

			// Base64编码
			String data_sign_base64 = Base64.encodeToString(data_sign_byte, Base64.DEFAULT);
			String data_enc_base64 = Base64.encodeToString(data_enc_bs, Base64.DEFAULT);
			
			// Same build-based choice of base URL as in authEID.
			String serverUrl = "https://auth.example";
		    if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
				serverUrl = "http://203.0.113.10/sp";
			}
			String finalServerCertStr = serverCertStr;
			// Same form fields as authEID; only the endpoint path, taken from Config.auth_token,
			// differs.
			OkHttpUtils
		    .post()
		    .url(serverUrl + "/v1" + Config.auth_token)
		    .addParams("app_id", DYRZSDK.getInstance().getAppID())
		    .addParams("charset", "UTF-8")
		    .addParams("channel", "app")
		    .addParams("sign", URLEncoder.encode(data_sign_base64, "UTF-8"))
		    .addParams("sign_alg", "SHA256withRSA")
		    .addParams("params", URLEncoder.encode(data_enc_base64, "UTF-8"))
		    .addParams("enc_alg", "RSA")
		    .build()
		    .execute(new StringCallback()
		    {
		        @Override
		        public void onError(Call call, Exception e, int id) {
		        	mProgressDlg.dismiss();
		        	ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
		        }

		        @Override
		        public void onResponse(String response, int id) {
		        	try { 
		        		
		        		String responseStr = URLDecoder.decode(response, "UTF-8");    		
			    		
			    		JSONTokener jsonTokener = new JSONTokener(responseStr);  
			    		JSONObject returnJSONObject = (JSONObject) jsonTokener.nextValue();
			    		
			    		boolean encrypted = returnJSONObject.getBoolean("encrypted");
			    		
			    		if (encrypted) {
			    			
			    			String data = returnJSONObject.getString("biz_response");
				    		String sign = returnJSONObject.getString("biz_response_sign"); 
			    			
			    			// 用dyrzsdk私钥解密!
				    		byte[] data_bs = Base64.decode(data, Base64.DEFAULT);
					        byte[] decryptByte = SSLUtils.privateKeyDec(data_bs, DYRZSDK.getInstance().getAppKey());
				            
					        // server签字是否匹配
					        boolean bVerify = SSLUtils.verifySign(finalServerCertStr, Base64.decode(sign, Base64.DEFAULT), decryptByte);
					        if (bVerify == false) {
					        	mProgressDlg.dismiss();
					        	ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
					        } else {
					        	responseStr = new String(decryptByte, "UTF-8");
					        	responseStr = URLDecoder.decode(responseStr, "UTF-8");
					        	
					        	jsonTokener = new JSONTokener(responseStr);
								JSONObject authJSONObject = (JSONObject)jsonTokener.nextValue();
								
								// This response has no verify field; only success decides the
								// outcome.
								if (authJSONObject.getBoolean("success") == false) {
									mProgressDlg.dismiss();
									ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
								} else {
									mProgressDlg.dismiss();
									String token = authJSONObject.getString("access_token");
									
									// Only this branch reports code "0", using the callback
									// variant that also carries the access token.
									ResultCallBack.resultCallBack("0", "认证成功", token, auth_type);
								}
					        }
			    		} else {
			    			// An unencrypted response is parsed as the error object, just as in
			    			// authEID.
			    			mProgressDlg.dismiss();
			    			
							String errorMessage = returnJSONObject.getString("biz_response");			         		
			         		
			         		jsonTokener = new JSONTokener(errorMessage);
			         		JSONObject errorJSONObject = (JSONObject)jsonTokener.nextValue();
			         				         		
		         			String errCode = errorJSONObject.getString("error_code");
		         			String errMsg = errorJSONObject.getString("error_message");
		         			
		         			errCode = Utils.getServerErrCode(errCode);
		         			ResultCallBack.resultCallBack(errCode, errMsg, auth_type);			    			
			    		}
		        	}catch (Exception ex) {		        		
			        	// Any failure while handling the response is reported as 3002 after the
			        	// progress dialog is dismissed.
			        	mProgressDlg.dismiss();
			        	ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
		        	}
		        }
		    });
		}
		catch(JSONException e) {
			mProgressDlg.dismiss();
        	ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
		}
		catch (Exception e) {
			mProgressDlg.dismiss();
    		ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
		}
	}
}
