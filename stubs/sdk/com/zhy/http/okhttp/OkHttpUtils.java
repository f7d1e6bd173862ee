// Stand-in for the OkHttp request-helper library (com.zhy.http.okhttp): form POSTs through the
// OkHttpClient the SDK hands over, answers on the Android main thread.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static volatile OkHttpClient sClient;

    public static void initClient(OkHttpClient client) {
        sClient = client;
    }

    /** The client given to initClient, or a default one. */
    public static OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            synchronized (OkHttpUtils.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient();
                }
            }
        }
        return sClient;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
