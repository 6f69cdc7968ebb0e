/*
 * Handles a failed password-change request by clearing the fragment's requestInProgress flag and
 * hiding its progress dialog; no message is shown.
 */
package com.solrezo.lgapp;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class PasswordChangeErrorListener implements Response.ErrorListener {
    final ChangePasswordFragment fragment;

    PasswordChangeErrorListener(ChangePasswordFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.requestInProgress = false;
        fragment.hideProgress();
    }
}
