/*
 * Volley success callback for the likes toggle that writes the server's answer into the session
 * and the checkbox.
 */
package com.solrezo.lgapp;

import com.android.volley.Response;
import com.solrezo.lgapp.app.view.App;

import org.json.JSONException;
import org.json.JSONObject;

final class AllowLikesSuccessListener implements Response.Listener<JSONObject> {
    final NotificationSettingsFragment fragment;

    AllowLikesSuccessListener(NotificationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            // When error is false, the server's allowLikesGCM goes into the first stored account
            // and is echoed to the checkbox; when error is true, neither changes.
            if (!response.getBoolean("error")) {
                App.AppHolder.get().authorizeResponse.account.get(0).allowLikesGCM = response.getInt("allowLikesGCM");
                fragment.setAllowLikesGCM(App.AppHolder.get().authorizeResponse.account.get(0).allowLikesGCM);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on success, on an error flag and on a JSONException, so
            // loading is cleared and the dialog closes every time.
            fragment.loading = false;
            fragment.hideProgress();
        }
    }
}
