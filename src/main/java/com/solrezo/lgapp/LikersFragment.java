package com.solrezo.lgapp;

import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrezo.lgapp.adapter.FanAdapter;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.model.FanItem;
import com.solrezo.lgapp.util.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Likers fragment.
 */
public final class LikersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BooleanFlags {

    /**
     * Array List for items.
     */
    private ArrayList<FanItem> items;

    /**
     * The {@link FanAdapter} for the ListView.
     */
    private FanAdapter adapter;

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
     * The ListView of likers.
     */
    ListView listView;

    /**
     * Item Id.
     */
    long itemId = 0;

    /**
     * Id of the last loaded like, used for paging.
     */
    long likeId = 0;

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
    public LikersFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The liked item's id comes from the intent; on restore it is read again from the saved
        // state.
        this.itemId = this.getActivity().getIntent().getLongExtra("itemId", 0);

        if (savedInstanceState != null) {
            this.items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            this.adapter = new FanAdapter(this.getActivity(), this.items);
            this.restored = savedInstanceState.getBoolean("restore");
            // A missing "itemId" in a restored bundle reads as 0 and replaces the value from the
            // intent.
            this.itemId = savedInstanceState.getLong("itemId");
            this.likeId = savedInstanceState.getLong("likeId");

        } else {
            this.items = new ArrayList<FanItem>();
            this.adapter = new FanAdapter(this.getActivity(), this.items);
            this.restored = false;
            this.likeId = 0;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_likers, container, false);

        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.container_items);
        this.refreshLayout.setOnRefreshListener(this);

        this.message = (TextView) rootView.findViewById(R.id.message);
        this.splashImage = (ImageView) rootView.findViewById(R.id.splash);

        this.listView = (ListView) rootView.findViewById(R.id.listView);
        this.listView.setAdapter(this.adapter);

        // show only label if list is empty
        if (this.adapter.getCount() == 0) {
            this.showMessage(this.getText(R.string.label_empty_list).toString());
        } else {
            this.hideMessage();
        }

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item comes from the adapter, so the position matches the rows shown.
                FanItem fanItem = (FanItem) parent.getItemAtPosition(position);

                Intent intent = new Intent(LikersFragment.this.getActivity(), ProfileActivity.class);
                intent.putExtra("profileId", fanItem.id);
                LikersFragment.this.startActivity(intent);
            }
        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Scroll down, for more data
                if (firstVisibleItem + visibleItemCount == totalItemCount) {

                    // should not request if the fetcher busy and already fetched all data
                    if (((!LikersFragment.this.loadingMore && LikersFragment.this.hasMore) && !LikersFragment.this.refreshLayout.isRefreshing()) && App.AppHolder.get().isNetworkConnected()) {
                        // loadingMore stops a second request and makes the response append rather
                        // than replace the list.
                        LikersFragment.this.loadingMore = true;
                        LikersFragment.this.fetchLikers();
                    }
                }
            }
        });

        // do not load likers when the fragment is restored
        if (!this.restored) {
            this.showMessage(this.getText(R.string.msg_loading_2).toString());
            this.fetchLikers();
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("restore", true);
        savedInstanceState.putLong("itemId", this.itemId);
        savedInstanceState.putLong("likeId", this.likeId);
        savedInstanceState.putParcelableArrayList("State Adapter Data", this.items);
    }

    @Override
    public void onRefresh() {

        if (App.AppHolder.get().isNetworkConnected()) {
            // Resetting likeId to 0 reloads from the first page, and the response replaces the
            // list.
            this.likeId = 0;
            this.fetchLikers();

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
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Fetching the likers of the item
     */
    public void fetchLikers() {

        this.refreshLayout.setRefreshing(true);

        ApiRequest apiRequest = new ApiRequest("https://app.social.example/api/v2019/method/images.likes.inc.php", new Response.Listener() {

            @Override
            public void onResponse(final Object response) {
                JSONObject jResponse = (JSONObject) response;

                // Late responses for a detached fragment are dropped before any view is touched.
                if (!LikersFragment.this.isAdded() || LikersFragment.this.getActivity() == null) {
                    return;
                }

                // don't clear current data if loading more data
                if (!LikersFragment.this.loadingMore) {
                    // Only non-paging loads clear the list, so a refresh replaces it and paging
                    // appends to it.
                    items.clear();
                }

                try {

                    // reset the size of the last downloaded page
                    lastPageSize = 0;

                    if (!jResponse.getBoolean("error")) {

                        // likeId is the cursor for the next page. It is read as an int and stored
                        // in a long field.
                        likeId = jResponse.getInt("likeId");

                        // The likers array sits under "likers", not "items" as in the other
                        // fragments.
                        if (jResponse.has("likers")) {

                            JSONArray array = jResponse.getJSONArray("likers");

                            // update the size of the last downloaded page
                            lastPageSize = array.length();

                            if (lastPageSize > 0) {
                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject object = (JSONObject) array.get(i);
                                    FanItem fanItem = new FanItem(object);
                                    items.add(fanItem);
                                }
                            }
                        }
                    }

                } catch (JSONException je) {
                    je.printStackTrace();

                } finally {
                    // Always runs, so the spinner and loadingMore are reset even on bad JSON.
                    LikersFragment.this.finishLoad();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (LikersFragment.this.isAdded() && LikersFragment.this.getActivity() != null) {
                    finishLoad();
                }
            }

        }) {

            @Override
            public Map<String,String> getParams(){

                Map<String,String> params = new HashMap<String,String>();

                params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
                // likeId 0 asks for the first page of likers for the item in itemId.
                params.put("likeId", Long.toString(likeId));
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

        adapter.notifyDataSetChanged();

        if (this.adapter.getCount() == 0) {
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
}
