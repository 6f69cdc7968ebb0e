/*
 * Shows a two-column grid of gifts loaded page by page from the server and lets the user pick one
 * to send to a profile. onCreate either restores the saved list or starts an empty one, and the
 * adapter is built on that same list. onCreateView wires up the grid, the scroll listener that
 * fetches more pages and the tap listener, then calls loadGifts unless state was restored.
 * loadGifts sends the itemId cursor to the server. Its response handler clears or appends to the
 * list, and onGiftsLoaded then sets the paging flag, the message and the spinner. A tap opens
 * SendGiftActivity if the balance covers the gift's cost, and a successful result finishes the
 * host activity.
 */
package com.solrezo.lgapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrezo.lgapp.adapter.GiftGridAdapter;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.model.GiftItem;
import com.solrezo.lgapp.util.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GiftSelectFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BooleanFlags {
    RecyclerView recyclerView;
    TextView messageView;
    SwipeRefreshLayout refreshLayout;

    /**
     * Recipient of the gift, read from the host activity's intent on every creation; 0 is replaced
     * by the signed-in account's id.
     */
    private long profileId = 0;
    /**
     * Paging cursor sent as the itemId parameter; it is overwritten from each successful response
     * and set back to 0 on refresh so the server starts from the beginning.
     */
    private int itemId = 0;
    /**
     * Number of items in the latest response, reset to 0 before parsing so a failed or error
     * response leaves it at 0.
     */
    private int lastPageSize = 0;

    /**
     * Only changed in place (clear, add) and never reassigned after onCreate, because the adapter
     * was built with this same list and is only told to redraw.
     */
    private ArrayList<GiftItem> items;
    private GiftGridAdapter adapter;

    /**
     * True only while a page requested by scrolling is in flight; the response handler appends
     * when it is true and replaces the list when it is false.
     */
    private Boolean loadingMore = Boolean.FALSE;
    private Boolean hasMoreItems = Boolean.FALSE;
    /**
     * Set from the saved bundle, where it is always stored as true, so a recreated fragment keeps
     * its restored items and skips the first request.
     */
    private Boolean restoreState = Boolean.FALSE;

    private static final String STATE_ADAPTER_DATA = "State Adapter Data";

    /**
     * Scroll metrics, refreshed on each downward scroll and used only to decide whether the end of
     * the grid is on screen.
     */
    int visibleCount = 0;
    int firstVisiblePosition = 0;
    int totalCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved keys here must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            //Restore the fragment's state here
            items = savedInstanceState.getParcelableArrayList(STATE_ADAPTER_DATA);
            adapter = new GiftGridAdapter(getActivity(), items);
            hasMoreItems = savedInstanceState.getBoolean("viewMore");
            restoreState = savedInstanceState.getBoolean("restore");
            itemId = savedInstanceState.getInt("itemId");
        } else {
            items = new ArrayList<>();
            adapter = new GiftGridAdapter(getActivity(), items);
            restoreState = Boolean.FALSE;
            itemId = 0;
        }

        Intent intent = getActivity().getIntent();
        profileId = intent.getLongExtra("profileId", 0L);
        if(profileId == 0){
            // No profile given: gifts go to the signed-in account
            profileId = App.AppHolder.get().authorizeResponse.accountId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_gift, container, false);

        refreshLayout = view.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);
        messageView = view.findViewById(R.id.message);

        recyclerView = view.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager;

        layoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView.setLayoutManager(layoutManager);
        // Converts 10dp to whole pixels for the grid gaps, for example 20px on a screen with
        // density 2.0.
        int spacingInPixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, requireContext().getResources().getDisplayMetrics()));
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacingInPixels));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // check for scroll down
                if (dy > 0) {
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    totalCount = layoutManager.getItemCount();
                    visibleCount = layoutManager.getChildCount();
                    if (!loadingMore) {
                        // Triggers when the last item is visible, e.g. first visible 18, 4
                        // children on screen and 22 items in total gives 22 >= 22.
                        if ((firstVisiblePosition + visibleCount) >= totalCount) {
                            // The refresh check keeps a scroll load from racing a pull-to-refresh,
                            // whose response would clear the list.
                            if (hasMoreItems && !refreshLayout.isRefreshing()) {
                                // Set before the request so its response appends instead of
                                // clearing.
                                loadingMore = Boolean.TRUE;
                                loadGifts();
                            }
                        }
                    }
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // No gift is under the tap while the grid is being rebuilt.
                if (position == RecyclerView.NO_POSITION) return;
                GiftItem gift = items.get(position);
                // Compares the first account entry's balance with the gift's cost; too little
                // credit only shows a toast.
                if( App.AppHolder.get().authorizeResponse.account.get(0).balance >=  gift.cost ){
                    Intent intent = new Intent(getActivity(), SendGiftActivity.class);
                    intent.putExtra("giftId", gift.id);
                    intent.putExtra("giftTo", profileId);
                    intent.putExtra("giftCost", gift.cost);
                    intent.putExtra("imgUrl", gift.imgUrl);
                    // Request code 1 is the one onActivityResult checks for.
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_credits), Toast.LENGTH_SHORT).show();
                }
            }
        }));

        if (adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        // After a restore the list already holds the saved gifts, so no request is sent and the
        // empty label set above stays accurate.
        if (!restoreState) {
            showMessage(getText(R.string.msg_loading_2).toString());
            loadGifts();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("viewMore", hasMoreItems);
        // Always true, so any recreation from this bundle counts as a restore.
        savedInstanceState.putBoolean("restore", true);
        savedInstanceState.putInt("itemId", itemId);
        savedInstanceState.putParcelableArrayList(STATE_ADAPTER_DATA, items);
    }

    @Override
    public void onRefresh() {
        if (App.AppHolder.get().isNetworkConnected()) {
            // Restarting the cursor at 0 with loadingMore false makes the response replace the
            // whole list.
            itemId = 0;
            loadGifts();
        } else {
            // Without a network nothing is requested, so the spinner started by the pull gesture
            // must be stopped here.
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful send that returns data closes the host activity; a cancelled send
        // returns to the grid.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK){
            if (data != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Turns raw touches on the grid into item taps by feeding each intercepted event to a
     * GestureDetector and reporting the adapter position of the child under the finger.
     */
    static final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        RecyclerTouchListener.OnItemClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final RecyclerTouchListener.OnItemClickListener listener) {
            this.listener = listener;
            // onSingleTapUp returning true is what makes gestureDetector.onTouchEvent report a
            // tap, so the click fires when the finger lifts after a short touch.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        int position = recyclerView.getChildAdapterPosition(child);
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent event) {
            View childView = rv.findChildViewUnder(event.getX(), event.getY());
            if (childView != null && listener != null && gestureDetector.onTouchEvent(event)) {
                // The position can be RecyclerView.NO_POSITION (-1) while the layout is changing;
                // onItemClick then does nothing.
                listener.onItemClick(rv.getChildAdapterPosition(childView));
            }
            // Never claiming the gesture lets the RecyclerView keep scrolling and its children
            // keep receiving touches.
            return false;
        }

        /**
         * RecyclerView only calls this after onInterceptTouchEvent returns true, which this
         * listener does not do.
         */
        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }
    }

    public void loadGifts() {
        // The spinner doubles as a lock: the scroll listener will not start a page load while it
        // is showing.
        refreshLayout.setRefreshing(true);
        ApiRequest request = new ApiRequest("https://app.example/api/v2019/method/gifts.select.inc.php",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The response can arrive after the fragment is detached, when views and
                        // resources are no longer usable.
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }

                        // A refresh or first load replaces the list; a scroll load appends the
                        // next page to it.
                        if (!loadingMore) {
                            items.clear();
                        }

                        try {
                            lastPageSize = 0;
                            if (!response.getBoolean("error")) {
                                // The new cursor is stored before the items are parsed, so the
                                // next request continues after this page.
                                itemId = response.getInt("itemId");
                                if(response.has("items")){
                                    JSONArray itemsJsonArray = response.getJSONArray("items");
                                    lastPageSize = itemsJsonArray.length();
                                    if(lastPageSize > 0) {
                                        for (int i = 0; i < itemsJsonArray.length(); i++) {
                                            JSONObject itemObject = (JSONObject) itemsJsonArray.get(i);
                                            GiftItem giftItem = new GiftItem(itemObject);
                                            items.add(giftItem);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        } finally {
                            // Runs even on a JSON error so the spinner stops and loadingMore is
                            // reset; otherwise scroll loading would stay blocked.
                            onGiftsLoaded();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list is left as it was, but onGiftsLoaded still runs to
                // stop the spinner and clear loadingMore.
                if (isAdded() && getActivity() != null) {
                    onGiftsLoaded();
                    return;
                } else {
                    return;
                }
            }
        }) {
            // Request parameters: account credentials and the paging cursor
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Volley reads these when it builds the request body, so itemId has its value at
                // send time.
                params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
                params.put("itemId", Integer.toString(itemId));
                params.put("language", "en");

                return params;
            }
        };
        // The retry policy must be set before the request is queued.
        App.applyDefaultRetryPolicy(request);
        App.AppHolder.get().addRequest(request);
    }

    public void onGiftsLoaded() {

        // A full page of 20 items means more may follow
        hasMoreItems = lastPageSize == 20;

        adapter.notifyDataSetChanged();

        // The empty check uses the adapter's count after the redraw, i.e. the list as it stands
        // after this response.
        if (adapter.getItemCount() == 0) {
            // On an empty list the empty label is shown only while the fragment is visible;
            // otherwise the message view keeps whatever it showed before.
            if (isVisible()) {
                showMessage(getText(R.string.label_empty_list).toString());
            }
        } else {
            hideMessage();
        }

        // Cleared last, after the list is updated, so a new scroll load cannot start against a
        // list still being changed.
        loadingMore = Boolean.FALSE;
        refreshLayout.setRefreshing(false);
    }

    //Method to display the message
    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    //Method to hide the message
    private void hideMessage() {
        messageView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Adds equal gaps around the cells of the two-column grid. With spacing 20, column 0 gets left
     * 20 and right 10, and column 1 gets left 10 and right 20, so the outer edges and the middle
     * gap are all 20.
     */
    public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private boolean includeEdge;
        private int spacing;
        private int spanCount = 2;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
            includeEdge = true;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // Only the first row, positions 0 and 1, gets a top gap; every item gets a bottom
                // gap, so rows are also 20 apart.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
