/*
 * Sends form posts to scripts under the API's app folder through one shared asynchronous client,
 * with the host rewritten by ApiClient.address.
 */
package com.norvemex.banglaradioapp.gcm;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvemex.banglaradioapp.api.ApiClient;

/**
 * Posts to the push registration server's scripts.
 */
public class GcmRegistrar {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(ApiClient.address("https://api.example/bangla_radio_app/" + path), params, handler);
    }
}
