/*
 * Shows a grid of nearby people fetched page by page from a server, using the latitude and
 * longitude stored on the signed-in account, with the list shown only once a location permission
 * is granted and a location exists. updateViewState picks one of three panels: permission request,
 * location spotlight, or the swipe-refresh list. loadNearbyPeople sends the paging cursor and
 * search distance, and onPeopleLoaded applies the result. Refresh, a distance change and a
 * permission grant reset the cursor and replace the list, while scrolling to the end appends the
 * next page. The list, cursor and flags survive recreation through the saved-state bundle.
 */
package com.solrezo.lgapp;

import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity;
import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.solrezo.lgapp.adapter.NearbyAdapter;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.common.base.BaseFragment;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.dialog.NearbyDistanceDialog;
import com.solrezo.lgapp.model.FanItem;
import com.solrezo.lgapp.util.ApiRequest;
import com.solrezo.lgapp.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PeopleNearbyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BooleanFlags {

  /**
   * Variables
   */

  private ArrayList<FanItem> items;
  /**
   * Wraps the same list instance as items, so any clear or add on items shows up after
   * notifyDataSetChanged.
   */
  private NearbyAdapter adapter;

  /**
   * Layout Items
   */

  RecyclerView recyclerView;

  TextView messageView;

  ImageView splashView;

  Menu optionsMenu;

  SwipeRefreshLayout swipeRefresh;

  LinearLayout spotlightLayout;

  LinearLayout permissionLayout;

  TextView locationLink;

  Button grantPermissionButton;

  /**
   * Global Variables
   */

  private int lastItemId = 0;

  /**
   * Number of entries in the last parsed page. onPeopleLoaded compares it with 20 to decide
   * whether another page may exist.
   */
  private int fetchedCount = 0;

  /**
   * True while a scroll-triggered page is in flight. It makes the response append to items instead
   * of replacing them, and blocks further scroll loads until onPeopleLoaded clears it.
   */
  private Boolean loadingMore = false;

  private Boolean hasMore = false;

  /**
   * Set only from a saved bundle (always saved as true), so a recreated fragment keeps its
   * restored list instead of loading again in onCreateView.
   */
  private Boolean restored = false;

  private Boolean spotlightShown = true;

  /**
   * Radius sent as the "distance" parameter. It takes one of the values set in setDistanceOption
   * and starts at 50.
   */
  private int searchDistance = 50;

  /**
   * Scroll state
   */

  int visibleCount = 0;

  /**
   * Refreshed only while scrolling down, as input to the end-of-list check.
   */
  int firstVisible = 0;

  int totalCount = 0;

  /**
   * Lifecycle
   */

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Bundle keys here must match those written in onSaveInstanceState. The fresh path leaves
    // hasMore false until the first page arrives.
    if (savedInstanceState != null) {

      items = savedInstanceState.getParcelableArrayList("State Adapter Data");
      adapter = new NearbyAdapter(getActivity(), items);

      hasMore = savedInstanceState.getBoolean("viewMore");
      restored = savedInstanceState.getBoolean("restore");
      spotlightShown = savedInstanceState.getBoolean("spotlight");
      lastItemId = savedInstanceState.getInt("itemId");
      searchDistance = savedInstanceState.getInt("distance");
    } else {
      items = new ArrayList<FanItem>();
      adapter = new NearbyAdapter(getActivity(), items);
      restored = false;
      spotlightShown = true;
      lastItemId = 0;
      searchDistance = 50;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_people_nearby, container, false);

    swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.container_items);
    swipeRefresh.setOnRefreshListener(this);

    messageView = (TextView) rootView.findViewById(R.id.message);

    splashView = (ImageView) rootView.findViewById(R.id.splash);

    spotlightLayout = (LinearLayout) rootView.findViewById(R.id.spotlight);

    locationLink = (TextView) rootView.findViewById(R.id.openLocationSettings);

    permissionLayout = (LinearLayout) rootView.findViewById(R.id.permission_spotlight);

    grantPermissionButton = (Button) rootView.findViewById(R.id.grantPermissionBtn);

    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

    // A GridLayoutManager is a LinearLayoutManager, so the scroll listener can call
    // findFirstVisibleItemPosition on it. changeLayout later casts it back to GridLayoutManager.
    LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), DeviceUtils.getGridSpanCount(getActivity()));

    recyclerView.setLayoutManager(layoutManager);

    recyclerView.setHasFixedSize(true);

    recyclerView.setItemAnimator(new DefaultItemAnimator());

    recyclerView.setAdapter(adapter);

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0) {
          // Scrolling up
        } else {
          // Scrolling down

          firstVisible = layoutManager.findFirstVisibleItemPosition();

          totalCount = layoutManager.getItemCount();

          visibleCount = layoutManager.getChildCount();

          if (!loadingMore) {
            // End-of-list test. For example, first visible 14 plus 6 visible children reaches a
            // total of 20, so the next page is requested with the current lastItemId.
            if ((firstVisible + visibleCount) >= totalCount) {
              // The refresh check keeps a page load from starting while a refresh is replacing the
              // list.
              if (hasMore && !swipeRefresh.isRefreshing()) {
                loadingMore = true;
                loadNearbyPeople();
              }
            }
          }
        }
      }
    });

    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
      @Override
      public void onItemClick(int position) {
        // The position comes from getChildAdapterPosition. That value can be
        // RecyclerView.NO_POSITION while the layout is changing, and then no item is opened.
        if (position == RecyclerView.NO_POSITION) return;
        // Indexes items directly, which works because the adapter is built on this same list.
        FanItem curValues = items.get(position);
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("profileId", curValues.id);
        startActivity(intent);
      }
    }));

    // A restored list with entries shows at once; an empty one shows the empty-list message until
    // a load finishes.
    if (adapter.getItemCount() == 0) {
      showMessage(getString(R.string.label_empty_list).toString());
    } else {
      hideMessage();
    }

    locationLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent settingsIntent = new Intent(getActivity(), LocationActivity.class);
        // Request code 101 is handled in onActivityResult, which acts only on RESULT_OK.
        startActivityForResult(settingsIntent, 101);
      }
    });

    grantPermissionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Check whether the permission is already granted or not.
        int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheckCoarse = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

        // Asks only when neither fine nor coarse access is held. Either one is enough for the rest
        // of the fragment. Request code 3 is matched in onRequestPermissionsResult.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED && permissionCheckCoarse != PackageManager.PERMISSION_GRANTED) {
          if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 3);
          } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 3);
          }
        }
      }
    });

    updateViewState();

    if (!restored) {
      // lat and lng are strings parsed as doubles. Both equal to 0.0 counts as no stored location,
      // and then nothing is loaded here.
      if (Double.valueOf(App.AppHolder.get().authorizeResponse.account.get(0).lat) != 0.0 && Double.valueOf(App.AppHolder.get().authorizeResponse.account.get(0).lng) != 0.0) {
        // Check whether the permission is already granted or not.
        int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheckCoarse = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

        // The loading message is shown first so the empty-list text is not visible while the first
        // page is requested.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED || permissionCheckCoarse == PackageManager.PERMISSION_GRANTED) {
          showMessage(getString(R.string.msg_loading_2).toString());
          loadNearbyPeople();
        } else {
          updateViewState();
        }
      }
    }

    return rootView;
  }

  /**
   * Helper Methods to manage View state
   */

  private void updateViewState() {
    int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
    int permissionCheckCoarse = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
    // The list is shown only with a permission and a non-zero location. With a permission but no
    // location, the spotlight that leads to location settings is shown instead.
    if (permissionCheck == PackageManager.PERMISSION_GRANTED || permissionCheckCoarse == PackageManager.PERMISSION_GRANTED) {
      hidePermissionLayout();
      if (Double.valueOf(App.AppHolder.get().authorizeResponse.account.get(0).lat) != 0.0 && Double.valueOf(App.AppHolder.get().authorizeResponse.account.get(0).lng) != 0.0) {
        hidePermissionLayout();
        hideSpotlight();
        showList();
      } else {
        showSpotlight();
        hideList();
        hideMessage();
      }
    } else {
      // Should we show an explanation?
      if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
        showPermissionLayout();
        hideSpotlight();
        hideList();
        hideMessage();
      } else {
        showPermissionLayout();
        hideSpotlight();
        hideList();
        hideMessage();
      }
    }

    // Asks the activity to rebuild its options menu, which runs onCreateOptionsMenu again.
    getActivity().invalidateOptionsMenu();

  }

  private void showList() {
    swipeRefresh.setVisibility(View.VISIBLE);
  }

  private void hideList() {
    swipeRefresh.setVisibility(View.GONE);
  }

  private void showPermissionLayout() {
    permissionLayout.setVisibility(View.VISIBLE);
  }

  private void showSpotlight() {
    spotlightLayout.setVisibility(View.VISIBLE);
  }

  private void hidePermissionLayout() {
    permissionLayout.setVisibility(View.GONE);
  }

  private void hideSpotlight() {
    spotlightLayout.setVisibility(View.GONE);
  }

  /**
   * Resets the cursor so the reload replaces the list from its first page. It does nothing when no
   * location is stored.
   */
  private void reloadIfLocated() {
    if (Double.valueOf(App.AppHolder.get().authorizeResponse.account.get(0).lat) != 0.0 && Double.valueOf(App.AppHolder.get().authorizeResponse.account.get(0).lng) != 0.0) {
      showMessage(getString(R.string.msg_loading_2).toString());
      lastItemId = 0;
      loadNearbyPeople();
    }
  }

  @Override
  public void initViews() {
  }

  @Override
  public void onResume() {
    super.onResume();

    // Re-checked on every resume because permission can be granted or revoked in system settings
    // while the fragment is in the background.
    updateViewState();
  }

  @Override
  public void onRefresh() {
    // When offline, only the spinner is stopped and the current list stays as it was.
    if (App.AppHolder.get().isNetworkConnected()) {
      lastItemId = 0;
      loadNearbyPeople();
    } else {
      swipeRefresh.setRefreshing(false);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request code 101 is the LocationActivity result and 10001 is the app settings screen, which
    // returns no result code of its own. Both re-check permission and reload if a location now
    // exists.
    if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
      updateViewState();
      reloadIfLocated();
    } else {
      if (requestCode == 10001) {
        updateViewState();
        reloadIfLocated();
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 3: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Permission is granted.
          updateViewState();
          reloadIfLocated();
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
          // We check to see if we can show a request permission rationale
          if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) || !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar.make(getView(), getString(R.string.label_no_location_permission), Snackbar.LENGTH_LONG).setAction(getString(R.string.action_settings), new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(settingsIntent, 10001);

                Toast.makeText(getActivity(), getString(R.string.label_grant_location_permission), Toast.LENGTH_SHORT).show();
              }
            }).show();
          }
        }
        return;
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putBoolean("viewMore", hasMore);
    // Always true, so after recreation onCreateView skips the automatic first load and keeps the
    // saved items.
    outState.putBoolean("restore", true);
    outState.putBoolean("spotlight", spotlightShown);
    outState.putInt("itemId", lastItemId);
    outState.putInt("distance", searchDistance);
    // The saved list is read back in onCreate under the same key and wraps a new adapter.
    outState.putParcelableArrayList("State Adapter Data", items);
  }

  /**
   * Helper Methods
   */

  public void setDistanceOption(int position) {
    // Maps a choice index to a radius: 0 gives 50, 1 gives 100, 2 gives 250, 3 gives 500, 4 gives
    // 1000, and any other index falls back to 50. Every branch resets the cursor so the new radius
    // replaces the list.
    switch (position) {
      case 0:
        searchDistance = 50;
        lastItemId = 0;
        loadNearbyPeople();
        break;
      case 1:
        searchDistance = 100;
        lastItemId = 0;
        loadNearbyPeople();
        break;
      case 2:
        searchDistance = 250;
        lastItemId = 0;
        loadNearbyPeople();
        break;
      case 3:
        searchDistance = 500;
        lastItemId = 0;
        loadNearbyPeople();
        break;
      case 4:
        searchDistance = 1000;
        lastItemId = 0;
        loadNearbyPeople();
        break;
      default:
        searchDistance = 50;
        lastItemId = 0;
        loadNearbyPeople();
        break;
    }
  }

  /**
   * Lays the grid out as LayoutDialog picked (see LayoutFragment).
   */
  public void changeLayout(int index, int itemBackground, int lines, int columns) {
    // Adapter settings change before the span count so the single notifyDataSetChanged rebinds
    // every cell with the new background, line count and column count.
    adapter.setItemBackground(itemBackground);
    adapter.setLines(lines);
    // recyclerView is null until onCreateView has run; the adapter settings still apply when the
    // grid is later built.
    if (recyclerView != null) {
      ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(columns);
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Load people nearby
   */

  public void loadNearbyPeople() {
    // Without a stored location no request is sent and the spinner is never started.
    if (Double.valueOf(App.AppHolder.get().authorizeResponse.account.get(0).lat) != 0.0 && Double.valueOf(App.AppHolder.get().authorizeResponse.account.get(0).lng) != 0.0) {
      swipeRefresh.setRefreshing(true);

      // The request is queued asynchronously; both callbacks end in onPeopleLoaded, which clears
      // the spinner and the loadingMore flag.
      ApiRequest modelsRequest = new ApiRequest("https://app.example/api/v2019/method/profile.getPeopleNearby.inc.php", new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

          // Callbacks can arrive after the fragment is detached, when getString and the views are
          // no longer usable, so the result is dropped.
          if (!isAdded() || getActivity() == null) {
            return;
          }

          // A refresh or first load replaces the list; a scroll-triggered page is appended after
          // the existing entries.
          if (!loadingMore) {
            items.clear();
          }

          try {
            // Reset before parsing so a server error or malformed JSON leaves a page count of
            // zero, which turns paging off.
            fetchedCount = 0;

            if (!response.getBoolean("error")) {
              // The server returns the cursor for the next request. It is stored even when the
              // page has no items.
              lastItemId = response.getInt("itemId");

              if (response.has("items")) {
                JSONArray locationsArray = response.getJSONArray("items");

                fetchedCount = locationsArray.length();

                if (fetchedCount > 0) {
                  for (int i = 0; i < locationsArray.length(); i++) {
                    JSONObject curResultSet = (JSONObject) locationsArray.get(i);
                    FanItem fanPerson = new FanItem(curResultSet);
                    items.add(fanPerson);
                  }
                }
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          } finally {
            // Runs on success, on server error and on parse failure alike, so the UI never stays
            // in the loading state after a response.
            onPeopleLoaded();
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // The error callback follows the same rule. When still attached, a failed page load
          // keeps the fetchedCount left by the last parse, so paging can retry from its cursor; a
          // failed refresh or first load has reset that cursor and turns paging off.
          if (!isAdded() || getActivity() == null) {
            return;
          }

          if (!loadingMore) {
            fetchedCount = 0;
          }

          onPeopleLoaded();
        }
      }) {
        @Override
        public Map<String, String> getParams() {
          // Built when the request is sent, so it carries the searchDistance and lastItemId
          // current at that moment.
          Map<String, String> params = new HashMap<String, String>();
          params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
          params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
          params.put("distance", Integer.toString(searchDistance));
          params.put("lat", App.AppHolder.get().authorizeResponse.account.get(0).lat);
          params.put("lng", App.AppHolder.get().authorizeResponse.account.get(0).lng);
          // Zero asks for the first page; any other value continues from the cursor the previous
          // response returned.
          params.put("itemId", Long.toString(lastItemId));

          return params;
        }
      };

      App.applyDefaultRetryPolicy(modelsRequest);

      App.AppHolder.get().addRequest(modelsRequest);
    }
  }

  public void onPeopleLoaded() {
    // A page of exactly 20 means more may follow. For example, 20 entries enable scroll loading
    // and 13 disable it. A later page that happens to be empty then turns paging off.
    hasMore = (fetchedCount == 20);

    adapter.notifyDataSetChanged();

    if (adapter.getItemCount() == 0) {
      showMessage(getString(R.string.label_empty_list).toString());
    } else {
      hideMessage();
    }

    // Cleared after the data change so the scroll listener can request the next page again.
    loadingMore = false;

    swipeRefresh.setRefreshing(false);
  }

  private void showMessage(String message) {
    // The splash image always appears and disappears together with the message text.
    messageView.setText(message);
    messageView.setVisibility(View.VISIBLE);
    splashView.setVisibility(View.VISIBLE);
  }

  private void hideMessage() {
    messageView.setVisibility(View.GONE);
    splashView.setVisibility(View.GONE);
  }

  /**
   * Options Menu
   */

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // Removes items already in the menu so that only the entries from menu_nearby remain after
    // each rebuild.
    menu.clear();

    inflater.inflate(R.menu.menu_nearby, menu);

    // Save a reference to the options menu
    optionsMenu = menu;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_nearby_settings: {
        // Uses the platform fragment manager, not the androidx one. The dialog receives the
        // current radius under the "distance" argument.
        FragmentManager fm = getActivity().getFragmentManager();
        NearbyDistanceDialog distanceDialog = new NearbyDistanceDialog();
        Bundle args = new Bundle();
        args.putInt("distance", searchDistance);
        distanceDialog.setArguments(args);
        distanceDialog.show(fm, "alert_dialog_nearby_settings");

        return true;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Detach Fragment from Activity
   */

  @Override
  public void onDetach() {
    super.onDetach();
  }

  /**
   * Recycler view on tap listener which passes click events from an RV
   * to a callback
   */

  static final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    /**
     * Returns true only for a single tap, which is how onInterceptTouchEvent tells a tap from a
     * scroll or a long press.
     */
    private GestureDetector gestureDetector;
    OnItemClickListener listener;

    public interface OnItemClickListener {
      public void onItemClick(int position);
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
      this.listener = listener;
      gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
          return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
          View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
          if (childView != null && RecyclerItemClickListener.this.listener != null) {
            // Long presses are not forwarded to the listener
            recyclerView.getChildAdapterPosition(childView);
          }
        }
      });
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
      View childView = view.findChildViewUnder(e.getX(), e.getY());
      // The child view is found before the detector runs. A tap over empty space between cells
      // therefore calls no listener, though the detector still sees the event.
      if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
        listener.onItemClick(view.getChildAdapterPosition(childView));
      }
      // Always false, so the RecyclerView and its children keep every touch event and scrolling
      // continues to work.
      return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
  }

}
