/*
 * Shows a paged photo feed in a three-column grid with pull-to-refresh and loading on scroll.
 * loadFeed posts the credentials and an `itemId` cursor. Its reply either replaces the list (first
 * page or refresh) or is appended to it (while `loadingMore` is set), and finishLoading then
 * updates the grid, the empty message and the spinner. The cursor is taken from each reply and
 * reset to 0 on refresh. A page of exactly 20 items allows the next scroll to the bottom to fetch
 * more. The list, cursor and `hasMore` are saved with the instance state, and `restoring` then
 * stops the first automatic load.
 */
package com.solrezo.lgapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrezo.lgapp.adapter.PhotoGridAdapter;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.common.base.BaseFragment;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.model.Photo;
import com.solrezo.lgapp.util.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the swipe layout's refresh listener, so onRefresh runs when the user pulls down.
 */
public final class PhotoFeedFragment extends BaseFragment implements BooleanFlags,
        SwipeRefreshLayout.OnRefreshListener {

    // Adapter
    private ArrayList<Photo> items;
    private PhotoGridAdapter adapter;
    /**
     * `itemId` is the paging cursor sent with each request and replaced by the reply's value;
     * `lastPageCount` is the size of the latest page and decides `hasMore`.
     */
    private int itemId = 0, lastPageCount = 0;
    /**
     * `loadingMore` marks an append in progress, `hasMore` allows the next append, and `restoring`
     * suppresses the automatic first load after a state restore.
     */
    private Boolean loadingMore = Boolean.FALSE, hasMore = Boolean.FALSE, restoring = Boolean.FALSE;

    SwipeRefreshLayout swipeRefresh;

    RecyclerView recyclerView;
    ImageView splashView;
    TextView messageView;

    @Override
    public final void initViews() {
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check for the fragment's state
        if (savedInstanceState != null) {
            // Fragment is restoring its state
            // Restore items state
            items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            // The adapter is built from the restored list, so the grid shows the saved items
            // without a request.
            adapter = new PhotoGridAdapter(getActivity(), items);
            hasMore = savedInstanceState.getBoolean("viewMore");
            // onSaveInstanceState always writes true here, so any restored fragment skips the
            // initial load in onCreateView.
            restoring = savedInstanceState.getBoolean("restore");
            itemId = savedInstanceState.getInt("itemId");
        } else {
            // Fragment is being created for the first time
            // Initialize adapter
            items = new ArrayList<Photo>();
            adapter = new PhotoGridAdapter(getActivity(), items);
            restoring = Boolean.FALSE;
            itemId = 0;
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_feed, container, false);

        // Initialize Swipe Views
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.container_items);
        swipeRefresh.setOnRefreshListener(this);

        messageView = (TextView) view.findViewById(R.id.message);
        splashView = (ImageView) view.findViewById(R.id.splash);

        // Recycler View
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Init Grid Layout
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                // Only downward scrolls can trigger loading more.
                if (dy > 0) {
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    totalCount = layoutManager.getItemCount();
                    visibleCount = layoutManager.getChildCount();

                    if (!loadingMore) {
                        // Triggers when the last item is in view. For example, first visible 12
                        // plus 9 visible children reaches a total of 21. It also needs a full last
                        // page and no running refresh.
                        if ((firstVisiblePosition + visibleCount) >= totalCount
                                && hasMore
                                && !swipeRefresh.isRefreshing()) {
                            // Set before loadFeed, so later scroll events start no second request
                            // and the reply is appended instead of replacing the list.
                            loadingMore = Boolean.TRUE;
                            loadFeed();
                        }
                    }
                }
            }
        });
        // A tap opens the photo viewer for the tapped item's id.
        recyclerView.addOnItemTouchListener(new PhotoGridAdapter.ItemTouchListener(getActivity(), recyclerView, new PhotoGridAdapter.ItemClickListener() {
            @Override
            public final void onItemClick(final int position) {
                // Open Activity
                final Photo item = items.get(position);
                final Intent intent = new Intent(getActivity(), ViewImageActivity.class);
                intent.putExtra("itemId", item.itemId);
                startActivity(intent);
            }
        }));

        // Init More Layout
        if (adapter.getItemCount() == 0) {
            // With nothing loaded yet, the empty label is shown; the loading text below replaces
            // it when a load starts.
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        // Skipped after a restore because the saved items are already in the adapter.
        if (!restoring) {
            // Start loading data now
            showMessage(getText(R.string.msg_loading_2).toString());
            loadFeed();
        }

        return view;
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save items state
        outState.putBoolean("viewMore", hasMore);
        // Marks that saved state exists, which onCreate copies into `restoring`.
        outState.putBoolean("restore", true);
        outState.putInt("itemId", itemId);
        outState.putParcelableArrayList("State Adapter Data", items);
    }

    @Override
    public final void onRefresh() {
        // Resetting the cursor to 0 asks for the first page; `loadingMore` is normally false here,
        // so the reply replaces the list. Offline, only the spinner is stopped.
        if (App.AppHolder.get().isNetworkConnected()) {
            // Reset item Id
            itemId = 0;
            loadFeed();
        } else {
            swipeRefresh.setRefreshing(false);
        }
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

    /**
     * Requests the next page of the photo feed
     */
    public final void loadFeed() {
        // Start refreshing
        swipeRefresh.setRefreshing(true);

        // Send request
        final ApiRequest mApiRequest = new ApiRequest("https://backend.example/api/v2019/method/photos.feed.inc.php", new Response.Listener() {
            // Handles the parsed reply and decides between replacing and appending the items.
            @Override
            public final void onResponse(final Object jsonObject) {
                final JSONObject response = (JSONObject) jsonObject;

                // The response is dropped if the fragment has been detached while the request was
                // running. Without this, getActivity() would be null for the adapter and the messages.
                if (!isAdded()
                        || getActivity() == null) {
                    return;
                }

                // A first-page or refresh reply replaces the items. The clear happens before the
                // error check, so an error reply leaves the list empty.
                if (!loadingMore) {
                    items.clear();
                }

                try {
                    // Reset before parsing, so an error reply or a parse failure counts as an
                    // empty page and turns `hasMore` off.
                    lastPageCount = 0;
                    if (!response.getBoolean("error")) {
                        // Get the current itemId
                        itemId = response.getInt("itemId");

                        if (response.has("items")) {
                            // Parsing json
                            final JSONArray jArray = response
                                    .getJSONArray("items");

                            // Items are appended in reply order after any existing ones when
                            // loading more.
                            lastPageCount = jArray.length();
                            if (lastPageCount > 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    final JSONObject object = (JSONObject) jArray.get(i);
                                    final Photo item = new Photo(object);

                                    // Adding item to the list
                                    items.add(item);
                                }
                            }
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a parse failure, so the spinner and `loadingMore` are always
                    // reset.
                    finishLoading();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // The same detached check as the success path, since finishLoading uses the views
                // and strings.
                if (!isAdded()
                        || getActivity() == null) {
                    return;
                }

                // `lastPageCount` is not changed on failure, so `hasMore` keeps the value from the
                // previous page.
                finishLoading();
            }
        }) {
            // Request parameters
            @Override
            public final Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<String, String>();

                params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());

                // Sends the current cursor, which is 0 for the first page; the language is fixed.
                params.put("itemId", Integer.toString(itemId));
                params.put("language", "en");

                return params;
            }
        };

        // Adding request to request queue
        App.applyDefaultRetryPolicy(mApiRequest);
        App.AppHolder.get().addRequest(mApiRequest);
    }

    /**
     * Recomputes `hasMore` from the last page size. For example, 20 items allow more while 13 do
     * not. Then it refreshes the grid, shows or hides the empty message, and clears both loading
     * states.
     */
    public final void finishLoading() {
        // A full page means more items may follow
        hasMore = lastPageCount == 20;

        // Set changes
        adapter.notifyDataSetChanged();

        // Check if list is empty
        if (adapter.getItemCount() == 0) {
            //Display empty text
            if (isVisible()) {
                // The empty label is only set while the fragment is visible.
                showMessage(getText(R.string.label_empty_list).toString());
            }
        } else {
            // Remove empty text
            hideMessage();
        }

        // Finish loading
        loadingMore = Boolean.FALSE;
        // Stops the spinner whether the load came from a refresh, a scroll or the first load.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * The message and the splash image are always shown together.
     */
    private void showMessage(String message) {
        // Show message with update information
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        // Show splash
        splashView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the message and the splash together, mirroring showMessage.
     */
    private void hideMessage() {
        messageView.setVisibility(View.GONE);
        // Hide splash
        splashView.setVisibility(View.GONE);
    }

    /**
     * Scroll metrics written by the scroll listener each time it checks for loading more.
     */
    int visibleCount = 0;
    int firstVisiblePosition = 0;
    int totalCount = 0;

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }
}
