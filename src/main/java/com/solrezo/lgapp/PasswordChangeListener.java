/*
 * Handles the server's reply to a password change. An "error" value of false shows a success toast
 * and closes the host activity, true shows an error toast, and a reply without that key shows
 * nothing. In each case, including a JSON failure, the finally block clears requestInProgress and
 * hides the progress dialog.
 */
package com.solrezo.lgapp;

import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class PasswordChangeListener implements Response.Listener<JSONObject> {
    final ChangePasswordFragment fragment;

    PasswordChangeListener(ChangePasswordFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response.has("error")) {
                if (!response.getBoolean("error")) {
                    Toast.makeText(fragment.getActivity(), fragment.getText(R.string.msg_password_changed), Toast.LENGTH_SHORT).show();
                    fragment.getActivity().finish();
                } else {
                    Toast.makeText(fragment.getActivity(), fragment.getText(R.string.error_password), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            fragment.requestInProgress = false;
            fragment.hideProgress();
        }
    }
}
