/*
 * Shows a stack of swipeable profile cards. onCreateView binds the views, configures the swipe
 * view and calls loadData, which posts an authenticated request and turns each returned profile
 * and photo pair into a TinderCard. Cards report back through the CardListener callbacks, which
 * forward to the SwipeListener held in item and call recordSwipe. recordSwipe keeps a local
 * counter that triggers an ad every tenth swipe. It also reports each swipe to the server, whose
 * returned total can open a limit dialog that works with the parent TinderHostFragment. The views
 * must be bound before loadData runs, since it and both response listeners touch them.
 */
package com.solrezo.lgapp.module.tinder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solrezo.lgapp.R;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.common.base.BaseActivity;
import com.solrezo.lgapp.core.tabs.AppLogger;
import com.solrezo.lgapp.util.ApiRequest;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class TinderSwipeFragment extends TinderFragment<TinderSwipeFragment.SwipeListener> implements View.OnClickListener, TinderCard.CardListener {
    SwipePlaceHolderView swipeView;

    AppCompatImageView acceptButton;

    AppCompatImageView rejectButton;

    FrameLayout noDataView;

    FrameLayout dataView;

    /**
     * Shared instance handed out by getInstance; the static field keeps the object, and so
     * swipeCount, alive across view recreation.
     */
    private static TinderSwipeFragment instance;

    /**
     * Local swipes since the last ad; between calls to recordSwipe it stays in the range 0 to 9.
     */
    private int swipeCount = 0;
    /**
     * Profiles from the latest load. It is cleared at the start of each loadData and replaced by a
     * copy of the response list on success.
     */
    private List<TinderResponseData> profiles = new ArrayList<>();
    private Context context;
    private ProgressDialog progressDialog;
    SweetAlertDialog alertDialog;


    /**
     * Lazily creates the instance on the first call and returns that same object afterwards; the
     * TINDER constant in TinderTabs stores it.
     */
    public static TinderSwipeFragment getInstance() {
        if (instance == null) {
            instance = new TinderSwipeFragment();
        }

        return instance;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tinder_swipe, container, false);
        swipeView = (SwipePlaceHolderView) view.findViewById(R.id.fragment_tinder_swipe_view);
        acceptButton = (AppCompatImageView) view.findViewById(R.id.fragment_tinder_btn_accept);
        rejectButton = (AppCompatImageView) view.findViewById(R.id.fragment_tinder_btn_reject);
        noDataView = (FrameLayout) view.findViewById(R.id.fragment_tinder_no_data);
        dataView = (FrameLayout) view.findViewById(R.id.fragment_tinder_data);
        // context is captured before loadData because the success listener builds each TinderCard
        // with it.
        context = getActivity();
        j viewBuilder = swipeView.getBuilder().a(3);

        // Decor handed to the builder: top padding 20, relative scale 0.01, and separate layouts
        // for the swipe-in and swipe-out messages.
        SwipeDecor placeHolderViewBuilderConfig = new SwipeDecor();
        placeHolderViewBuilderConfig.paddingTop = 20;
        placeHolderViewBuilderConfig.relativeScale = (float) 0.01;
        placeHolderViewBuilderConfig.swipeInMsgLayoutId = R.layout.swipable_text_view_positive;
        placeHolderViewBuilderConfig.swipeOutMsgLayoutId = R.layout.swipable_text_view_negative;
        viewBuilder.a(placeHolderViewBuilderConfig);

        // loadData runs before the click listeners are attached. With no network it returns after
        // a toast, leaving the views as the layout defines them.
        loadData();

        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        // Tapping the no-data view calls loadData again, which is how a failed or empty load is
        // retried here.
        noDataView.setOnClickListener(this);
        return view;
    }

    @Override
    protected final void loadData() {

        // Without a connection nothing is requested and no progress dialog is shown, so neither
        // listener runs.
        if(!App.AppHolder.get().isNetworkConnected()) {
            Toast.makeText(getActivity(), R.string.error_internet_connection, Toast.LENGTH_LONG).show();
            return;
        }

        // The data state is shown while loading; the listeners then set the final state.
        dataView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);

        // Kept in a field so either listener can dismiss it once the response has been handled.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.msg_loading), getString(R.string.msg_loading_2));
        // Because of this clear, a response with its error flag set, a null parse or a failed
        // request leaves profiles empty, and the no-data view is shown.
        profiles.clear();
        String mRequestUrl = "https://app.backend.example/api/v2019/method/tinder.getPhotos.inc.php";
        ApiRequest request = new ApiRequest(mRequestUrl, new Response.Listener() {
            @Override
            public final void onResponse(Object response) {
                JSONObject mResponse = (JSONObject) response;
                AppLogger.log(mResponse.toString());
                // The JSONObject is turned back into a string for Gson. A default Gson ignores the
                // @Expose marks on TinderPhoto.
                TinderResponse tinderProfiles = new Gson().fromJson(mResponse.toString(), TinderResponse.class);

                if(tinderProfiles != null) {
                    // Only a response whose error flag is false replaces profiles, and it does so
                    // with a new ArrayList copied from the parsed list.
                    if(!tinderProfiles.mError)
                        profiles = new ArrayList<>(tinderProfiles.mTinderProfiles);
                }

                if(!profiles.isEmpty()) {
                    dataView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);

                    for (TinderResponseData profile : profiles) {
                        // Each entry becomes one TinderCard with this fragment as its
                        // CardListener, passed to swipeView.b in response order.
                        swipeView.b(new TinderCard(context, profile.mTinderProfile, profile.mTinderPhoto, swipeView, TinderSwipeFragment.this));
                    }
                }
                else {
                    dataView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }

                // Dismissed only after the views are updated; the checks cover a dialog that was
                // never shown or is already closed.
                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // Same view logic as the success path but with no parsing; profiles here is the
                // list cleared at the start of loadData.
                if(!profiles.isEmpty()) {
                    dataView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);

                    for (TinderResponseData profile : profiles) {
                        swipeView.b(new TinderCard(context, profile.mTinderProfile, profile.mTinderPhoto, swipeView, TinderSwipeFragment.this));
                    }
                }
                else {
                    dataView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }

                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }) {
            @Override
            public final Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("clientId", "2019");
                map.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                map.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
                map.put("language", "en");
                return map;
            }
        };

        // The request and its body are logged, the default retry policy is applied, and the
        // request is handed to the app for sending.
        AppLogger.log(request.toString());
        AppLogger.log(request.requestBody);
        App.applyDefaultRetryPolicy(request);
        App.AppHolder.get().addRequest(request);
    }

    @Override
    public final void onCardSwipedIn(TinderProfile profile) {
        if (item != null) {
            item.onAccept(profile);
        }

        recordSwipe(swipeCount + 1);
    }

    @Override
    public final void onCardSwipedOut(TinderProfile profile) {
        if (item != null) {
            item.onReject(profile);
        }

        recordSwipe(swipeCount + 1);
    }

    @Override
    public final void onCardClick(TinderProfile profile) {
        // Card taps are only logged, with the profile name.
        AppLogger.log(profile.getName() + "onClick");
    }

    @Override
    public final void onClick(View v) {
        // The accept and reject buttons differ only in the boolean passed to swipeView.a; the
        // no-data view reloads.
        switch(v.getId()) {
            case R.id.fragment_tinder_btn_accept:
                swipeView.a(true);
                break;

            case R.id.fragment_tinder_btn_reject:
                swipeView.a(false);
                break;

            case R.id.fragment_tinder_no_data:
                loadData();
                break;
        }
    }

    /**
     * Example: with swipeCount at 9, a swipe calls recordSwipe(10), which calls maybeShowAd(true)
     * and stores 0; with swipeCount at 3 it only stores 4. getActivity() is cast to BaseActivity,
     * so the host activity must be one.
     */
    private void recordSwipe(int count) {
        swipeCount = count;
        // Every tenth swipe the local counter is reset after notifying the activity
        if(swipeCount == 10) {
            ((BaseActivity)getActivity()).maybeShowAd(true);
            swipeCount = 0;
        }

        // The server is told of every swipe, whatever the local counter is, with only the client
        // id and account id as parameters.
        String mRequestUrl = "https://app.backend.example/api/v2019/method/tinder.addSwipesCount.inc.php";
        ApiRequest request = new ApiRequest(mRequestUrl,
                new Response.Listener() {
                    @Override
                    public final void onResponse(Object response) {
                        JSONObject mResponse = (JSONObject) response;
                        try {
                            // getBoolean and getInt throw JSONException when a key is missing or
                            // has the wrong type; the outer catch prints it and no dialog appears.
                            boolean mError = mResponse.getBoolean("error");
                            if(!mError) {
                                // This local swipeCount is the server's total; it shadows the
                                // field and leaves it unchanged.
                                int swipeCount = mResponse.getInt("swipe_count");
                                // Server-side swipe limit reached: offer a video or the matches tab
                                if(swipeCount > 39) {
                                    // Any total of 40 or more opens the dialog, so each further
                                    // swipe reported at or above that total builds and shows a new
                                    // one.
                                    alertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                                    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface arg0, int keyCode,
                                                             KeyEvent event) {
                                            // Returning true for the back key consumes it, so back
                                            // cannot close the dialog; other keys pass through.
                                            return (event.getKeyCode() == KeyEvent.KEYCODE_BACK);
                                        }
                                    });
                                    alertDialog.setTitleText("Limite de ¡Flechazos! alcanzado");
                                    alertDialog.setContentText("Haz alcanzado el límite diario en ¡Flechazos!\nEn 24 horas podrás volver a participar.\n\nO puedes conseguir 10 nuevas tiradas viendo un vídeo.");
                                    alertDialog.setConfirmText("Ver Vídeo");
                                    // The confirm listener does not dismiss the dialog; it asks
                                    // the parent TinderHostFragment to load a rewarded ad.
                                    alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public final void onClick(SweetAlertDialog sweetAlertDialog) {
                                            try {
                                                // The parent is cast to TinderHostFragment; if the cast fails,
                                                // the exception is only printed and no ad loads.
                                                TinderHostFragment fragment = (TinderHostFragment) getParentFragment();
                                                fragment.loadRewardedAd();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    alertDialog.setCancelText("Ver Matchs");
                                    // Cancel dismisses the dialog, then moves the parent's pager
                                    // and tab layout to position 1, which is MATCHES in TinderTabs
                                    // order. A different parent or a missing tab throws inside the
                                    // try, and the exception is printed.
                                    alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public final void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            try {
                                                TinderHostFragment fragment = (TinderHostFragment) getParentFragment();
                                                fragment.viewPager.setCurrentItem(1);
                                                fragment.tabLayout.getTabAt(1).select();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            public final Map<String, String> getParams() {
                // Only the client id and account id are sent here; unlike loadData, no access
                // token or language is included.
                Map<String, String> map = new HashMap<>();
                map.put("clientId", "2019");
                map.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                return map;
            }
        };

        App.applyDefaultRetryPolicy(request);
        App.AppHolder.get().addRequest(request);
    }

    /**
     * Receives swipe decisions as this fragment's item, set through setItem; onAccept follows a
     * swipe-in and onReject a swipe-out.
     */
    public interface SwipeListener {
        void onAccept(TinderProfile tinderProfile);
        void onReject(TinderProfile tinderProfile);
    }
}
