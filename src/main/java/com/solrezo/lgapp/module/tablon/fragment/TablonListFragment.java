/*
 * Shows one category's posts in a list that loads further pages as the user scrolls, with
 * pull-to-refresh and a draggable add button that fades by scroll position. loadTablons stores the
 * category and offset in fields, shows a blocking progress dialog and queues an ApiRequest whose
 * params read those fields. The reply fills the shared tablons list in place and notifies the
 * adapter. loadingMore, hasMore and itemId link the scroll listener to the reply handler: the
 * reply decides whether more pages exist and which post id the next page starts from. A load
 * started while no page load is pending replaces the list, and a scroll-triggered load appends to
 * it.
 */
package com.solrezo.lgapp.module.tablon.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.clans.fab.FloatingActionButton;
import com.solrezo.lgapp.R;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.common.base.BaseFragment;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.core.tabs.GoneAnimationListener;
import com.solrezo.lgapp.core.tabs.VisibleAnimationListener;
import com.solrezo.lgapp.module.tablon.TablonAddNewTablonActivity;
import com.solrezo.lgapp.module.tablon.adapter.TablonItemAdapter;
import com.solrezo.lgapp.module.tablon.model.Tablon;
import com.solrezo.lgapp.util.ApiRequest;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TablonListFragment extends BaseFragment implements BooleanFlags {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list handed to the adapter in onCreate; it is only cleared and filled in place,
     * never reassigned, so the adapter keeps seeing the same list.
     */
    private ArrayList<Tablon> tablons;
    /**
     * Set only by a reply: true when the last batch held exactly 20 posts; while false, reaching
     * the bottom of the list loads nothing.
     */
    private Boolean hasMore = false;
    /**
     * Size of the last reply's "tablon" array, or 0 when the reply has an error flag or no array;
     * read in the finally block to set hasMore.
     */
    private int lastLoadedCount = 0;
    /**
     * True from a scroll-triggered load until its reply or error arrives; it blocks duplicate page
     * loads and makes the reply append instead of replacing the list.
     */
    private Boolean loadingMore = false;
    private TablonItemAdapter adapter;
    /**
     * Category of the current list, reused by pull-to-refresh and by paging.
     */
    private int categoryId = 0;
    /**
     * Paging cursor: first the offset passed to loadTablons, then after each reply the id of the
     * last post in the list; sent to the server as "itemId".
     */
    private int itemId = 0;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EmojiManager.install(new EmojiOneProvider());
        this.tablons = new ArrayList<>();
        this.adapter = new TablonItemAdapter(getActivity(), this.tablons);
        // Built here because it needs the activity; loadTablons builds it again if it is still
        // null.
        initProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tablon_tab_fragment, container, false);
        fab = (FloatingActionButton) view.findViewById(R.id.fabButtonAddTablon);
        // The button starts hidden; the scroll listener fades it in only when the list comes to
        // rest at its top.
        fab.setVisibility(View.GONE);
        // Lets the button be dragged while short presses still reach the click listener below.
        FabTouchListener touchlistener = new FabTouchListener(this);
        fab.setOnTouchListener(touchlistener);
        FloatingActionButton fabButton = fab;
        /**
         * Set fab initial opacity, animation time, and interpolator
         */
        Animation inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setInterpolator(new DecelerateInterpolator());
        inAnimation.setDuration(300);
        inAnimation.setAnimationListener(new VisibleAnimationListener(fabButton));

        Animation outAnimation = new AlphaAnimation(1f, 0f);
        outAnimation.setInterpolator(new AccelerateInterpolator());
        outAnimation.setDuration(300);
        outAnimation.setAnimationListener(new GoneAnimationListener(fabButton));

        /**
         * Creates an entering and exiting animation set
         */
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(inAnimation);
        animationSet.addAnimation(outAnimation);
        // The set is attached only to hold both fades; the scroll listener starts them by index, 0
        // for fade-in and 1 for fade-out, so the add order above must stay.
        fab.setAnimation(animationSet);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addNew = new Intent(TablonListFragment.this.getActivity(), TablonAddNewTablonActivity.class);
                TablonListFragment.this.startActivity(addNew);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutContainer);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Without a network no reply would ever stop the spinner, so it is stopped
                        // at once.
                        if(App.AppHolder.get().isNetworkConnected()){

                            // Offset 0 restarts from the first page; loadingMore is false here
                            // unless a page load is pending, so the reply replaces the list.
                            TablonListFragment.this.loadTablons(categoryId, 0);

                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
        );
        ListView listView = (ListView) view.findViewById(R.id.listView);

        listView.setAdapter(this.adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state counts, so the button fades once when scrolling stops rather
                // than on every frame.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    boolean scrollUp = true;
                    // Below API 14 the code works out whether content lies above from the first
                    // child's position and the padding; otherwise canScrollVertically(-1) answers
                    // it.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        if (view instanceof AbsListView) {
                            final AbsListView listView = (AbsListView) view;
                            scrollUp = listView.getChildCount() > 0
                                    && (listView.getFirstVisiblePosition() > 0 || listView
                                    .getChildAt(0).getTop() < listView.getPaddingTop());
                        } else {
                            scrollUp = view.getScrollY() > 0;
                        }
                    } else {
                        scrollUp = ViewCompat.canScrollVertically(view, -1);
                    }
                    // Away from the top, only a visible button is faded out, so a hidden one is
                    // not faded again; at the top it fades in.
                    if(scrollUp){
                        if(fab.getVisibility()==View.VISIBLE){
                            fab.startAnimation(animationSet.getAnimations().get(1));
                        }
                    } else {
                        fab.startAnimation(animationSet.getAnimations().get(0));
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last item is on screen, e.g. first 15 plus 5 visible equals a
                // total of 20; loadingMore stops repeats while a page is in flight and hasMore
                // stops after a short page.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && !TablonListFragment.this.loadingMore && TablonListFragment.this.hasMore) {
                    // No page load while a refresh runs or the device is offline; the check runs
                    // again on the next scroll callback.
                    if (swipeRefreshLayout.isRefreshing() || !App.AppHolder.get().isNetworkConnected()) {

                    } else {
                        TablonListFragment.this.loadingMore = true;
                        // itemId holds the id of the last post from the previous reply, so the
                        // request carries it as the offset.
                        TablonListFragment.this.loadTablons(categoryId, TablonListFragment.this.itemId);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void initViews() {

    }

    /**
     * Starts a load for a category from an offset: 0 for the first page, or a post id taken from
     * an earlier reply. Both values go into fields before the request is built because getParams
     * reads the fields, so it sends whatever the latest call stored. The dialog stays up until the
     * reply or error dismisses it.
     */
    public void loadTablons(int filterCategoryId, int offsetItemId){
        if(progressDialog == null){
            initProgressDialog();
        }
        // A page load that starts while the dialog is already up does not show it a second time.
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }

        itemId = offsetItemId;
        categoryId = filterCategoryId;
        ApiRequest request = new ApiRequest("https://app.service.example/api/v2019/method/tablon.getByCategory.inc.php",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{

                            // When we receive a new list of posts and we aren't appending this data reset the list
                            lastLoadedCount = 0;
                            // A refresh or tab load replaces the list and a scroll load appends;
                            // the list is cleared even when the reply then reports an error, which
                            // leaves it empty.
                            if(!loadingMore) {
                                tablons.clear();
                            }

                            // getBoolean throws if "error" is absent, which skips straight to
                            // finally with lastLoadedCount still 0.
                            if (!response.getBoolean("error")) {
                                if(response.has("tablon")) {
                                    JSONArray data = response.getJSONArray("tablon");
                                    JSONObject item;
                                    // Counted before parsing, so hasMore follows the array length
                                    // even if an item fails partway.
                                    lastLoadedCount = data.length();
                                    for(int i = 0; i < data.length(); i++) {
                                        item = (JSONObject) data.get(i);
                                        Tablon tablon = new Tablon(item);
                                        tablons.add(tablon);
                                    }

                                }
                            }
                        } catch (JSONException e) {
                        } finally {
                            // The finally block runs for a good reply, an error flag and a parse
                            // failure alike, so paging state, dialog and spinner are reset in each
                            // case.
                            dismissProgressDialog();

                            // More pages may follow if the last batch was a full page.
                            hasMore = (lastLoadedCount == 20);

                            // Refresh the posts adapter
                            adapter.notifyDataSetChanged();

                            // Clear anything in the loading more flag
                            loadingMore = false;

                            // Disable the visible swipe refresh loader
                            swipeRefreshLayout.setRefreshing(false);
                            dismissProgressDialog();

                            // Example: a first page of 20 posts ending with id 57 sets itemId to
                            // 57 and hasMore to true; scrolling to the bottom then requests itemId
                            // 57, and a reply of 8 posts sets hasMore to false. An empty list
                            // leaves itemId at the offset passed in.
                            if(tablons.size() > 0){
                                Tablon lastTablon = tablons.get((tablons.size() - 1));
                                itemId = lastTablon.getTablonId();
                            }
                        }
                    }

                    },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error leaves hasMore, itemId and the list unchanged, so the next
                        // scroll to the bottom asks for the same offset again.
                        dismissProgressDialog();
                        // loadingMore is cleared as on a reply, so paging can start again and the
                        // next refresh replaces the list.
                        loadingMore = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        ) {
            @Override
            public Map< String, String > getParams() {
                Map< String, String > params = new HashMap<>();
                // Credentials are read from the app-wide authorize response when the params are
                // built.
                params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
                params.put("idCategory", String.valueOf(categoryId));
                params.put("itemId", String.valueOf(itemId));
                return params;
            }
        };
        App.applyDefaultRetryPolicy(request);
        App.AppHolder.get().addRequest(request);
    }

    /**
     * Package-visible; both the scroll listener and FabTouchListener act on this button.
     */
    FloatingActionButton fab;
    /**
     * Tells a drag from a tap by the time between down and up. DOWN and MOVE return false so the
     * button's own touch handling still sees them and can turn a short press into a click.
     */
    public final class FabTouchListener implements View.OnTouchListener {
        public TablonListFragment fragment;
        private long pressTime;
        float dX;
        float dY;

        public FabTouchListener(TablonListFragment fragment){
            this.fragment = fragment;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Offset between the button's position and the finger's screen position, kept
                    // so the button follows the finger without jumping under it.
                    dX = view.getX() - event.getRawX();
                    dY = view.getY() - event.getRawY();
                    pressTime = Calendar.getInstance().getTimeInMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Zero duration moves the button to the new position at once.
                    view.animate()
                            .x(event.getRawX() + dX)
                            .y(event.getRawY() + dY)
                            .setDuration(0)
                            .start();
                    break;
                case MotionEvent.ACTION_UP:
                    long pressTimeDiff = Calendar.getInstance().getTimeInMillis() - pressTime;
                    // Presses shorter than 200 ms return false so the view handles ACTION_UP
                    // itself and fires the click listener; e.g. a 150 ms tap opens the add screen,
                    // while a 600 ms drag only moves the button.
                    if (pressTimeDiff < 200) {
                        return false;
                    }
                    // A longer press consumes ACTION_UP, so the view never sees it; its pressed
                    // look is cleared here by hand.
                    fab.clearFocus();
                    fab.setPressed(false);
                    fab.refreshDrawableState();
                    fab.invalidate();
                    return true;
                default:
                    return false;
            }
            return false;
        }
    }

    /**
     * Not cancelable, so the user cannot dismiss it while a load is in flight.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.setCancelable(false);
    }

    /**
     * Guarded because both the reply and the error paths call this, and the dialog may already be
     * gone.
     */
    protected void dismissProgressDialog() {
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

}
