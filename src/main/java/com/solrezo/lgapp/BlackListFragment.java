/*
 * Shows the black-list items as a paged list with pull-to-refresh, keeping every row in one items
 * list that the adapter displays. loadItems sends the current itemId cursor. Its response either
 * replaces the rows (first load or refresh) or appends them (a scroll load, marked by
 * loadingMore), and stores the next cursor. While the fragment is attached, both the success and
 * error paths end in onItemsLoaded, which updates the adapter, hasMore, the empty message and the
 * refresh spinner. The rows and cursor are kept in the saved-instance bundle, so a recreated
 * fragment redraws them without a network call.
 */
package com.solrezo.lgapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrezo.lgapp.adapter.BlackListAdapter;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.model.BlackListItem;
import com.solrezo.lgapp.util.ApiRequest;
import com.solrezo.lgapp.util.Refreshable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BlackListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, BooleanFlags, Refreshable {

    ListView listView;
    TextView messageView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Rows behind the adapter: the response handler clears it on a fresh load and appends to it on
     * a scroll load, and onSaveInstanceState saves it whole.
     */
    private ArrayList<BlackListItem> items;
    private BlackListAdapter adapter;
    /**
     * Paging cursor sent as the itemId parameter; 0 asks for the first page, and each successful
     * response replaces it with the server's value for the next request.
     */
    private int itemId = 0;
    /**
     * Row count of the last successful response; onItemsLoaded compares it with 20 to decide
     * whether another page may exist. It is not saved with the instance state, so it is 0 after
     * recreation.
     */
    private int itemCount = 0;
    /**
     * Set before a scroll load so the response appends instead of clearing and further scroll
     * events start no second request; onItemsLoaded resets it.
     */
    private Boolean loadingMore = false;
    private Boolean hasMore = false;
    private Boolean restoring = false;
    private ProgressDialog progressDialog;
    private Boolean showProgress = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore state
        if (savedInstanceState != null) {
            // Restores the items list and cursor saved in onSaveInstanceState so the adapter starts with the earlier
            // rows and no reload is needed.
            items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            adapter = new BlackListAdapter(getActivity(),
                    items, this);

            // onSaveInstanceState writes true under this key, so a recreated fragment skips the
            // initial load in onCreateView.
            restoring = savedInstanceState.getBoolean("restore");
            itemId = savedInstanceState.getInt("itemId");

        } else {
            items = new ArrayList<BlackListItem>();
            adapter = new BlackListAdapter(getActivity(),
                    items, this);

            restoring = false;
            itemId = 0;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {
        View v = inflater
                .inflate(R.layout.fragment_black_list, container, false);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.setCancelable(false);

        if (showProgress) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);

        messageView = (TextView) v.findViewById(R.id.message);
        listView = (ListView) v.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // Show the empty label at once; if a load follows below, the loading message replaces it
        // until onItemsLoaded decides again.
        if (adapter.getCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen, e.g. first visible 12 plus 8 visible equals
                // 20 total. The other checks block a second request while one is pending, after a
                // short last page (hasMore false) and during a pull-to-refresh.
                if ((firstVisibleItem + visibleItemCount == totalItemCount)
                        && !loadingMore && hasMore
                        && !refreshLayout.isRefreshing()) {
                    if (App.AppHolder.get().isNetworkConnected()) {
                        loadingMore = true;
                        loadItems();
                    }
                }
            }
        });

        // A new fragment fetches the first page with itemId 0. A restored one only redraws;
        // because itemCount is 0 then, hasMore turns false and scrolling fetches no further page
        // until a refresh.
        if (!restoring) {
            showMessage(getText(R.string.msg_loading_2).toString());
            loadItems();
        } else {
            onItemsLoaded();
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys are the ones onCreate reads back.
        outState.putBoolean("restore", true);
        outState.putInt("itemId", itemId);
        outState.putParcelableArrayList("State Adapter Data", items);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        if (App.AppHolder.get().isNetworkConnected()) {
            // Reset the cursor so the reply is the first page; with loadingMore false the handler
            // clears the old rows before adding the new ones.
            itemId = 0;
            loadItems();
        } else {
            // No request is made offline, so the spinner started by the swipe gesture is stopped
            // here.
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Starts one request for the page at the current itemId and shows the spinner; onItemsLoaded,
     * reached from both listeners, stops it again.
     */
    public void loadItems() {
        refreshLayout.setRefreshing(true);

        // Post params to be sent to the application.
        ApiRequest appRequest = new ApiRequest(
                "https://api.service.example/api/v2019/method/blacklist.get.inc.php", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Skip the reply if the fragment was detached meanwhile, since its views and
                // getText can no longer be used.
                if (BlackListFragment.this.isAdded()) {
                    if (BlackListFragment.this.getActivity() == null) {
                        return;
                    }
                    try {

                        // Reset first so that an error reply counts as an empty page and hasMore
                        // becomes false.
                        itemCount = 0;
                        if (!loadingMore) {
                            items.clear();
                        }
                        if (!response.getBoolean("error")) {
                            // The server's cursor for the next page, which getParams sends on the
                            // following request.
                            itemId = response.getInt("itemId");

                            // Get active item JSONArray
                            JSONArray array = response.getJSONArray("items");
                            itemCount = array.length();

                            if (itemCount > 0) {
                                // Adding data item list.
                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject itemObj = (JSONObject) array
                                            .get(i);

                                    BlackListItem item = new BlackListItem(
                                            itemObj);

                                    items.add(item);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even after a JSONException, so the spinner and loading flag are
                        // cleared; rows parsed before the failure stay in the list.
                        onItemsLoaded();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (BlackListFragment.this.isAdded()) {
                    if (BlackListFragment.this.getActivity() == null) {
                        return;
                    }
                    // A failed request leaves the rows as they were and only ends the loading
                    // state.
                    onItemsLoaded();
                }
            }
        }) {

            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId",
                        Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
                params.put("itemId", Integer.toString(itemId));

                return params;
            }

        };

        App.AppHolder.get().addRequest(appRequest);


    }

    public void onItemsLoaded() {
        adapter.notifyDataSetChanged();

        // 20 is the page size: a full page of 20 means more rows may follow, while 7 or 0 rows
        // mark the last page.
        hasMore = (itemCount == 20) ? true : false;

        if (adapter.getCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        // Cleared here so the scroll listener may request the next page.
        loadingMore = false;
        refreshLayout.setRefreshing(false);

    }

    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    private void hideMessage() {
        messageView.setVisibility(View.GONE);
    }

    @Override
    public void removeItem(int position) {
        // Removes by index, so position must lie in 0..size-1 or ArrayList throws
        // IndexOutOfBoundsException; the empty label appears once the last row is gone, and
        // nothing is reloaded.
        items.remove(position);
        adapter.notifyDataSetChanged();
        if (items.size() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
