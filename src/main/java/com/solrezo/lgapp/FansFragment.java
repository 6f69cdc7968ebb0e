/*
 * Shows a paged list of fans for one profile, fetched from a remote endpoint and shown in a
 * ListView through an adapter that wraps a shared item list. loadFans sends the current cursor
 * lastItemId with the request. Its response handler either replaces or extends the list, depending
 * on loadingMore, and then calls updateList, which recomputes hasMore, refreshes the adapter and
 * clears the loading state. Scrolling to the end fetches the next page, pull-to-refresh resets the
 * cursor to zero, and tapping an entry opens that profile.
 */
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

public final class FansFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BooleanFlags {
	/**
	 * The adapter wraps this same list, so clearing or adding to it and then calling
	 * notifyDataSetChanged changes what the ListView shows; it is also the list written to the
	 * saved state.
	 */
	private ArrayList<FanItem> items;
	private FanAdapter adapter;

    private long profileId = 0;

	/**
	 * Cursor the server returns as "itemId" and that is sent back as the "itemId" parameter; 0
	 * asks for the first page.
	 */
	private int lastItemId = 0;
	/**
	 * Size of the most recent response only, not of the whole list; updateList derives hasMore
	 * from it.
	 */
	private int itemCount = 0;
	/**
	 * True only while a scroll-triggered page load is pending; the response handler then appends
	 * instead of clearing.
	 */
	private Boolean loadingMore = false;
	private Boolean hasMore = false;
	
	ListView listView;
	
	SwipeRefreshLayout refreshLayout;
	TextView messageView;
	ImageView splashView;
	
	private Boolean restored = false;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // After recreation the saved list, cursor and paging state are reused, so onCreateView
	    // skips the initial load.
	    if (savedInstanceState != null) {
			items = savedInstanceState.getParcelableArrayList("State Adapter Data");
			adapter = new FanAdapter(getActivity(), items);
			
			restored = savedInstanceState.getBoolean("restore");
			lastItemId = savedInstanceState.getInt("itemId");
			hasMore = savedInstanceState.getBoolean("viewMore");
			itemCount = savedInstanceState.getInt("itemCount");
	    } else {
	    	items = new ArrayList<FanItem>();
			adapter = new FanAdapter(getActivity(), items);
			
	    	restored = false;
	    	lastItemId = 0;
	    }
	    
	    // An intent without a profileId gives 0, which falls back to the signed-in account's own
	    // id.
	    profileId = getActivity().getIntent().getLongExtra("profileId", 0);
	    
	    if (profileId == 0) {
	    	profileId = App.AppHolder.get().authorizeResponse.accountId;
	    }
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.fragment_likes, container, false);
		
	    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.container_items);
	    refreshLayout.setOnRefreshListener(this);
	    
	    messageView = (TextView) rootView.findViewById(R.id.message);
	    splashView = (ImageView) rootView.findViewById(R.id.splash);
		
	    listView = (ListView) rootView.findViewById(R.id.listView);
	    listView.setAdapter(adapter);
	    
	    // A restored list shows at once; otherwise the empty label appears here and is replaced by
	    // the loading message below.
	    if (adapter.getCount() == 0) {
	    	showMessage(getString(R.string.label_empty_list).toString());
	    } else {
	    	hideMessage();
	    }
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	FanItem item = (FanItem) parent.getItemAtPosition(position);
	        	
	        	Intent intent = new Intent(getActivity(), ProfileActivity.class);
	        	// Uses the same extra name that onCreate reads, so the opened screen receives the
	        	// tapped fan's id.
	        	intent.putExtra("profileId", item.id);
	    		startActivity(intent);
	        }
	    });
	    
	    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public final void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Load the next page once the end of the list is visible
				if (((firstVisibleItem + visibleItemCount) == totalItemCount) &&
						(!loadingMore && hasMore) &&
						!refreshLayout.isRefreshing() &&
						App.AppHolder.get().isNetworkConnected()) {
					// Set before loadFans so the reply appends the page, and so repeated onScroll
					// calls do not start a second request.
					loadingMore = true;
					loadFans();
				}
			}
	    });
	    
	    if (!restored) {
	    	showMessage(getString(R.string.msg_loading_2).toString());
	    	loadFans();
	    }
	    
	    return rootView;
	}
	
	@Override
	public final void onRefresh() {
		if (App.AppHolder.get().isNetworkConnected()) {
			// With the cursor at 0 and loadingMore false, the reply clears the list and replaces
			// it with the first page.
			lastItemId = 0;
			loadFans();	
		} else {
			// With no connection, the spinner that the swipe started is turned off at once.
			refreshLayout.setRefreshing(false);
		}
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    	    
	    // Tells onCreate that the Bundle holds the current list, so no initial load is made.
	    outState.putBoolean("restore", true);
	    outState.putInt("itemId", lastItemId);
	    outState.putBoolean("viewMore", hasMore);
	    outState.putInt("itemCount", itemCount);
	    outState.putParcelableArrayList("State Adapter Data", items);
	}
	
	@Override
	public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }
	
	@Override
	public final void onDetach() {
	    super.onDetach();
    }
	
	public final void loadFans() {
		// The visible spinner also stops onScroll from starting another page until updateList
		// clears it.
		refreshLayout.setRefreshing(true);
		
		ApiRequest request = new ApiRequest("https://app.social.example/api/v2019/method/profile.getFans.inc.php", new Response.Listener() {
	        @Override
	    	public final void onResponse(final Object resultObj) {
	        	JSONObject result = (JSONObject) resultObj;
	        	
	        	// A reply can arrive after the fragment is detached; all list and view work is
	        	// skipped then.
	        	if (isAdded() && getActivity() != null) {
	        		if (!loadingMore) {
	            		items.clear();
	            	}
	            	
	        		try {
	        			// Reset before parsing, so an error reply or a parse failure leaves 0 and
	        			// hasMore becomes false. On a refresh the list is already cleared, so such
	        			// a reply leaves it empty.
	        			itemCount = 0;
	        			
	            		if (!result.getBoolean("error")) {
	            			lastItemId = result.getInt("itemId");
	            			
	            			if (result.has("items")) {
		            			final JSONArray itemArray = result.getJSONArray("items");
		            			itemCount = itemArray.length();
		            			
		            			if (itemCount > 0) {
			                    	for (int i = 0; i < itemArray.length(); i++) {
			                    		final JSONObject item = (JSONObject) itemArray.get(i);
			                			
			                    		FanItem fanItem = new FanItem(item);
			                    		items.add(fanItem);
			                		}
		            			}
	            			}
	            		}
	        		} catch (final JSONException e) {
	        			e.printStackTrace();
	        		} finally {
	        			// Runs even when parsing throws, so the loading flag and spinner are reset
	        			// for every reply handled here.
	        			updateList();
	        		}
	        	}
	    	}
	    }, new Response.ErrorListener() {
	        @Override
	    	public final void onErrorResponse(final VolleyError error) {
        		if (isAdded() && getActivity() != null) {
	        		// Items and itemCount are untouched on failure. If the last page had 20 items,
	        		// hasMore stays true and scrolling can try again.
	        		updateList();
	        	}
	    	}
	    }) {
	        @Override
	        public final Map<String, String> getParams() {
	            final Map<String, String>  params = new HashMap<String, String>();
	            
	            // Credentials of the signed-in account go with each request, separate from
	            // profileId, whose fans are listed.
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
	
	public final void updateList() {
		// A full page of 20 items means more may follow
		hasMore = (itemCount == 20) ? true : false;
		
		adapter.notifyDataSetChanged();
	    
	    if (adapter.getCount() == 0) {
	    	showMessage(getString(R.string.label_empty_list).toString());
	    } else {
	    	hideMessage();
	    }
	    
		// For example, a reply of 20 items sets hasMore true and the next scroll to the end loads
		// more; a reply of 7 sets it false and paging stops.
		loadingMore = false;
    	refreshLayout.setRefreshing(false);
	}
	
	/**
	 * The message text and the splash image are always shown or hidden together.
	 */
	private void showMessage(final String message) {
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
    	splashView.setVisibility(View.VISIBLE);
	}
	
	private void hideMessage() {
		messageView.setVisibility(View.GONE);
    	splashView.setVisibility(View.GONE);
	}
}
