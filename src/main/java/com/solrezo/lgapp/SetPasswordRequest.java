/*
 * An ApiRequest whose form parameters come from the app's stored login response and from the
 * password fields of the given fragment. The passwords are read when getParams runs, so whatever
 * the fragment holds at that moment is sent.
 */
package com.solrezo.lgapp;

import com.android.volley.Response;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.util.ApiRequest;

import java.util.HashMap;
import java.util.Map;

final class SetPasswordRequest extends ApiRequest{
    final ChangePasswordFragment fragment;

    SetPasswordRequest(ChangePasswordFragment fragment, String appUrl, Response.Listener onResponseListener, Response.ErrorListener onErrorListener){
        super(appUrl,onResponseListener,onErrorListener);

        this.fragment = fragment;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
        params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
        params.put("currentPassword", this.fragment.currentPassword);
        params.put("newPassword", this.fragment.newPassword);

        return params;
    }
}
