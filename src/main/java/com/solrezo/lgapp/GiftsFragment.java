package com.solrezo.lgapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrezo.lgapp.adapter.GiftAdapter;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.model.Gift;
import com.solrezo.lgapp.util.ApiRequest;
import com.solrezo.lgapp.util.GiftRemover;
import com.solrezo.lgapp.util.Refreshable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing the gifts of a profile.
 */
public final class GiftsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BooleanFlags, Refreshable {

    /**
     * Array List for Gifts.
     */
    private ArrayList<Gift> items;

    /**
     * The {@link com.solrezo.lgapp.adapter.GiftAdapter} for the ListView.
     */
    private GiftAdapter adapter;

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
     * The ListView of gifts.
     */
    ListView listView;

    /**
     * Id of the last loaded item, used for paging.
     */
    private int itemId = 0;

    /**
     * Profile Id.
     */
    private long profileId = 0;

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
     * Constructor
     */
    public GiftsFragment() {}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On restore the list comes from the saved state, so the adapter shows the saved gifts
        // without a new request.
        if (savedInstanceState != null) {
            this.items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            this.adapter = new GiftAdapter(this.getActivity(), this.items, this);
            // The saved state always stores "restore" as true, so a restored fragment skips the
            // first fetch in onCreateView.
            this.restored = savedInstanceState.getBoolean("restore");
            this.itemId = savedInstanceState.getInt("itemId");

        } else {
            this.items = new ArrayList<Gift>();
            this.adapter = new GiftAdapter(this.getActivity(), this.items, this);
            this.restored = false;
            this.itemId = 0;
        }

        // A missing "profileId" extra reads as 0, which falls back to the signed-in account, so
        // the fragment then shows the user's own gifts.
        this.profileId = this.getActivity().getIntent().getLongExtra("profileId", 0);
        if (this.profileId == 0) {
            this.profileId = App.AppHolder.get().authorizeResponse.accountId;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_gifts, container, false);

        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.container_items);
        this.refreshLayout.setOnRefreshListener(this);

        this.message = (TextView) rootView.findViewById(R.id.message);
        this.splashImage = (ImageView) rootView.findViewById(R.id.splash);

        this.listView = (ListView) rootView.findViewById(R.id.listView);
        this.listView.setAdapter(this.adapter);

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Scroll down, for more data
                if (firstVisibleItem + visibleItemCount == totalItemCount) {

                    // should not request if the fetcher busy and already fetched all data
                    if (((!GiftsFragment.this.loadingMore && GiftsFragment.this.hasMore) && !GiftsFragment.this.refreshLayout.isRefreshing()) && App.AppHolder.get().isNetworkConnected()) {
                        // Setting loadingMore before fetching keeps the current list; onResponse
                        // then appends instead of clearing.
                        GiftsFragment.this.loadingMore = true;
                        GiftsFragment.this.fetchGifts();
                    }
                }
            }

        });

        // show only label if list is empty
        if (this.adapter.getCount() == 0) {
            // An empty list shows the empty label first; a fetch started below replaces it with
            // the loading message.
            this.showMessage(this.getText(R.string.label_empty_list).toString());
        } else {
            this.hideMessage();
        }

        // do not load gifts when the fragment is restored
        if (!this.restored) {
            this.showMessage(this.getText(R.string.msg_loading_2).toString());
            this.fetchGifts();
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("restore", true);
        savedInstanceState.putInt("itemId", this.itemId);
        // The items are saved as a parcelable list, so Gift must stay Parcelable for restore to
        // work.
        savedInstanceState.putParcelableArrayList("State Adapter Data", this.items);
    }

    @Override
    public void onRefresh() {

        if (App.AppHolder.get().isNetworkConnected()) {
            // Resetting itemId to 0 asks the server for the first page; loadingMore is false here,
            // so the response replaces the list.
            this.itemId = 0;
            this.fetchGifts();

        } else {
            this.refreshLayout.setRefreshing(false);
        }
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
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Fetching user's  Gifts
     */
    public void fetchGifts() {

        // The spinner stays on until finishLoad, and while it shows, scroll paging is blocked.
        this.refreshLayout.setRefreshing(true);

        ApiRequest apiRequest = new ApiRequest("https://app.social.example/api/v2019/method/gifts.get.inc.php", new Response.Listener() {

            @Override
            public void onResponse(final Object response) {
                JSONObject jResponse = (JSONObject) response;

                // The response may arrive after the fragment is detached; touching views or the
                // activity then would fail, so it is dropped.
                if (!GiftsFragment.this.isAdded() || GiftsFragment.this.getActivity() == null) {
                    return;
                }

                // don't clear current data if loading more data
                if (!GiftsFragment.this.loadingMore) {
                    // Only a first-page or refresh load clears the list; a paged load appends to
                    // it.
                    items.clear();
                }

                try {

                    // reset the size of the last downloaded page
                    lastPageSize = 0;

                    if (!jResponse.getBoolean("error")) {

                        // The returned itemId is the paging cursor sent with the next request.
                        itemId = jResponse.getInt("itemId");
                        if (jResponse.has("items")) {

                            JSONArray array = jResponse.getJSONArray("items");

                            // update the size of the last downloaded page
                            lastPageSize = array.length();

                            if (lastPageSize > 0) {
                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject gift = (JSONObject) array.get(i);
                                    Gift item = new Gift(gift);
                                    items.add(item);
                                }
                            }
                        }
                    }

                } catch (JSONException je) {
                    je.printStackTrace();

                } finally {
                    // finishLoad runs even when parsing fails, so the spinner and loadingMore are
                    // always reset.
                    GiftsFragment.this.finishLoad();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list is left as it was; finishLoad only resets the flags
                // and the spinner.
                if (GiftsFragment.this.isAdded() && GiftsFragment.this.getActivity() != null) {
                    finishLoad();
                }
            }

        }) {

            @Override
            public Map<String,String> getParams(){

                Map<String,String> params = new HashMap<String,String>();

                params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
                params.put("profileId", Long.toString(profileId));
                // itemId 0 requests the first page; any other value continues after the last
                // loaded item.
                params.put("itemId", Integer.toString(itemId));
                params.put("language", "en");

                return params;
            }

        };

        App.applyDefaultRetryPolicy(apiRequest);
        App.AppHolder.get().addRequest(apiRequest);
    }

    /**
     * Updates the list and the messages after a page was loaded.
     */
    public void finishLoad() {

        // set false if the size of the last downloaded page is less than 20 or zero, otherwise true
        this.hasMore = this.lastPageSize == 20;

        adapter.notifyDataSetChanged();

        if (this.adapter.getCount() == 0) {

            // The empty label is only set while the fragment is in a state where this check
            // passes.
            if (this.isVisible()) {
                this.showMessage(this.getText(R.string.label_empty_list).toString());
            }

        } else {
            this.hideMessage();
        }

        // reset the fetcher
        this.loadingMore = false;

        this.refreshLayout.setRefreshing(false);
    }

    @Override
    public void removeItem(final int position) {

        // The gift is read first so its server id is still known after removal.
        final Gift item = this.items.get(position);

        // The item is removed locally before the server request, so it disappears even when
        // offline.
        this.items.remove(position);
        this.adapter.notifyDataSetChanged();

        if (this.listView.getAdapter().getCount() == 0) {
            this.showMessage(this.getText(R.string.label_empty_list).toString());
        } else {
            this.hideMessage();
        }

        if (App.AppHolder.get().isNetworkConnected()) {

            // sends the remove request for the gift to the server
            GiftRemover giftRemover = new GiftRemover(this.getActivity());
            giftRemover.removeGift(item.id);

        } else {
            // Offline, the gift is already gone from the list but no remove request is sent.
            Toast.makeText(this.getActivity(), this.getText(R.string.msg_network_error), Toast.LENGTH_SHORT)
                 .show();
        }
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
}
