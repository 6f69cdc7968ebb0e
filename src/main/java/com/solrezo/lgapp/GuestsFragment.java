package com.solrezo.lgapp;

import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrezo.lgapp.adapter.GuestAdapter;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.model.Guest;
import com.solrezo.lgapp.util.ApiRequest;
import com.solrezo.lgapp.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for showing user's guests.
 */
public final class GuestsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BooleanFlags {

    /**
     * Array List for Guests.
     */
    private ArrayList<Guest> guests;

    /**
     * The {@link GuestAdapter} for the RecyclerView.
     */
    private GuestAdapter guestAdapter;

    /**
     * Swipe to Refresh Layout
     */
    SwipeRefreshLayout refreshLayout;

    /**
     * A text view to show messages.
     */
    TextView message;

    /**
     * An image shown together with messages.
     */
    ImageView splashImage;

    /**
     * RecyclerView.
     */
    RecyclerView recyclerView;

    /**
     * Id of the last loaded item, used for paging.
     */
    private int itemId = 0;

    /**
     * The size of the last downloaded page.
     */
    private int lastPageSize = 0;

    /**
     * A boolean value to indicate that the fetcher is busy.
     */
    private Boolean loadingMore = false;

    /**
     * A boolean value to indicate that there are more pages to load.
     */
    private Boolean hasMore = false;

    /**
     * A boolean value to indicate that fragment is restored.
     */
    private Boolean restored = false;

    /**
     * Number of visible Items.
     */
    int visibleCount = 0;

    /**
     * First visible Items.
     */
    int firstVisible = 0;

    /**
     * Number of total Items.
     */
    int totalCount = 0;

    /**
     * Constructor
     */
    public GuestsFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            this.guests = savedInstanceState.getParcelableArrayList("State Adapter Data");
            this.guestAdapter = new GuestAdapter(this.getActivity(), this.guests);
            // Unlike the gifts and likers fragments, hasMore is restored here, so paging can go on
            // after a restore.
            this.hasMore = savedInstanceState.getBoolean("viewMore");
            this.restored = savedInstanceState.getBoolean("restore");
            this.itemId = savedInstanceState.getInt("itemId");

        } else {
            this.guests = new ArrayList<Guest>();
            this.guestAdapter = new GuestAdapter(this.getActivity(), this.guests);
            this.restored = false;
            this.itemId = 0;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_guests, container, false);

        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.container_items);
        this.refreshLayout.setOnRefreshListener(this);

        this.message = (TextView) rootView.findViewById(R.id.message);
        this.splashImage = (ImageView) rootView.findViewById(R.id.splash);

        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // The grid layout manager is held as a LinearLayoutManager, since GridLayoutManager
        // extends it and the scroll code only needs the shared methods.
        final LinearLayoutManager layoutManager = new GridLayoutManager(this.getActivity(), DeviceUtils.getGridSpanCount(this.getActivity()));
        this.recyclerView.setLayoutManager(layoutManager);
        // A fixed size lets the RecyclerView skip relayout when item content changes.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.guestAdapter);

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls (dy > 0) are checked, so layout passes and upward scrolls
                // never start paging.
                if (dy > 0) { // up or down

                    firstVisible = layoutManager.findFirstVisibleItemPosition();
                    totalCount = layoutManager.getItemCount();
                    visibleCount = layoutManager.getChildCount();

                    // Scroll down, for more data
                    if (!loadingMore && (firstVisible + visibleCount) >= totalCount) {

                        // should not request if the fetcher busy and already fetched all data
                        if ((hasMore && !refreshLayout.isRefreshing())) {
                            // loadingMore is set first so the response appends the new page
                            // instead of clearing the list.
                            loadingMore = true;
                            fetchGuests();
                        }
                    }
                }
            }
        });

        this.recyclerView.addOnItemTouchListener(new ItemTouchListener(this.getActivity(), this.recyclerView, new ItemTouchListener.ItemClickListener() {

            @Override
            public void onItemClick(int position) {

                // The position comes from getChildAdapterPosition and indexes the same list the
                // adapter holds.
                Guest guest = guests.get(position);

                // go to the profile of the clicked guest
                Intent intent = new Intent(GuestsFragment.this.getActivity(), ProfileActivity.class);
                intent.putExtra("profileId", guest.userId);
                GuestsFragment.this.startActivity(intent);
            }

        }));

        // show only label if list is empty
        if (this.guestAdapter.getItemCount() == 0) {
            this.showMessage(this.getText(R.string.label_empty_list).toString());
        } else {
            this.hideMessage();
        }

        // do not load guests when the fragment is restored
        if (!this.restored) {
            this.showMessage(this.getText(R.string.msg_loading_2).toString());
            this.fetchGuests();
        }

        return rootView;
    }

    @Override
    public void onRefresh() {

        if (App.AppHolder.get().isNetworkConnected()) {
            this.itemId = 0;
            this.fetchGuests();

        } else {
            this.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("viewMore", this.hasMore);
        savedInstanceState.putBoolean("restore", true);
        savedInstanceState.putInt("itemId", this.itemId);
        savedInstanceState.putParcelableArrayList("State Adapter Data", this.guests);
    }

    /**
     * Called when a fragment is first attached to its activity.
     * Each fragment has only one onAttach(Activity) call made on it
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Fetching user's guests
     */
    public void fetchGuests() {

        this.refreshLayout.setRefreshing(true);

        ApiRequest apiRequest = new ApiRequest("https://app.social.example/api/v2019/method/guests.get.inc.php", new Response.Listener() {

            @Override
            public void onResponse(final Object response) {
                JSONObject jResponse = (JSONObject) response;

                if (!GuestsFragment.this.isAdded() || GuestsFragment.this.getActivity() == null) {
                    return;
                }

                // don't clear current list if loading more data
                if (!GuestsFragment.this.loadingMore) {
                    // On a first load or refresh the old guests are dropped; a paged load keeps
                    // them.
                    guests.clear();
                }

                try {

                    // reset the size of the last downloaded page
                    lastPageSize = 0;

                    if (!jResponse.getBoolean("error")) {

                        // itemId is still the request's cursor here, so 0 means a first-page load;
                        // only that clears the guest badge count.
                        if (itemId == 0) {
                            // clear guest badge
                            App.AppHolder.get().authorizeResponse.account.get(0).guestsCount = 0;
                        }

                        // The cursor is replaced only after the badge check, which needs the old
                        // value.
                        itemId = jResponse.getInt("itemId");

                        if (jResponse.has("items")) {

                            JSONArray array = jResponse.getJSONArray("items");

                            // update the size of the last downloaded page
                            lastPageSize = array.length();

                            if (lastPageSize > 0) {
                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject object = (JSONObject) array.get(i);
                                    Guest guest = new Guest(object);
                                    guests.add(guest);
                                }
                            }
                        }
                    }

                } catch (JSONException je) {
                    je.printStackTrace();

                } finally {
                    // Runs on parse errors as well, so the loading state never stays stuck.
                    GuestsFragment.this.finishLoad();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (GuestsFragment.this.isAdded() && GuestsFragment.this.getActivity() != null) {
                    finishLoad();
                }
            }

        }) {

            @Override
            public Map<String, String> getParams() {

                Map<String,String> params = new HashMap<String,String>();

                params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
                // itemId is an int but is sent as a long string; the text is the same.
                params.put("itemId", Long.toString(itemId));
                params.put("language", "en");

                return params;
            }
        };
        App.AppHolder.get().addRequest(apiRequest);
    }

    /**
     * Updates the list and the messages after a page was loaded.
     */
    public void finishLoad() {

        // set false if the size of the last downloaded page is less than 20 or zero, otherwise true
        this.hasMore = this.lastPageSize == 20;

        this.guestAdapter.notifyDataSetChanged();

        if (this.guestAdapter.getItemCount() == 0) {
            this.showMessage(this.getText(R.string.label_empty_list).toString());
        } else {
            this.hideMessage();
        }

        // reset the fetcher
        this.loadingMore = false;

        this.refreshLayout.setRefreshing(false);
    }

    private void showMessage(String text) {
        this.message.setText(text);
        this.message.setVisibility(View.VISIBLE);
        this.splashImage.setVisibility(View.VISIBLE);
    }

    private void hideMessage() {
        this.message.setVisibility(View.GONE);
        this.splashImage.setVisibility(View.GONE);
    }

    static final class ItemTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        ItemClickListener listener;

        public ItemTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
            this.listener = listener;

            // The detector only reports single tap-ups as true, so drags and flings never count as
            // clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                    // the position is looked up, but long presses are not reported
                    if (child != null && ItemTouchListener.this.listener != null) {
                        recyclerView.getChildAdapterPosition(child);
                    }
                }
            });

        }

        public interface ItemClickListener {

            /**
             * Item click listener
             *
             * @param position Position of the clicked item
             */
            void onItemClick(int position);
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector sees every event but only a completed single tap returns true and fires
            // onItemClick.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(rv.getChildAdapterPosition(child));
            }
            // Returning false lets the RecyclerView keep handling scrolls and touches normally.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
