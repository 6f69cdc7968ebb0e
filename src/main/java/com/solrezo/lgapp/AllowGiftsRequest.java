/*
 * Volley request that sends the gifts notification choice to the server; the fragment builds it
 * with its own success and error listeners and hands both on to ApiRequest.
 */
package com.solrezo.lgapp;

import com.android.volley.Response;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.util.ApiRequest;

import java.util.HashMap;
import java.util.Map;

final class AllowGiftsRequest extends ApiRequest {
    final NotificationSettingsFragment fragment;

    AllowGiftsRequest(NotificationSettingsFragment fragment, String url,
                      Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(url, responseListener, errorListener);
        this.fragment = fragment;
    }
    @Override
    public final Map<String, String> getParams() {
        // Values are read when Volley asks for parameters, not at construction: account id and
        // token from the App session, and the fragment's allowGiftsGCM, 0 or 1, so unchecking
        // sends "0".
        Map<String, String> params = new HashMap<>();
        params.put("clientId", "2019");
        params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
        params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
        params.put("allowGiftsGCM", Integer.toString(fragment.allowGiftsGCM));
        return params;
    }
}
