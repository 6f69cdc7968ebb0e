/*
 * Volley error callback for the tablon likes toggle: clears the fragment's loading flag, closes
 * its progress dialog and shows a long error toast, while the checkbox keeps the user's value.
 */
package com.solrezo.lgapp;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class AllowTablonLikesErrorListener implements Response.ErrorListener {
    final NotificationSettingsFragment fragment;

    AllowTablonLikesErrorListener(NotificationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        fragment.loading = false;
        fragment.hideProgress();
        Toast.makeText(fragment.getActivity().getApplicationContext(), fragment.getText(R.string.error_data_loading), Toast.LENGTH_LONG).show();
    }
}
