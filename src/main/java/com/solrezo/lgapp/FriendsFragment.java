/*
 * Shows a profile's friends in a paged grid that the user can pull to refresh, scroll to extend
 * and tap to open. loadFriends posts the profile id, credentials and an item cursor to the app's
 * request queue. Each response either replaces or extends the shared friends list, then
 * onFriendsLoaded redraws the adapter, decides whether another page exists and clears the loading
 * state. Three places call loadFriends: the first view creation, the refresh handler and the
 * scroll listener. The loadingMore, hasMore and lastItemId fields coordinate them. The list and
 * cursor are saved with the instance state, so a recreated fragment reuses them instead of
 * fetching again.
 */
package com.solrezo.lgapp;

import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrezo.lgapp.adapter.ProfileAdapter;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.model.Friend;
import com.solrezo.lgapp.util.ApiRequest;
import com.solrezo.lgapp.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FriendsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BooleanFlags {

    /**
     * Profile whose friends are listed. It comes from the launching intent, or from the signed-in
     * account when the intent carries none (0).
     */
    private long profileId = 0L;
    /**
     * Paging cursor sent as itemId. The value 0 asks for the first page, and each successful
     * response replaces it with the itemId the server returns.
     */
    private int lastItemId = 0;
    /**
     * Number of items in the latest parsed page, which onFriendsLoaded reads to set hasMore.
     */
    private int pageItemCount = 0;
    /**
     * True while a scroll-triggered page is in flight. It makes the response append instead of
     * clearing the list, and it blocks further scroll requests until onFriendsLoaded resets it.
     */
    private Boolean loadingMore = Boolean.FALSE;
    private Boolean hasMore = Boolean.FALSE;
    /**
     * Read from the saved state, where it is always written as true, so onCreateView skips the
     * initial fetch after recreation.
     */
    private Boolean restoring = Boolean.FALSE;
    private ArrayList<Friend> friends;
    ImageView splashView;
    TextView emptyMessage;
    private ProfileAdapter adapter;
    /**
     * Scroll metrics, refreshed on each downward scroll to test whether the end of the grid is
     * visible.
     */
    int visibleCount = 0;
    int firstVisiblePosition = 0;
    int totalItemCount = 0;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            friends = savedInstanceState.getParcelableArrayList("State Adapter Data");
            adapter = new ProfileAdapter(getActivity(), friends);
            hasMore = savedInstanceState.getBoolean("viewMore");
            restoring = savedInstanceState.getBoolean("restore");
            lastItemId = savedInstanceState.getInt("itemId");
        } else {
            friends = new ArrayList<>();
            adapter = new ProfileAdapter(getActivity(), friends);
            restoring = Boolean.FALSE;
            lastItemId = 0;
        }
        profileId = getActivity().getIntent().getLongExtra("profileId", 0L);
        if (profileId == 0L) profileId = App.AppHolder.get().authorizeResponse.accountId;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);
        swipeRefresh = rootView.findViewById(R.id.container_items);
        swipeRefresh.setOnRefreshListener(this);
        emptyMessage = rootView.findViewById(R.id.message);
        splashView = rootView.findViewById(R.id.splash);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // GridLayoutManager extends LinearLayoutManager, so the scroll listener can use its
        // visible-position queries. The span count depends on the device.
        final LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), DeviceUtils.getGridSpanCount(getActivity()));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach new items. For example, first visible 16, 4
                // children and 20 total gives 16 + 4 >= 20, so a fetch starts if the last full
                // page left hasMore true and no refresh is running.
                if (dy > 0) {
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();
                    visibleCount = layoutManager.getChildCount();
                    if (!loadingMore && (firstVisiblePosition + visibleCount >= totalItemCount) && hasMore && !swipeRefresh.isRefreshing())  {
                        // Set before the call so that the response appends to friends rather than
                        // clearing it.
                        loadingMore = Boolean.TRUE;
                        loadFriends();
                    }
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                // Looks up the tapped friend by position and opens its profile through the
                // profileId extra, the same extra onCreate reads.
                final Friend friend = friends.get(position);
                final Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("profileId", friend.id);
                startActivity(intent);
            }
        }));
        // An empty list shows the empty-list text. When not restoring, the loading text then
        // replaces it until onFriendsLoaded runs.
        if (adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }
        if (!restoring) {
            showMessage(getText(R.string.msg_loading_2).toString());
            loadFriends();
        }
        return rootView;
    }

    @Override
    public final void onRefresh() {
        if (App.AppHolder.get().isNetworkConnected()) {
            // Resetting the cursor requests the first page again. With loadingMore false, the
            // response clears the list before refilling it. When offline, only the spinner is
            // stopped.
            lastItemId = 0;
            loadFriends();
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("viewMore", hasMore);
        // Always true, so a fragment rebuilt from this bundle shows the saved list without
        // refetching.
        savedInstanceState.putBoolean("restore", true);
        savedInstanceState.putInt("itemId", lastItemId);
        savedInstanceState.putParcelableArrayList("State Adapter Data", friends);
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Turns a tap on a grid child into an item click. Because the detector's onSingleTapUp returns
     * true, onTouchEvent reports true for the event that finishes a tap.
     */
    static final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        OnItemClickListener itemListener;
        private GestureDetector gestureDetector;
        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener itemListener) {
            this.itemListener = itemListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public final boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
                @Override
                public final void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if(child != null && RecyclerItemClickListener.this.itemListener != null) {
                        int position = recyclerView.getChildAdapterPosition(child);
                    }
                }
            });
        }
        @Override
        public final boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // Returning false afterwards leaves the event to the RecyclerView, so scrolling and
            // child handling still work.
            if(childView != null && itemListener != null && gestureDetector.onTouchEvent(e)) {
                itemListener.onItemClick(view.getChildAdapterPosition(childView));
            }
            return false;
        }
        @Override
        public final void onTouchEvent(RecyclerView rv, MotionEvent e) {}
        @Override
        public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        public interface OnItemClickListener {
            void onItemClick(int position);
        }
    }

    public final void loadFriends() {
        // The spinner set here stays on until onFriendsLoaded. The scroll listener checks it to
        // avoid paging during a refresh.
        swipeRefresh.setRefreshing(true);
        final ApiRequest request = new ApiRequest("https://app.example/api/v2019/method/friends.get.inc.php", new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject response) {
                // Drops responses that arrive after the fragment has left its activity, since
                // getText in onFriendsLoaded needs an attached fragment.
                if (!isAdded() || (getActivity() == null)) return;
                try {
                    // A first page or a refresh replaces the list, while a scroll page appends to
                    // it.
                    if (!loadingMore) friends.clear();
                    // Reset before parsing, so an error flag or a parse failure leaves hasMore
                    // false.
                    pageItemCount = 0;
                    if (!response.getBoolean("error")) {
                        // Only a first-page load clears the signed-in account's new-friends
                        // counter.
                        if (lastItemId == 0) App.AppHolder.get().authorizeResponse.account.get(0).newFriendsCount = 0;
                        // The cursor for the next page comes from the server, not from the last
                        // friend's id.
                        lastItemId = response.getInt("itemId");
                        if (response.has("items")) {
                            JSONArray jitems = response.getJSONArray("items");
                            pageItemCount = jitems.length();
                            if (pageItemCount > 0) {
                                Friend friend;
                                JSONObject item;
                                for(int i = 0; i < jitems.length(); i ++){
                                    item = (JSONObject) jitems.get(i);
                                    friend = new Friend(item);
                                    friends.add(friend);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a JSONException, so the spinner and loadingMore are cleared
                    // for every response.
                    onFriendsLoaded();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // Failures also end the load, so the spinner stops and scrolling may retry. In
                // this case pageItemCount keeps the previous page's count.
                if (isAdded() && getActivity() != null) onFriendsLoaded();
            }
        }) {
            @Override
            public final Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, so the lastItemId in
                // effect at that moment is the one sent.
                params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
                params.put("profileId", Long.toString(profileId));
                params.put("itemId", Long.toString(lastItemId));
                params.put("language", "en");
                return params;
            }
        };
        App.applyDefaultRetryPolicy(request);
        App.AppHolder.get().addRequest(request);
    }

    public final void onFriendsLoaded() {
        // A full page of 20 items means more may follow
        hasMore = (pageItemCount == 20);
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }
        // Cleared after the redraw, so the scroll listener can request the next page only once the
        // new items are in the adapter.
        loadingMore = Boolean.FALSE;
        swipeRefresh.setRefreshing(false);
    }

    /**
     * The message text and the splash image are always shown and hidden together.
     */
    private void showMessage(final String message) {
        emptyMessage.setText(message);
        emptyMessage.setVisibility(View.VISIBLE);
        splashView.setVisibility(View.VISIBLE);
    }

    private void hideMessage() {
        emptyMessage.setVisibility(View.GONE);
        splashView.setVisibility(View.GONE);
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

}
