/*
 * Volley success callback for the messages toggle that writes the server's answer into the
 * session, the checkbox and the saved preferences.
 */
package com.solrezo.lgapp;

import com.android.volley.Response;
import com.solrezo.lgapp.app.view.App;

import org.json.JSONException;
import org.json.JSONObject;

final class AllowMessagesSuccessListener implements Response.Listener<JSONObject> {
    final NotificationSettingsFragment fragment;

    AllowMessagesSuccessListener(NotificationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            // When error is false, the server's allowMessagesGCM goes into the first stored
            // account, is echoed to the checkbox, and the session is then saved to prefs; when
            // error is true, nothing changes.
            if (!response.getBoolean("error")) {
                App.AppHolder.get().authorizeResponse.account.get(0).allowMessagesGCM = response.getInt("allowMessagesGCM");
                fragment.setAllowMessagesGCM(App.AppHolder.get().authorizeResponse.account.get(0).allowMessagesGCM);
                App.AppHolder.get().saveSessionToPrefs();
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
