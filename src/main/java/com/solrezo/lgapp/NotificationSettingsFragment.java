/*
 * Preference screen with five notification checkboxes (likes, tablon likes, followers, messages,
 * gifts), each change sent to the server as its own request. Each change listener maps the new
 * Boolean to 0 or 1 in a package field, sets loading, shows a shared progress dialog and queues
 * the matching Allow*Request. That request's getParams reads the field back, and its success or
 * error listener clears loading and hides the dialog. Success listeners push the server's value
 * back through the setAllow* methods, which onCreate also calls to show the stored account values.
 * The fragment is retained and saves loading, so a rotation during a request shows the dialog
 * again.
 */
package com.solrezo.lgapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.constants.BooleanFlags;

public final class NotificationSettingsFragment extends PreferenceFragment implements
        BooleanFlags {
    /**
     * True from queuing a request until a success or error listener clears it. It is saved in
     * onSaveInstanceState and read in onActivityCreated to show the dialog again. One flag serves
     * all five toggles.
     */
    Boolean loading = false;

    /**
     * Created in onActivityCreated, so showProgress and hideProgress may only run after that
     * callback.
     */
    private ProgressDialog progressDialog;

    /**
     * Each holds 0 or 1: the value the user last chose or a setter last stored. The matching
     * request's getParams sends it as a string.
     */
    int allowLikesGCM;
    int allowTablonLikesGCM;
    int allowFollowersGCM;
    int allowMessagesGCM;
    int allowGiftsGCM;

    /**
     * Bound in onCreate to keys from the notifications_settings XML; the setters use them, so they
     * must not run before onCreate.
     */
    private CheckBoxPreference likesPreference;
    private CheckBoxPreference tablonLikesPreference;
    private CheckBoxPreference followersPreference;
    private CheckBoxPreference messagesPreference;
    private CheckBoxPreference giftsPreference;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes means these fields, and the fragment
        // reference held by in-flight listeners, stay on one object.
        setRetainInstance(true);

        // The XML must be inflated before findPreference can find the five keys below.
        addPreferencesFromResource(R.xml.notifications_settings);

        likesPreference = (CheckBoxPreference) getPreferenceManager().findPreference("allowLikesGCM");
        // Example: unchecking gives newValue false, so allowLikesGCM becomes 0 and, when online, a
        // request sends "0"; on success the server's value comes back through setAllowLikesGCM.
        likesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only a Boolean is handled; any other value leaves the field unchanged and sends
                // nothing, but the change is still accepted below.
                if (newValue instanceof Boolean) {
                    if ((Boolean) newValue) {
                        allowLikesGCM = 1;
                    } else {
                        allowLikesGCM = 0;
                    }
                    // Offline, the field has already changed and the box still flips, yet nothing
                    // is sent; only a short toast tells the user.
                    if (App.AppHolder.get().isNetworkConnected()) {
                        // loading is set before the request is queued, so a state save during the
                        // wait records true.
                        loading = true;
                        showProgress();
                        AllowLikesRequest likeReq = new AllowLikesRequest(NotificationSettingsFragment.this,
                                "https://app.service.example/api/v2019/method/account.setAllowLikesGCM.inc.php",
                                new AllowLikesSuccessListener(NotificationSettingsFragment.this),
                                new AllowLikesErrorListener(NotificationSettingsFragment.this));
                        // The retry policy is set before the request enters the queue, where it
                        // may start at once.
                        App.applyDefaultRetryPolicy(likeReq);
                        App.AppHolder.get().addRequest(likeReq);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning true lets the checkbox take its new value straight away, before the
                // server answers.
                return true;
            }
        });

        tablonLikesPreference = (CheckBoxPreference) getPreferenceManager().findPreference("allowTablonLikesGCM");
        // Same flow as the likes listener, driving allowTablonLikesGCM and its own request and
        // listeners.
        tablonLikesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    if ((Boolean) newValue) {
                        allowTablonLikesGCM = 1;
                    } else {
                        allowTablonLikesGCM = 0;
                    }
                    if (App.AppHolder.get().isNetworkConnected()) {
                        loading = true;
                        showProgress();
                        AllowTablonLikesRequest likeReq = new AllowTablonLikesRequest(NotificationSettingsFragment.this,
                                "https://app.service.example/api/v2019/method/account.setAllowTablonLikesGCM.inc.php",
                                new AllowTablonLikesSuccessListener(NotificationSettingsFragment.this),
                                new AllowTablonLikesErrorListener(NotificationSettingsFragment.this));
                        App.applyDefaultRetryPolicy(likeReq);
                        App.AppHolder.get().addRequest(likeReq);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        followersPreference = (CheckBoxPreference) getPreferenceManager().findPreference("allowFollowersGCM");
        // Same flow as the likes listener, driving allowFollowersGCM and its own request and
        // listeners.
        followersPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    if ((Boolean) newValue) {
                        allowFollowersGCM = 1;
                    } else {
                        allowFollowersGCM = 0;
                    }
                    if (App.AppHolder.get().isNetworkConnected()) {
                        loading = true;
                        showProgress();
                        AllowFollowersRequest followersReq = new AllowFollowersRequest(NotificationSettingsFragment.this,
                                "https://app.service.example/api/v2019/method/account.setAllowFollowersGCM.inc.php",
                                new AllowFollowersSuccessListener(NotificationSettingsFragment.this),
                                new AllowFollowersErrorListener(NotificationSettingsFragment.this));
                        App.applyDefaultRetryPolicy(followersReq);
                        App.AppHolder.get().addRequest(followersReq);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        messagesPreference = (CheckBoxPreference) getPreferenceManager().findPreference("allowMessagesGCM");
        // Same flow as the likes listener, driving allowMessagesGCM and its own request and
        // listeners.
        messagesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    if ((Boolean) newValue) {
                        allowMessagesGCM = 1;
                    } else {
                        allowMessagesGCM = 0;
                    }
                    if (App.AppHolder.get().isNetworkConnected()) {
                        loading = true;
                        showProgress();
                        // Its success listener also calls saveSessionToPrefs after updating the
                        // account.
                        AllowMessagesRequest msgReq = new AllowMessagesRequest(NotificationSettingsFragment.this,
                                "https://app.service.example/api/v2019/method/account.setAllowMessagesGCM.inc.php",
                                new AllowMessagesSuccessListener(NotificationSettingsFragment.this),
                                new AllowMessagesErrorListener(NotificationSettingsFragment.this));
                        App.applyDefaultRetryPolicy(msgReq);
                        App.AppHolder.get().addRequest(msgReq);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        giftsPreference = (CheckBoxPreference) getPreferenceManager().findPreference("allowGiftsGCM");
        // Same flow as the likes listener, driving allowGiftsGCM and its own request and
        // listeners.
        giftsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    if ((Boolean) newValue) {
                        allowGiftsGCM = 1;
                    } else {
                        allowGiftsGCM = 0;
                    }
                    if (App.AppHolder.get().isNetworkConnected()) {
                        loading = true;
                        showProgress();
                        AllowGiftsRequest giftsReq = new AllowGiftsRequest(NotificationSettingsFragment.this,
                                "https://app.service.example/api/v2019/method/account.setAllowGiftsGCM.inc.php",
                                new AllowGiftsSuccessListener(NotificationSettingsFragment.this),
                                new AllowGiftsErrorListener(NotificationSettingsFragment.this));
                        App.applyDefaultRetryPolicy(giftsReq);
                        App.AppHolder.get().addRequest(giftsReq);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        // Show the account's stored settings in the checkboxes
        setAllowLikesGCM(App.AppHolder.get().authorizeResponse.account.get(0).allowLikesGCM);
        // Each of these calls reads account.get(0), so the session's account list must hold at
        // least one entry here. setChecked does not fire the change listeners, so showing stored
        // values sends no requests.
        setAllowTablonLikesGCM(App.AppHolder.get().authorizeResponse.account.get(0).allowTablonLikesGCM);
        setAllowFollowersGCM(App.AppHolder.get().authorizeResponse.account.get(0).allowFollowersGCM);
        setAllowMessagesGCM(App.AppHolder.get().authorizeResponse.account.get(0).allowMessagesGCM);
        setAllowGiftsGCM(App.AppHolder.get().authorizeResponse.account.get(0).allowGiftsGCM);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog is made for each activity this retained fragment is attached to, so one
        // shown after a rotation belongs to the live window.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        // With cancel turned off, the back key cannot close the dialog; only hideProgress does.
        progressDialog.setCancelable(false);

        // After a recreation, the bundle carries the flag written in onSaveInstanceState; a fresh
        // start begins with no request pending.
        if (savedInstanceState != null) {
            loading = savedInstanceState.getBoolean("loading");
        } else {
            loading = false;
        }

        // Shows the dialog on the new activity when a request was still pending when state was
        // saved.
        if (loading) {
            showProgress();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog tied to the outgoing activity; loading is left as it is, so the next
        // onActivityCreated can show a new dialog.
        hideProgress();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onActivityCreated reads back.
        outState.putBoolean("loading", loading);
    }

    /**
     * Any value other than 1, such as 0, 2 or -1, unchecks the box and stores 0, so the field only
     * ever holds 0 or 1. setChecked does not call the change listener, so this sends no request.
     */
    public final void setAllowLikesGCM(int allow) {
        if (allow == 1) {
            likesPreference.setChecked(true);
            allowLikesGCM = 1;
        } else {
            likesPreference.setChecked(false);
            allowLikesGCM = 0;
        }
    }

    /**
     * Same 1-or-anything-else rule as setAllowLikesGCM, for the tablon likes box and field.
     */
    public final void setAllowTablonLikesGCM(int allow) {
        if (allow == 1) {
            tablonLikesPreference.setChecked(true);
            allowTablonLikesGCM = 1;
        } else {
            tablonLikesPreference.setChecked(false);
            allowTablonLikesGCM = 0;
        }
    }

    /**
     * Same 1-or-anything-else rule as setAllowLikesGCM, for the followers box and field.
     */
    public final void setAllowFollowersGCM(int allow) {
        if (allow == 1) {
            followersPreference.setChecked(true);
            allowFollowersGCM = 1;
        } else {
            followersPreference.setChecked(false);
            allowFollowersGCM = 0;
        }
    }

    /**
     * Same 1-or-anything-else rule as setAllowLikesGCM, for the messages box and field.
     */
    public final void setAllowMessagesGCM(int allow) {
        if (allow == 1) {
            messagesPreference.setChecked(true);
            allowMessagesGCM = 1;
        } else {
            messagesPreference.setChecked(false);
            allowMessagesGCM = 0;
        }
    }

    /**
     * Same 1-or-anything-else rule as setAllowLikesGCM, for the gifts box and field.
     */
    public final void setAllowGiftsGCM(int allow) {
        if (allow == 1) {
            giftsPreference.setChecked(true);
            allowGiftsGCM = 1;
        } else {
            giftsPreference.setChecked(false);
            allowGiftsGCM = 0;
        }
    }

    final void showProgress() {
        // The isShowing check makes repeated calls from several toggles harmless.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Every success and error listener calls this. All toggles share one dialog, so the first
     * response to arrive closes it even while other requests are still waiting.
     */
    protected final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
