/*
 * Lets the user change the account password. The options-menu action checks both fields, stores
 * the typed values in fields and queues a SetPasswordRequest, which reads its parameters from
 * those fields. PasswordChangeListener and PasswordChangeErrorListener keep a reference to this
 * fragment; when the reply arrives they clear requestInProgress and hide the progress dialog. The
 * instance is retained across configuration changes, so a pending request keeps its flag and the
 * dialog is shown again when the view is rebuilt.
 */
package com.solrezo.lgapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.util.DeviceUtils;

public final class ChangePasswordFragment extends Fragment implements BooleanFlags {
    private ProgressDialog progressDialog;
    /**
     * True from sending the request until one of the two listeners answers; package-visible so
     * they can reset it.
     */
    Boolean requestInProgress = false;
    EditText currentPasswordView;
    EditText newPasswordView;
    /**
     * Values captured at the change attempt; SetPasswordRequest reads both, so they must be set
     * before the request is queued.
     */
    String currentPassword;
    String newPassword;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps requestInProgress and the entered values when the activity
        // is recreated, and onCreate does not run again for it.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change_password, container,
                false);


        // A request still pending from before a rebuild shows the dialog again.
        if (requestInProgress)
            showProgress();

        currentPasswordView = (EditText) v.findViewById(R.id.currentPassword);
        newPasswordView = (EditText) v.findViewById(R.id.newPassword);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog goes away with the view; onCreateView shows it again if the request has not
        // finished.
        hideProgress();

    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Both reply listeners in this package call this.
     */
    protected final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Other menu items return false so the host can handle them; this one returns true even
        // when validation fails or nothing is sent.
        if (id == R.id.action_set_password) {
            // Store values at the time of the change attempt.
            currentPassword = currentPasswordView.getText().toString();
            newPassword = newPasswordView.getText().toString();

            // Each field is checked in order: empty, shorter than 6 characters, then
            // DeviceUtils.isValidFormat. The first failure sets that error; e.g. "abc" gets the
            // short-password error and never reaches the format check. The new password is checked
            // only once the current one passes.
            Boolean currentPasswordValid = true;
            Boolean newPasswordValid = true;

            // Check for a valid current password, if the user entered one.
            if (currentPassword.length() == 0) {
                currentPasswordView.setError(getString(R.string.error_field_empty));
                currentPasswordValid = false;

            } else if (currentPassword.length() < 6) {
                currentPasswordView.setError(getString(R.string.error_small_password));
                currentPasswordValid = false;

            } else if (!DeviceUtils.isValidFormat(currentPassword)) {
                currentPasswordView.setError(getString(R.string.error_wrong_format));
                currentPasswordValid = false;
            } else {
                // Clear an error left by an earlier attempt.
                currentPasswordView.setError(null);
            }

            if (currentPasswordValid) {
                // Check for a valid new password, if the user entered one.
                if (newPassword.length() == 0) {
                    newPasswordView.setError(getString(R.string.error_field_empty));
                    newPasswordValid = false;

                } else if (newPassword.length() < 6) {
                    newPasswordView.setError(getString(R.string.error_small_password));
                    newPasswordValid = false;

                } else if (!DeviceUtils.isValidFormat(newPassword)) {
                    newPasswordView.setError(getString(R.string.error_wrong_format));
                    newPasswordValid = false;
                } else {
                    newPasswordView.setError(null);
                    newPasswordValid = true;
                }

                // Without a network only a toast appears and requestInProgress stays false.
                if (newPasswordValid) {
                    // Show a progress spinner and send the password change request.

                    if (App.AppHolder.get().isNetworkConnected()) {
                        // Set before sending so a rebuilt view shows progress again; the listeners
                        // clear it.
                        requestInProgress = true;
                        showProgress();
                        SetPasswordRequest request = new SetPasswordRequest(this,
                                "https://api.service.example/api/v2019/method/account.setPassword.inc.php",
                                new PasswordChangeListener(this),
                                new PasswordChangeErrorListener(this));

                        App.applyDefaultRetryPolicy(request);
                        App.AppHolder.get().addRequest(request);
                    } else
                        Toast.makeText(getActivity(), getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
