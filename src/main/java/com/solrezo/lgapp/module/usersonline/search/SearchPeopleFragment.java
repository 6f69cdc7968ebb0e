/*
 * Shows a grid of online users fetched page by page from the server, with pull-to-refresh,
 * scroll-driven paging and filters from a search dialog. loadUsers sends the account credentials,
 * the itemId cursor and any search options; the response either replaces the list or, during a
 * scroll load, appends to it. onLoadFinished then decides from the page size whether more pages
 * exist, redraws the grid and shows or hides the message. The loading, hasMore and itemId fields
 * are shared by the scroll listener, the request callbacks and the refresh and submit paths.
 * Tapping a cell opens that user's profile.
 */
package com.solrezo.lgapp.module.usersonline.search;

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
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity;
import com.solrezo.lgapp.R;
import com.solrezo.lgapp.adapter.DistanceAdapter;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.common.base.BaseFragment;
import com.solrezo.lgapp.model.DistanceUser;
import com.solrezo.lgapp.module.search.dialog.SearchDialogFragment;
import com.solrezo.lgapp.util.ApiRequest;
import com.solrezo.lgapp.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both the swipe-to-refresh and the dialog submit restart paging from itemId 0.
 */
public final class SearchPeopleFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, SearchDialogFragment.SubmitListener,
        BooleanFlags {

    private int userId = 0;
    /**
     * Paging cursor sent as itemId; each successful reply replaces it with the server's itemId,
     * and refresh or submit set it back to 0.
     */
    private int itemId = 0;
    /**
     * Item count of the last parsed page; onLoadFinished sets hasMore only when it is exactly 20,
     * so a page of 20 allows another scroll load and a page of 7 ends paging.
     */
    private int lastPageSize = 0;
    /**
     * True only while a scroll-triggered page is in flight: it blocks further scroll loads and
     * tells onResponse to append instead of clearing.
     */
    private Boolean loading = false;
    private Boolean hasMore = false;

    private DistanceAdapter adapter;
    private ArrayList<DistanceUser> items;

    // Manter dados da restauração
    private Boolean restored = false;
    /**
     * While false, loadUsers sends nothing and the scroll listener never asks for a page.
     */
    private Boolean preload = true;

    /**
     * The search dialog's filters: null until a search is submitted, then sent with every page.
     */
    private Bundle searchOptions;

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    TextView emptyMessageView;
    ImageView splashView;

    public int itemCount;
    int visibleCount = 0;
    int lastVisiblePosition = 0;
    int totalCount = 0;

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // The instance outlives configuration changes, so its fields survive while the view is
        // rebuilt.
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_people_search_tab_fragment, container, false);

        // define a instance state first
        if (savedInstanceState != null) {
            // Restoring reads the keys onSaveInstanceState writes; restore comes back true, so no
            // initial load is made further down.
            this.items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            this.adapter = new DistanceAdapter(getActivity(), this.items);
            this.hasMore = savedInstanceState.getBoolean("viewMore");
            this.restored = savedInstanceState.getBoolean("restore");
            this.preload = savedInstanceState.getBoolean("preload");
            this.itemId = savedInstanceState.getInt("itemId");
            this.userId = savedInstanceState.getInt("userId");
            this.itemCount = savedInstanceState.getInt("itemCount");
        }
        // second define Arrays defaults
        else {
            // First creation: empty list, cursor 0 and preload on, so the check below starts the
            // first load.
            this.items = new ArrayList<DistanceUser>();
            this.adapter = new DistanceAdapter(getActivity(), this.items);
            this.restored = false;
            this.preload = true;
            this.itemId = 0;
            this.userId = 0;
            this.itemCount = 0;
        }

        refreshLayout = view.findViewById(R.id.container_items);

        // Sets the refresh listener.
        refreshLayout.setOnRefreshListener(this);

        emptyMessageView = view.findViewById(R.id.message);
        splashView = view.findViewById(R.id.splash);


        recyclerView = view.findViewById(R.id.recycler_view);

        // The column count comes from DeviceUtils; changeLayout can replace it later.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), DeviceUtils.getGridSpanCount(getActivity()));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Only downward scrolls count, and lastVisiblePosition holds the first visible
            // position. With 20 items, first visible 14 and 6 children, 14 + 6 >= 20 starts the
            // next page, provided no load or refresh is running, hasMore is true and preload is
            // on.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Check if the scroll goes down
                if (dy > 0) {
                    // Get current item position
                    lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // Count items in list
                    totalCount = layoutManager.getItemCount();
                    // Count visible items
                    visibleCount = layoutManager.getChildCount();

                    // Check scroll down
                    if (!loading && lastVisiblePosition + visibleCount >= totalCount
                            && hasMore && !refreshLayout.isRefreshing() && preload) {

                        // flag
                        loading = true;

                        // load list items
                        loadUsers();
                    }
                }
            }
        });

        // [B] Listener for clicks on the list items
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
                getActivity(), recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {

                    // [B] Click
                    @Override
                    public void onItemClick(int position) {
                        // a row with no current adapter position is not a tap on an item
                        if (position == RecyclerView.NO_POSITION) return;

                        // get list data
                        DistanceUser item = items.get(position);

                        // launch activity with profile
                        Intent activityIntent = new Intent(getActivity(), ProfileActivity.class);
                        activityIntent.putExtra("profileId", item.id);
                        startActivity(activityIntent);

                        return;


                    }
                }));

        // Before any reply this shows the empty-list label; a view restored with saved items hides
        // the message instead.
        if (adapter.getItemCount() == 0) {
            String message = getText(R.string.label_empty_list).toString();
            showMessage(message);
        } else {
            hideMessage();
        }

        // Only a fresh view loads at once; a restored view keeps its saved items until refresh,
        // submit or scrolling.
        if (!restored && preload) {
            loadUsers();
        }

        return view;
    }

    @Override
    public final void onRefresh() {
        // Offline, the spinner is stopped and the list is left as it is; online, loading is false,
        // so the reply clears the list before adding the first page.
        if (App.AppHolder.get().isNetworkConnected()) {
            // restart flags
            this.itemId = 0;
            // items loading
            loadUsers();
        } else {
            // disable refresh
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public final void onSubmit(Bundle dialogOptions) {
        // Kept for getParams, so these filters go with this request and every later page and
        // refresh.
        searchOptions = dialogOptions;
        this.itemId = 0;
        loadUsers();
    }

    /**
     * Lays the grid out as LayoutDialog picked (see LayoutFragment).
     */
    public final void changeLayout(int index, int itemBackground, int lines, int columns) {
        // Background and line count go to the adapter and the column count to the grid manager;
        // notifyDataSetChanged then rebinds every cell so the new settings show at once.
        adapter.setItemBackground(itemBackground);
        adapter.setLines(lines);
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(columns);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void initViews() {
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("viewMore", hasMore);
        // Always written as true, so the rebuilt view skips its initial load; loading and
        // lastPageSize are not among the saved keys.
        outState.putBoolean("restore", true);
        outState.putBoolean("preload", preload);
        outState.putInt("itemId", itemId);
        outState.putInt("userId", userId);
        outState.putInt("itemCount", itemCount);
        // DistanceUser is Parcelable, which lets the whole list be saved here and read back in
        // onCreateView.
        outState.putParcelableArrayList("State Adapter Data", this.items);

    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }



   // [B] load users
    public final void loadUsers() {

        // Shows the spinner and queues one request; the spinner stays on until onLoadFinished runs
        // from one of the callbacks.
        if (preload) {

            // Start refresh dialog.
            refreshLayout.setRefreshing(true);

            // request
            ApiRequest request = new ApiRequest(
                    "https://api.example/api/v2019/method/usersonline.preloadFriends.inc.php",
                    new Response.Listener() {

                        @Override
                        public final void onResponse(Object result) {

                            JSONObject response = (JSONObject) result;

                            // lastPageSize is zeroed before the reply is parsed, so an error reply
                            // or a reply without items leaves hasMore false.
                            boolean error = false;

                            try {

                                // fragment not is running...
                                if (!isAdded() || getActivity() == null) {
                                    // This return still passes through the finally block, so
                                    // onLoadFinished runs even for a detached fragment; that
                                    // method checks isAdded itself before reaching resources.
                                    return;
                                }

                                // The first load, refresh and submit run with loading false and
                                // replace the list; a scroll load appends. The clear comes before
                                // the error flag is read, so an error reply to a fresh load ends
                                // with an empty list.
                                if (!loading) {
                                    // Finishing initial loading clear list data
                                    items.clear();
                                }

                                // reset items count in last loading
                                lastPageSize = 0;

                                // Parse the response.
                                error = response.getBoolean("error");

                                // Check error
                                if (!error) {

                                    // get last itemId from the response
                                    itemId = response.getInt("itemId");

                                    // parse response for items
                                    if (response.has("items")) {

                                        // data parse
                                        JSONArray results = response.getJSONArray("items");

                                        // last items portion count
                                        lastPageSize = results.length();

                                        // check if contain data
                                        if (lastPageSize > 0) {

                                            // items loop
                                            for (int i = 0; i < results.length(); i++) {
                                                // Each array element must be a JSON object;
                                                // DistanceUser builds itself from it.
                                                JSONObject userJson = (JSONObject) results.get(i);
                                                DistanceUser user = new DistanceUser(userJson);
                                                items.add(user);
                                            }

                                        }

                                    }

                                }

                            } catch (JSONException e) {
                                // Items added before the parse failure stay in the list, and the
                                // finally block still redraws.
                                e.printStackTrace();
                            } finally {
                                // Update and reload view.
                                onLoadFinished();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public final void onErrorResponse(VolleyError error) {

                    // fragment not is running...
                    if (!isAdded() || getActivity() == null) {
                        // A detached fragment is left alone, spinner included. Otherwise the list
                        // keeps its items and lastPageSize keeps its previous value, so hasMore is
                        // recomputed from the last good page.
                        return;
                    }

                    // Update and reload view.
                    onLoadFinished();

                    // show error info
                    Toast.makeText(getActivity(),
                            getString(R.string.error_data_loading),
                            Toast.LENGTH_LONG).show();

                }
            }) {

                @Override
                public final Map<String, String> getParams() {
                    // Built each time Volley asks for the parameters, so it reads itemId and
                    // searchOptions as they are at that moment; online is always 1. Dialog entries
                    // are put last, so a dialog key equal to one of the four above replaces that
                    // value.
                    Map<String, String> map = new HashMap<>();
                    map.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                    map.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
                    map.put("itemId", Integer.toString(itemId));
                    map.put("online", Integer.toString(1));
                    if (searchOptions != null) {
                        for (String key : searchOptions.keySet()) {
                            map.put(key, searchOptions.getString(key));
                        }
                    }
                    return map;
                }

            };

            // Timeout in milliseconds, as Volley's RetryPolicy reads it.
            int socketTimeout = 50000;
            RetryPolicy policy = new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return socketTimeout;
                }

                @Override
                public void retry(VolleyError error) { }

                @Override
                public int getCurrentRetryCount() {
                    return socketTimeout;
                }
            };

            // set timeout config
            request.setRetryPolicy(policy);
            // send request
            App.applyDefaultRetryPolicy(request);
            App.AppHolder.get().addRequest(request);
        }
    }

    // After the users are loaded
    public final void onLoadFinished() {

        // Check for more items.
        hasMore = ((lastPageSize == 20) ? true : false);

        // refresh view
        adapter.notifyDataSetChanged();

        // Set that the view is not loading anymore
        loading = false;

        // set that the refreshing has stopped.
        refreshLayout.setRefreshing(false);

        // has items or not
        if (recyclerView.getAdapter().getItemCount() == 0) {

            // fragment not is running, return only
            if (!isAdded()) {
                return;
            }

            // empty result, show info message
            if (isAdded()) {
                // An empty result from any load shows the search-results error text, not the
                // empty-list label used at view creation.
                String message = getString(R.string.label_search_results_error);
                showMessage(message);
                return;
            }

        } else {

            // fragment not is running, return only
            if (!isAdded()) {
                return;
            }

            // have data, remove message info
            if (isAdded()) {
                // Any items at all hide both the message and the splash image.
                hideMessage();
            }
        }
    }

    /**
     * The splash image is shown and hidden together with the message text.
     */
    private void showMessage(String message) {
        emptyMessageView.setText(message);
        emptyMessageView.setVisibility(View.VISIBLE);
        splashView.setVisibility(View.VISIBLE);
    }

    private void hideMessage() {
        emptyMessageView.setVisibility(View.GONE);
        splashView.setVisibility(View.GONE);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    // Touch listener that reports taps on the list items
    static final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener
    {
        // receives the item clicks
        OnItemClickListener listener;
        // the gesture object
        private GestureDetector gestureDetector;

        // This interface will be responsible for going to receive the call in our main class
        public interface OnItemClickListener{
            /**
             * Receives the adapter position of the tapped child, which can be
             * RecyclerView.NO_POSITION.
             */
            void onItemClick (int position);
        }

        // constructor RecyclerItemClickListener
        public RecyclerItemClickListener (Context context,
                                          final RecyclerView recyclerView, OnItemClickListener listener){

            // set the item listener
            this.listener = listener;

            // Create the gestureDetector.
            gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {

                        // Returning true makes gestureDetector.onTouchEvent report true on the up
                        // event of a tap, which is what fires onItemClick below; scrolls and
                        // flings report false there.
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                            if (child != null && listener != null) {
                                recyclerView.getChildAdapterPosition (child);
                            }
                        }
                    });
        }

        /**
         * Every touch reaches the detector, and returning false never claims the gesture, so the
         * list keeps scrolling and its children still get their touches.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // get view
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            // report a tap on an item
            if(childView != null && listener != null && gestureDetector.onTouchEvent(e)){
                listener.onItemClick(view.getChildAdapterPosition(childView));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    }

}
