/*
 * Sends a support ticket from a three-field form (email, subject, detail) when the send menu item
 * is picked. The input is checked for empty fields, then posted through the app-wide Volley queue
 * along with the signed-in account id and access token. A non-cancelable progress dialog stays up
 * until the response or error callback runs; on success the hosting activity is finished. The
 * `sending` flag is shared between the callbacks and `onCreateView`, and the retained instance
 * keeps it across activity recreation, so a rebuilt view shows the dialog again while a request is
 * still out.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.util.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class SupportFragment extends Fragment implements BooleanFlags {
    /**
     * True from the moment a valid form is sent until either callback runs; because the instance
     * is retained, it outlives a view rebuild and tells `onCreateView` to reopen the dialog.
     */
    Boolean sending = false;

    EditText emailField;
    EditText subjectField;
    EditText detailField;

    String email;
    String subject;
    String detail;
    private ProgressDialog progressDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object, with `sending` and the form values, when the activity is
        // recreated, so an in-flight request's callbacks still update the same instance.
        setRetainInstance(true);
        // Needed for the fragment to receive `onOptionsItemSelected` calls, which is the only way
        // a send is started.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_support, container, false);

        // One dialog is made per view, for the activity it is shown in, and is not cancelable, so
        // only the response or error callback closes it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.setCancelable(false);

        // A request sent before the view was rebuilt is still pending, so the new dialog is shown
        // at once.
        if (sending) {
            showProgress();
        }

        emailField = v.findViewById(R.id.email);
        subjectField = v.findViewById(R.id.subject);
        detailField = v.findViewById(R.id.detail);

        return v;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The dialog belongs to the activity being stopped, so it is closed here; `sending` is
        // left unchanged so a later `onCreateView` shows a fresh one if the request is still out.
        hideProgress();
    }

    /**
     * The guard stops a second `show()` on a dialog already on screen, for example when
     * `onCreateView` and a send both call this.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Also called from callbacks that may arrive after `onStop` has already dismissed the dialog,
     * so it only dismisses a dialog that is showing.
     */
    protected final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // Any other item returns false so the activity or other fragments can handle it.
        if (item.getItemId() == R.id.action_send) {

            // get form data from EditText fields
            email = emailField.getText().toString();
            subject = subjectField.getText().toString();
            detail = detailField.getText().toString();

            // check if any of the fields are vacant and return
            if (0 >= email.length() || 0 >= subject.length() || 0 >= detail.length()) {
                Toast.makeText(getActivity(), getString(R.string.error_field_empty), Toast.LENGTH_SHORT).show();
                return true;
            }

            // The flag is set before the dialog is shown, so a view rebuilt while the request is
            // pending restores the dialog.
            sending = true;
            showProgress();

            ApiRequest apiRequest = new ApiRequest("https://app.support-service.example/api/v2019/method/support.sendTicket.inc.php",
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {

                            // A reply for a screen the user has left is dropped.
                            if (!isAdded() || getActivity() == null) {
                                return;
                            }

                            // The cast assumes the request delivers a `JSONObject`.
                            JSONObject jsonObj = (JSONObject) response;
                            // Only a reply whose error flag is false means the ticket was taken.
                            boolean error = true;

                            // Error stays true when the key is missing or parsing throws, so only
                            // an explicit `"error": false` counts as success; the finally block
                            // always clears `sending` and the dialog.
                            try {
                                if (jsonObj.has("error")) {
                                    error = jsonObj.getBoolean("error");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                sending = false;
                                hideProgress();

                                if (error) {
                                    Toast.makeText(getActivity(), getText(R.string.error_data_loading), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), getText(R.string.msg_ticket_send_success), Toast.LENGTH_SHORT).show();

                                    // On success the whole hosting screen closes, not only this
                                    // fragment.
                                    getActivity().finish();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            // Same guard as the success path: a late failure for a detached
                            // fragment changes nothing.
                            if (!isAdded() || getActivity() == null) {
                                return;
                            }

                            // stop to show the progress view
                            sending = false;
                            hideProgress();

                            Toast.makeText(getActivity(), getText(R.string.error_data_loading), Toast.LENGTH_SHORT).show();
                        }
                    })


            {
                @Override
                public final Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    // The request parameters:
                    params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                    params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());

                    params.put("email", email);
                    params.put("subject", subject);
                    params.put("detail", detail);

                    return params;
                }

            };

            // Add the request to the RequestQueue.
            App.applyDefaultRetryPolicy(apiRequest);
            // The default retry policy is applied before queuing, because a request's settings are
            // read when the queue runs it.
            App.AppHolder.get().addRequest(apiRequest);

        } else {

            return false;
        }

        return true;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

}
