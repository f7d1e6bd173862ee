/*
 * Wraps Apache HttpClient GET requests, form POST requests and raw-stream POST requests for an
 * Android app, and checks the active network type. Each request method builds a fresh
 * DefaultHttpClient with a fixed 10 s connect timeout and a read timeout chosen by the caller. It
 * sends the shared cookieString as a Cookie header and reads the whole response into bytes. It
 * then stores the cookies that client received back into cookieString before shutting the client
 * down. The String variants only call their byte variants and decode the result as UTF-8. Because
 * cookieString is one static field, every caller shares the same session cookies, and the last
 * response that carries cookies decides what later requests send.
 */
package com.welvoria.eshiminoauth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUpDownUtil {

	private static String TAG = "HttpUpDownUtil";// 定义对象名称,用于输出日志比较方便

	/** 网络 类型 WIFI*/
	public static int NET_WIFI = 1; 
	/** 网络 类型 无*/
	public static int NET_NULL = 3; 
	/** 网络 类型 mobi*/
	public static int NET_MOBILENET = 2; 
	
	/** 请求 字符串编码格式*/  
	public static String INPUT_URL_ENCODEING = "utf-8";
	/** 请求 URL地址中汉字格式*/ 
	public static String URL_ENCODEING = "utf-8";
	/**
	 * Cookie header value in "name=value; name2=value2" form. Every request sends it when it is
	 * non-null and non-empty. It is replaced after a response whenever the request's client
	 * collected a different, non-empty set of cookies, and it stays null until the first cookie
	 * arrives.
	 */
	public static String cookieString = null;
	
	/** 请求 网络链接超时时间*/
	public static int REQUERT_TIMEOUT = 10 * 1000; 				// 请求timeout为10s
	
	/** 请求 连接超时时间*/
	public static int REQUERT_OS_TIMEOUT = 30 * 1000; 			// 请求timeout为30s
	public static int REQUERT_OS_TIMEOUT_FORMAIL = 60 * 1000; 	// 请求timeout为60s
	
	/** 请求 文件下载超时时间*/
	public static int REQUERT_OS_FILE_DOWNLOAD_TIMEOUT = 200 * 1000; 
	
	
	/**
	 * Maps the active network to NET_WIFI (1), NET_MOBILENET (2) or NET_NULL (3). Any other
	 * connection type, such as ethernet, also yields NET_NULL. So does any exception, for example
	 * a missing network-state permission, which is caught and logged.
	 */
	public static int getNetWorkType(Context mContext)
	{
		int mNetWorkType =NET_NULL;
		
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
			if (networkInfo == null)
			{
				mNetWorkType=NET_NULL;
			}
			else
			{
				int type = networkInfo.getType();
			    if (type == ConnectivityManager.TYPE_WIFI)
			    {
			    	mNetWorkType=NET_WIFI;
			    }
			    else if (type == ConnectivityManager.TYPE_MOBILE)
			    {
			    	mNetWorkType=NET_MOBILENET;
			    }
			    else
			    {
			    	mNetWorkType=NET_NULL;
			    }
			}
		}
		catch (Exception e) {
			mNetWorkType=NET_NULL;
			e.printStackTrace();
		}
		return mNetWorkType;
	}
	
	
    /**
     * 判断网络连接状态(是否联网)
     * @param context
     * @return true 网络可用
     */
    public static boolean isNetworkAvailable(Context context)
    {
    	// Connection types other than Wi-Fi and mobile collapse to NET_NULL, so a device online
    	// through such a network is reported as not available.
    	return getNetWorkType(context) != NET_NULL;
    }
	
	
	
////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                  网络下载                                               //
////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Get方式的下载【下载的是HTTP服务器返回的字符串】
	 * @param url http地址
	 * @param paraMap  请求参数
	 * @param headerMap  请求头参数
	 * @return 网络返回的结果
	 */
	public static String downWithGetMethod(String url,Map<String, String> paraMap,Map<String, String> headerMap)
	{
		return downWithGetMethod(url, paraMap, headerMap, REQUERT_OS_TIMEOUT);
	}
	
	/**
	 * Get方式的下载【下载的是HTTP服务器返回的字符串】
	 * @param url http地址
	 * @param paraMap  请求参数
	 * @param headerMap  请求头参数
	 * @param socketTimeOut  连接超时时间
	 * @return 网络返回的结果
	 */
	public static String downWithGetMethod(String url,Map<String, String> paraMap,Map<String, String> headerMap,int socketTimeOut)
	{
		String resultString = null;
		
		// A null byte array means the request failed, and it passes through as a null string.
		byte[] getDataAB = downWithGetMethodByte(url,paraMap,headerMap,socketTimeOut);
		if (getDataAB != null )
		{
			try {
				// The body is always decoded as UTF-8, whatever charset the response declares; a
				// decoding failure also leaves the result null.
				resultString =new String(getDataAB,INPUT_URL_ENCODEING);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultString;
	}
	
	/**
	 * Get方式的下载【下载的是Byte】
	 * @param url http地址
	 * @param paraMap  请求参数
	 * @param headerMap  请求头参数
	 * @param socketTimeOut  连接超时时间
	 * @return 网络返回的结果
	 */
	public static byte[] downWithGetMethodByte(String url,Map<String, String> paraMap,
			                                         Map<String, String> headerMap,
			                                         int socketTimeOut)
	{
		DefaultHttpClient httpclient =null;
		byte[] mGetDataAB  = null;
       	try {
       		
       		// A new client per call means neither connections nor the cookie store carry over
       		// between calls; session continuity rests only on cookieString.
       		httpclient = new DefaultHttpClient();
	
			//请求超时
			httpclient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, REQUERT_TIMEOUT);
			//读取超时
		    httpclient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,       socketTimeOut); 
		    
		    // Pairs are joined in the map's iteration order, with values URL-encoded as UTF-8 and
		    // keys left as given; for {a=1, b=x y} the URL gains ?a=1&b=x+y. A null value makes
		    // URLEncoder.encode throw, and the generic catch turns that into a null result.
		    if (paraMap != null && paraMap.size()>0)
       		{
       			String paraString="";
        		for (Entry<String, String> entity:paraMap.entrySet()) {
        			// The empty-string test marks the first pair, which gets no leading ampersand.
        			if(paraString.equalsIgnoreCase(""))
   				    {
        				paraString=entity.getKey()+"="+URLEncoder.encode(entity.getValue(),"UTF-8");
   					}
   					else
   					{
   						paraString=paraString + "&" +entity.getKey()+"="+URLEncoder.encode(entity.getValue(),"UTF-8");
   					}
				}
        		url = url+ "?"+paraString;
       		}
		    
			HttpGet httpget = new HttpGet(url);
			// 设置header参数
			if (headerMap != null)
			{
				Iterator<String> iKey = headerMap.keySet().iterator();
				String tmpKey;
				while (iKey.hasNext()) 
				{
					tmpKey = iKey.next();
					// Header names that are null or empty are skipped.
					if (tmpKey != null && !tmpKey.equalsIgnoreCase("" ))
					{
						httpget.setHeader(tmpKey, headerMap.get(tmpKey));
					}
				}
			}
			
			// 设置User-Agent和Cookie
			httpget.setHeader("user-agent", "android");
			// This Cookie header and the user-agent above are set after the caller's headers, and
			// setHeader replaces any header with the same name. So a caller-supplied User-Agent is
			// always overridden, and a caller's Cookie is overridden whenever cookieString is set.
			if (cookieString != null && !cookieString.equalsIgnoreCase(""))
			     httpget.setHeader("Cookie",HttpUpDownUtil.cookieString);
			
			HttpResponse response = httpclient.execute(httpget);
			
			final HttpEntity entity = response.getEntity();
			// The whole body is buffered in memory, so a large download costs its full size in
			// heap.
			mGetDataAB = EntityUtils.toByteArray(entity);
			if (entity != null) {
				entity.consumeContent();
			}
			
			// 获取Cookie
			List<Cookie> cookies = httpclient.getCookieStore().getCookies();
			// Only cookies this fresh client received during the call are gathered, joined as
			// name=value pairs separated by "; " in store order.
			String cookeStringT = "";
			for (Cookie cookie : cookies) {
				if (cookeStringT.equalsIgnoreCase(""))
					cookeStringT = cookie.getName() + "=" + cookie.getValue();
				else
					cookeStringT = cookeStringT + "; " + cookie.getName()
							+ "=" + cookie.getValue();
			}

			// The stored string changes only when cookies were received and they differ, ignoring
			// case, from the current value. A response with no cookies leaves the previous value
			// in place. equalsIgnoreCase returns false against a null cookieString, so the first
			// non-empty set is always stored.
			if (!cookeStringT.equalsIgnoreCase("") && !cookeStringT.equalsIgnoreCase(cookieString)) {
				cookieString = cookeStringT;
			}
			
			
		}
       	catch (UnsupportedEncodingException e) {
			// These three catches only log, so mGetDataAB keeps any bytes already read; an
			// IOException from consumeContent after a full read still returns the body.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
       		// Any other exception, such as a runtime error, discards the result.
       		mGetDataAB = null;
			e.printStackTrace();
		} finally
		{
			//关闭连接,释放资源
			httpclient.getConnectionManager().shutdown();
		}
		
		return mGetDataAB;
	}
	
	
	
////////////////////////////////////////////////////////////////////////////////////////////////////
  //                                     网络Post调用                                               //
////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Post方式的调用【提交的是字符串】
	 * @param url http地址
	 * @param paraMap  请求参数
	 * @param headerMap  请求头参数
	 * @return 网络返回的结果
	 */
	public static String downWithPostMethod(String url,Map<String, String> paraMap,Map<String, String> headerMap)
	{
		// Uses the 30 s default read timeout.
		return downWithPostMethod(url, paraMap, headerMap, REQUERT_OS_TIMEOUT);
	}
	/**
	 * Post方式的调用【提交的是字符串】
	 * @param url http地址
	 * @param paraMap  请求参数
	 * @param headerMap  请求头参数
	 * @param socketTimeOut  连接超时时间
	 * @return 网络返回的结果
	 */
	public static String downWithPostMethod(String url,Map<String, String> paraMap,Map<String, String> headerMap,int socketTimeOut)
	{
       	String resultString = null;
    	byte[] getDataAB = downWithPostMethodByte(url,paraMap,headerMap,socketTimeOut)  ;
        if (getDataAB != null ) 
		{
			try {
				// Decoded as UTF-8, as on the GET path; a null byte array gives a null string.
				resultString =new String(getDataAB,INPUT_URL_ENCODEING);
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		}
		return resultString;
	}
	/**
	 * Post方式的调用【提交的是字符串】【返回的是HTTP响应字节】
	 * @param url http地址
	 * @param paraMap  请求参数
	 * @param headerMap  请求头参数
	 * @param socketTimeOut  连接超时时间
	 * @return 网络返回的结果
	 */
	public static byte[] downWithPostMethodByte(String url,Map<String, String> paraMap,Map<String, String> headerMap,int socketTimeOut)
	{
		DefaultHttpClient httpclient = null;
		byte[] responseData= null;
		try 
		{
			//建立一个新的请求客户端
       		httpclient =new DefaultHttpClient();
       		
       		//请求超时
			httpclient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, REQUERT_TIMEOUT);
			//读取超时
		    httpclient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,       socketTimeOut);

       		
			HttpPost httpPost = new HttpPost(url);

			// 设置User-Agent
			httpPost.setHeader("user-agent", "android");
			// Unlike the GET path, user-agent is set before the caller's headers here, so a
			// caller-supplied User-Agent replaces it. A non-empty cookieString still overrides a
			// caller's Cookie header, because it is set afterwards.
			if (headerMap != null)
			{
				Iterator<String> iKey = headerMap.keySet().iterator();
				String tmpKey;
				while (iKey.hasNext()) 
				{
					tmpKey = iKey.next();
					if (tmpKey != null && !tmpKey.equalsIgnoreCase("" ))
					{
						httpPost.setHeader(tmpKey, headerMap.get(tmpKey));
					}
				}
			}
			
			
			// 设置Cookie
			if (cookieString != null && !cookieString.equalsIgnoreCase(""))
			httpPost.setHeader("Cookie", HttpUpDownUtil.cookieString);

			// 使用Body体的参数设置
			// With no parameters the POST is sent without a body.
			if (paraMap != null && paraMap.size()>0)
       		{
				List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
       		
       		
        		for (Entry<String, String> entity:paraMap.entrySet()) {
        			postData.add(new BasicNameValuePair(entity.getKey(), entity.getValue()));
				}

				// The form body is application/x-www-form-urlencoded in UTF-8, so {a=1, b=x y}
				// becomes a=1&b=x+y.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData,"UTF-8");
				httpPost.setEntity(entity);

       		}
			
			
			// 发送请求
			HttpResponse localHttpResponse = httpclient.execute(httpPost);

			// 使用HttpResponse中获得请求的数据
			
			HttpEntity entity = localHttpResponse.getEntity();

			responseData = EntityUtils.toByteArray(entity);
			
			entity.consumeContent();
			
			// 获取Cookie
			List<Cookie> mCookies = httpclient.getCookieStore().getCookies();
			// Same cookie gathering and replacement rule as the GET path.
			String cookeStringT = "";
			for (Cookie cookie : mCookies)
			{
				if (cookeStringT.equalsIgnoreCase(""))
					cookeStringT = cookie.getName() + "=" + cookie.getValue();
				else
					cookeStringT = cookeStringT + "; " + cookie.getName()
							+ "=" + cookie.getValue();
			}

			if (!cookeStringT.equalsIgnoreCase("") && !cookeStringT.equalsIgnoreCase(cookieString)) 
			{
				HttpUpDownUtil.cookieString = cookeStringT;
			}
		}
       	catch (Exception e) {
       		// Every exception here, I/O ones included, yields null. The GET path differs: there an
       		// I/O error keeps any bytes already read.
       		responseData = null;
			e.printStackTrace();
		} finally
		{
			//关闭连接,释放资源
			httpclient.getConnectionManager().shutdown();
		}
		return responseData;
	}
	
////////////////////////////////////////////////////////////////////////////////////////////////////
  //                                     文件Post上传                                               //
////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 *Stream文件上传-【提交的是:文件流】【返回的是:字符】
	 *  注意1.必须指定 InputStream 的长度 调用 InputStream.available() 方法将不起作用
	 * @param url http地址
	 * @param inputStream  文件流
	 * @param streamLength  上传文件的大小（字节）
	 * @param headerMap  请求头参数
	 * @param socketTimeOut  连接超时时间
	 * @return 网络返回的结果
	 */
	public static String uploadStreamWithPostMethod(String url,InputStream inputStream,long streamLength,Map<String, String> headerMap,int socketTimeOut)
	{
		String resultString =null;
		// Thin wrapper: the byte result is decoded as UTF-8, and failure gives null.
		byte[] getDataAB= uploadStreamWithPostMethodByte(url,inputStream, streamLength,headerMap,socketTimeOut);
		if (getDataAB != null ) 
		{
			try {
				resultString =new String(getDataAB,INPUT_URL_ENCODEING);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		return resultString;
	}
  /**
   * Stream文件上传-【提交的是:文件流】【返回的是:byte数组】
   *  注意1.必须指定 InputStream 的长度 调用 InputStream.available() 方法将不起作用
   *  可设置文件上传超时时间REQUERT_OS_FILE_DOWNLOAD_TIMEOUT=200*1000
   * @param url http地址
   * @param inputStream  文件流
   * @param streamLength  上传文件的大小（字节）
   * @param headerMap  请求头参数
   * @param socketTimeOut  连接超时时间
   * @return 网络返回的结果
   */
    public  static  byte[]  uploadStreamWithPostMethodByte(String url,InputStream inputStream,long streamLength,Map<String, String> headerMap,int socketTimeOut)
    {
    	
       	DefaultHttpClient httpclient = null;
  			
		byte[] responseData = null;

		try 
		{
			httpclient = new DefaultHttpClient();
	
	       		//请求超时
			    httpclient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, REQUERT_TIMEOUT);
			    //读取超时
			    httpclient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, socketTimeOut); 
	
			HttpPost httpPost = new HttpPost(url);

			// 设置User-Agent
			httpPost.setHeader("user-agent", "android");
			
			// 设置header参数
			if (headerMap != null)
			{
				Iterator<String> iKey = headerMap.keySet().iterator();
				String tmpKey;
				while (iKey.hasNext()) 
				{
					tmpKey = iKey.next();
					if (tmpKey != null && !tmpKey.equalsIgnoreCase("" ))
					{
						String keyValue =headerMap.get(tmpKey);
						httpPost.setHeader(tmpKey, keyValue);
					}
				}
			}
			
			// 设置Cookie
			if (cookieString != null && !cookieString.equalsIgnoreCase(""))
			 httpPost.setHeader("Cookie", HttpUpDownUtil.cookieString);

			// 使用文件流作为Body体
			if (inputStream != null)
			{
				// The stream is read while the request is sent, so it must stay open until execute
				// returns. streamLength is the length the entity reports, and a negative value
				// marks the length as unknown. With a null stream the POST goes out without a
				// body.
				InputStreamEntity inputStreamEntity = new InputStreamEntity(inputStream, streamLength);		
				httpPost.setEntity(inputStreamEntity);

			}
			
			
			// 发送请求
			HttpResponse localHttpResponse = httpclient.execute(httpPost);

			// 使用HttpResponse中获得请求的数据
			
			HttpEntity entity = localHttpResponse.getEntity();

			// A response without an entity makes toByteArray throw, and the catch below turns that
			// into null.
			responseData = EntityUtils.toByteArray(entity);
			
			entity.consumeContent();
			
			// 获取Cookie
			List<Cookie> mCookies = httpclient.getCookieStore().getCookies();
			String cookeStringT = "";
			for (Cookie cookie : mCookies)
			{
				if (cookeStringT.equalsIgnoreCase(""))
					cookeStringT = cookie.getName() + "=" + cookie.getValue();
				else
					cookeStringT = cookeStringT + "; " + cookie.getName()
							+ "=" + cookie.getValue();
			}

			if (!cookeStringT.equalsIgnoreCase("") && !cookeStringT.equalsIgnoreCase(cookieString))
			{
				HttpUpDownUtil.cookieString = cookeStringT;
			}

		}
       	catch (Exception e) {
       		// Any failure, including one while sending the stream, returns null.
       		responseData = null;
			e.printStackTrace();
		} finally
		{
			//关闭连接,释放资源
			httpclient.getConnectionManager().shutdown();
		}
		return responseData;
	}

}
