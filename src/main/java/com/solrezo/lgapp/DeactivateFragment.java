/*
 * Lets the signed-in user deactivate their account by re-entering their password, then logs them
 * out and restarts the app at the launcher. The button's click handler checks the password
 * locally, then posts it with the stored account id and access token to the deactivate endpoint.
 * If that response reports no error, a second request logs the session out. On logout success, the
 * session preferences are cleared and the launcher is started in a fresh task. The `loading` flag,
 * kept through `setRetainInstance`, tells a rebuilt view whether to show the blocking progress
 * dialog again.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.module.launcher.view.LauncherActivity;
import com.solrezo.lgapp.util.ApiRequest;
import com.solrezo.lgapp.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A retained fragment: its fields, including the running-request flag and the submitted password,
 * live on across configuration changes while its view is rebuilt.
 */
public final class DeactivateFragment extends Fragment implements BooleanFlags {

    /**
     * Bound anew in each onCreateView; the click handler reads the typed password from here.
     */
    EditText passwordField;
    Button deactivateButton;

    /**
     * Password captured at click time; the deactivate request's getParams reads it from this field
     * rather than from the view.
     */
    String password;
    /**
     * True from the moment a request is queued until a callback clears it; onCreateView uses it to
     * re-show the dialog after the view is rebuilt.
     */
    Boolean loading = Boolean.FALSE;
    /**
     * Recreated in every onCreateView, so it always belongs to the activity currently hosting the
     * fragment.
     */
    private ProgressDialog progressDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance alive across rotation, so `loading` and `password` survive, and
        // callbacks from requests still in flight update the same object.
        setRetainInstance(true);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_deactivate, container, false);
        // Initialize a progress dialog, for the activity this view is shown in
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        // The dialog cannot be dismissed by the user, so it must always be hidden by the request
        // callbacks or by onDestroyView().
        progressDialog.setCancelable(false);
        // A request may still be running after a rotation; since the field was retained, the new
        // dialog is shown straight away.
        if (loading) {
            showProgress();
        }

        passwordField = (EditText) view.findViewById(R.id.currentPassword);
        deactivateButton = (Button) view.findViewById(R.id.deactivateBtn);
        deactivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Checks run in order and the first failure sets the field error: empty text, then
                // fewer than 6 characters, then the DeviceUtils format check. For example, "abc"
                // gets the short-password error, while a 6-character entry goes on to the format
                // check.
                password = passwordField.getText().toString();
                final boolean validPassword;
                if (password.length() == 0) {
                    passwordField.setError(getString(R.string.error_field_empty));
                    validPassword = false;
                } else if (password.length() < 6) {
                    passwordField.setError(getString(R.string.error_small_password));
                    validPassword = false;
                } else if (!DeviceUtils.isValidPassword(password)) {
                    passwordField.setError(getString(R.string.error_wrong_format));
                    validPassword = false;
                } else {
                    // Clears any error left from an earlier failed attempt.
                    passwordField.setError(null);
                    validPassword = true;
                }
                if (validPassword) {
                    // When offline, no request is built, only a toast is shown, and the dialog is
                    // never opened.
                    if (App.AppHolder.get().isNetworkConnected()) {
                        // Request deactivate now
                        final DeactivateFragment target = DeactivateFragment.this;
                        // Set before queueing, so a rotation during the request re-shows the
                        // dialog.
                        target.loading = Boolean.TRUE;
                        target.showProgress();

                        // Send request
                        final ApiRequest mApiRequest = new ApiRequest("https://backend.example/api/v2019/method/account.deactivate.inc.php", new Response.Listener() {
                            @Override
                            public final void onResponse(final Object response) {
                                // The listener treats every reply as a JSONObject.
                                final JSONObject jsonObject = (JSONObject) response;

                                try {
                                    // A reply without an "error" key does nothing beyond the
                                    // finally block, which hides the dialog.
                                    if (jsonObject.has("error")) {
                                        // getBoolean throws JSONException for a value that is not
                                        // a boolean; the catch below only logs it.
                                        final boolean errorState = jsonObject
                                                .getBoolean("error");

                                        // An error of false means the deactivation succeeded, so
                                        // the session is logged out next.
                                        if (!errorState) {
                                            // Log out now
                                            final DeactivateFragment target = DeactivateFragment.this;
                                            // The logout is only sent when online and when an
                                            // account id other than 0 is held; otherwise the
                                            // session is not cleared and the user stays on this
                                            // screen.
                                            if (App.AppHolder.get().isNetworkConnected()
                                                    && App.AppHolder.get().authorizeResponse.accountId != 0L) {
                                                target.loading = Boolean.TRUE;
                                                target.showProgress();
                                                // Send request
                                                final ApiRequest mApiRequest = new ApiRequest("https://backend.example/api/v2019/method/account.logOut.inc.php", new Response.Listener() {
                                                    @Override
                                                    public final void onResponse(final Object response) {
                                                        final JSONObject jsonObject = (JSONObject) response;

                                                        try {
                                                            // Unlike the outer reply, the "error" key is read
                                                            // without a has() check, so a missing key throws and
                                                            // goes to the catch.
                                                            final boolean errorState = jsonObject
                                                                    .getBoolean("error");

                                                            if (!errorState) {
                                                                // Clear session data now
                                                                App.AppHolder.get().clearSessionPrefs();

                                                                // Runs after clearing, so the in-memory session is
                                                                // reloaded from the preferences just emptied.
                                                                App.AppHolder.get().loadSessionFromPrefs();

                                                                // Start launcher now, unless the screen was left
                                                                // while the request ran
                                                                if (target.isAdded()) {
                                                                    final Intent intent = new Intent(target.getActivity(),
                                                                            LauncherActivity.class);
                                                                    // CLEAR_TASK together with NEW_TASK finishes the
                                                                    // current task's activities and makes the launcher
                                                                    // the new root, so Back cannot return to the
                                                                    // deactivated account.
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    target.startActivity(intent);
                                                                }
                                                            }
                                                        } catch (final JSONException e) {
                                                            // A malformed logout reply is only logged; the
                                                            // session is left as it was.
                                                            e.printStackTrace();
                                                        } finally {
                                                            // Runs on success and on parse failure alike, so the
                                                            // dialog never stays up after the logout reply.
                                                            target.loading = Boolean.FALSE;
                                                            target.hideProgress();
                                                        }
                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public final void onErrorResponse(final VolleyError error) {
                                                        // A failed logout request only hides the dialog, and
                                                        // no message is shown.
                                                        target.loading = Boolean.FALSE;
                                                        target.hideProgress();
                                                    }
                                                }) {

                                                    // Request parameters
                                                    @Override
                                                    public final Map<String, String> getParams() {
                                                        final Map<String, String> params = new HashMap<String, String>();

                                                        // Besides the fixed clientId, the account id and
                                                        // access token are read from the app-wide authorize
                                                        // response at the moment Volley builds the body.
                                                        params.put("clientId", "2019");
                                                        params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                                                        params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());

                                                        return params;
                                                    }
                                                };

                                                // Adding request to request queue
                                                App.applyDefaultRetryPolicy(mApiRequest);
                                                // The retry policy is applied before queueing so the
                                                // queued request uses it.
                                                App.AppHolder.get().addRequest(mApiRequest);
                                            }
                                        } else if (target.isAdded()) {
                                            // An error of true is taken to mean the password was
                                            // wrong; a screen left meanwhile shows nothing.
                                            Toast.makeText(target.getActivity(), target.getText(R.string.error_password),
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    // This hides the dialog once the deactivate reply is handled,
                                    // in every branch, including right after the logout request
                                    // has been queued.
                                    target.loading = Boolean.FALSE;
                                    target.hideProgress();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(final VolleyError error) {
                                // Network or server failures hide the dialog with no message, and
                                // the user may try again.
                                target.loading = Boolean.FALSE;
                                target.hideProgress();
                            }
                        }) {

                            // Request parameters
                            @Override
                            public final Map<String, String> getParams() {
                                final Map<String, String> params = new HashMap<String, String>();

                                params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                                params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());

                                // Sends the password captured at click time, not the field's
                                // current text.
                                params.put("currentPassword", target.password);

                                return params;
                            }
                        };

                        // Adding request to request queue
                        App.applyDefaultRetryPolicy(mApiRequest);
                        App.AppHolder.get().addRequest(mApiRequest);
                    } else {
                        // Shown when a valid password was entered but the device reports no
                        // network.
                        Toast.makeText(getActivity(), getText(R.string.msg_network_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to the view's activity and is dismissed with the view; `loading` is
        // left untouched, so the next view can show it again.
        hideProgress();
    }

    /**
     * The isShowing check avoids a second show() when both onCreateView and the click handler ask
     * for the dialog.
     */
    final void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Safe to call when the dialog is already hidden, as the callbacks and onDestroyView may both
     * call it.
     */
    protected final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode,
                                       final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // The deactivate menu item is consumed with no further action; any other item returns
        // false, so other handlers may take it.
        switch (item.getItemId()) {
            case R.id.action_deactivate:
                return true;
        }
        return false;
    }

}
