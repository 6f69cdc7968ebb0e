/*
 * Loads the signed-in account's pending friend requests into a swipe-to-refresh list and sends the
 * user's answer to each one. onCreateView builds the list over the shared items list and starts
 * the first load through onRefresh. Every server call goes through send, which posts accountId,
 * accessToken and a profileId, and drops the reply if the fragment is no longer added. Each reply
 * ends in showItems, which redraws the rows, shows the empty message when nothing is left and
 * stops the spinner. acceptRequest and rejectRequest take a row position and remove that row only
 * after the server reports no error.
 */
package com.solrezo.lgapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrezo.lgapp.adapter.FanAdapter;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.dialog.FriendRequestDialog;
import com.solrezo.lgapp.model.FanItem;
import com.solrezo.lgapp.util.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * My notifications: the people who asked to be my friend (notifications.get). A tap on a row opens
 * FriendRequestDialog; the host activity hands the answer back to acceptRequest or rejectRequest.
 */
public final class NotificationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The adapter is given this same list object, so a change here shows only once showItems calls
     * notifyDataSetChanged.
     */
    private final ArrayList<FanItem> items = new ArrayList<FanItem>();
    private FanAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);
        messageView = (TextView) view.findViewById(R.id.message);
        adapter = new FanAdapter(getActivity(), items);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                FriendRequestDialog dialog = new FriendRequestDialog();
                Bundle args = new Bundle();
                // acceptRequest and rejectRequest later read items at this index, so it must still
                // be in range when the answer comes back.
                args.putInt("position", position);
                dialog.setArguments(args);
                dialog.show(getActivity().getFragmentManager(), "alert_dialog_friend_request");
            }
        });
        // The first load starts as soon as the view exists; refreshLayout is already assigned
        // above, which onRefresh needs because it calls setRefreshing on it.
        onRefresh();
        return view;
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        // The fragment asks about its own account here, so the profileId it sends is 0.
        send("https://app.example/api/v2019/method/notifications.get.inc.php", 0, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The list is cleared before parsing, so a reply that has error set leaves an
                // empty list and the empty message shows.
                items.clear();
                try {
                    if (!response.getBoolean("error")) {
                        // On success, the cached account's notificationsCount in the shared
                        // authorize response is set to 0.
                        App.AppHolder.get().authorizeResponse.account.get(0).notificationsCount = 0;
                        JSONArray array = response.getJSONArray("items");
                        for (int i = 0; i < array.length(); i++) {
                            items.add(new FanItem(array.getJSONObject(i)));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed entry stops the loop at that entry, but the rows added before it
                    // stay and showItems still runs.
                    e.printStackTrace();
                }
                showItems();
            }
        });
    }

    public void acceptRequest(int position) {
        answer("friends.acceptRequest", position);
    }

    public void rejectRequest(int position) {
        answer("friends.rejectRequest", position);
    }

    /**
     * Sends the answer to the request at the row; the row goes once the server has taken it.
     */
    private void answer(String method, final int position) {
        // The item is captured now and later removed by identity rather than by index, so the same
        // object goes even if rows before it have shifted.
        final FanItem item = items.get(position);
        // The profileId sent here is the requester's id from the row.
        send("https://app.example/api/v2019/method/" + method + ".inc.php", item.id, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply with no "error" key counts as a failure, so the row stays.
                if (!response.optBoolean("error", true)) {
                    items.remove(item);
                }
                showItems();
            }
        });
    }

    private void send(String url, final long profileId, final Response.Listener<JSONObject> listener) {
        ApiRequest request = new ApiRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply that arrives after the fragment has left its activity is dropped, so no
                // detached view or adapter is touched.
                if (isAdded()) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the list stays unchanged; showItems only stops the spinner
                // and updates the empty message.
                if (isAdded()) {
                    showItems();
                }
            }
        }) {
            // The values are read when Volley asks for the body, so they reflect the session at
            // that moment.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
                params.put("profileId", Long.toString(profileId));
                return params;
            }
        };
        App.applyDefaultRetryPolicy(request);
        App.AppHolder.get().addRequest(request);
    }

    private void showItems() {
        adapter.notifyDataSetChanged();
        messageView.setText(R.string.label_empty_list);
        // The message text is always set, but it is visible only when the list is empty.
        messageView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        refreshLayout.setRefreshing(false);
    }
}
