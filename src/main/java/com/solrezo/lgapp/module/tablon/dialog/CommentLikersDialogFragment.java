/*
 * Shows, in an AlertDialog, the users who liked one comment, fetched page by page from the server.
 * onCreateDialog builds the views and requests the first page, and loadLikers posts a request
 * whose listeners fill the likers list that the adapter displays. The server's likeId acts as a
 * cursor: each response stores it, the next request sends it back, and a pull-to-refresh resets it
 * to 0. The loadingMore flag decides whether a response appends (scroll paging) or clears the list
 * first (first load or refresh), and hasMoreLikers gates further paging.
 */
package com.solrezo.lgapp.module.tablon.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity;
import com.solrezo.lgapp.R;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.module.tablon.adapter.TablonLikerItemAdapter;
import com.solrezo.lgapp.module.tablon.model.TablonUser;
import com.solrezo.lgapp.util.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommentLikersDialogFragment extends androidx.fragment.app.DialogFragment implements SwipeRefreshLayout.OnRefreshListener, BooleanFlags {
    /**
     * Taken from the idComment argument and sent as itemId in every request; it stays 0 if the key
     * is absent.
     */
    long itemId = 0L;
    /**
     * Paging cursor: 0 asks for the first page, then each successful response overwrites it, and
     * the next request sends it under commentId.
     */
    long likeId = 0L;
    ListView listView;
    TextView messageView;
    ImageView splashView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Size of the last page parsed; a value of 20 means another page may exist.
     */
    private int likersCount = 0;
    /**
     * loadingMore is true only while a scroll-triggered page is in flight, so that its response
     * appends instead of replacing.
     */
    private Boolean loadingMore = false, hasMoreLikers = false, loaded = false;
    private ArrayList<TablonUser> likers;
    private TablonLikerItemAdapter likersAdapter;

    public static CommentLikersDialogFragment newInstance(Bundle bundle) {
        CommentLikersDialogFragment fragment = new CommentLikersDialogFragment();
        // The bundle must not be null, since setArguments reads keys from it straight away.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // getInt is widened to long; if the key is missing, itemId keeps its previous value.
        if (bundle.containsKey("idComment")) {
            this.itemId = bundle.getInt("idComment");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list and adapter are rebuilt each time the dialog is built, so the cursor is reset
        // along with them.
        this.likers = new ArrayList<>();
        this.likersAdapter = new TablonLikerItemAdapter(getActivity(), this.likers);
        this.loaded = false;
        this.likeId = 0L;

        View view = getActivity().getLayoutInflater().inflate(R.layout.tablon_show_likers_dialog, null);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.container_items);
        this.refreshLayout.setOnRefreshListener(this);
        this.messageView = (TextView) view.findViewById(R.id.message);
        this.splashView = (ImageView) view.findViewById(R.id.splash);
        this.listView = (ListView) view.findViewById(R.id.listView);
        this.listView.setAdapter(this.likersAdapter);

        // The list was just created, so this shows the empty label; the loading message set below
        // replaces it.
        if (this.likersAdapter.getCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TablonUser item = (TablonUser) parent.getItemAtPosition(position);
                Intent intent = new Intent(CommentLikersDialogFragment.this.getActivity(), ProfileActivity.class);
                // Opens the profile of the tapped liker, passing its userId as a long extra.
                intent.putExtra("profileId", (long) item.userId);
                CommentLikersDialogFragment.this.startActivity(intent);
            }
        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen (first 12 + visible 8 == total 20). It also
                // requires that no page or refresh is in flight, that the last page was full and
                // that the network is up, so one scroll burst sends only one request.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !CommentLikersDialogFragment.this.loadingMore && CommentLikersDialogFragment.this.hasMoreLikers && !CommentLikersDialogFragment.this.refreshLayout.isRefreshing() && App.AppHolder.get().isNetworkConnected()) {
                    CommentLikersDialogFragment.this.loadingMore = true;
                    CommentLikersDialogFragment.this.loadLikers();
                }
            }
        });

        if (!this.loaded) {
            showMessage(getText(R.string.msg_loading_2).toString());
            loadLikers();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Le gustó a...");
        builder.setView(view);
        builder.setIcon(R.drawable.ic_tablon_favorited);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    private void loadLikers() {
        // The spinner stays on until either listener turns it off, and onScroll checks
        // isRefreshing, so no second page starts in the meantime.
        this.refreshLayout.setRefreshing(true);
        Response.Listener responseListener = new Response.Listener() {
            @Override
            public final void onResponse(Object response) {
                JSONObject jSONObject = (JSONObject) response;
                // The reply can arrive after the dialog is gone, when touching views or calling
                // getText would fail, so it is dropped.
                if (!CommentLikersDialogFragment.this.isAdded() || CommentLikersDialogFragment.this.getActivity() == null) {
                    return;
                }
                // The first load and a refresh replace the list; a scroll page is appended.
                if (!CommentLikersDialogFragment.this.loadingMore) {
                    CommentLikersDialogFragment.this.likers.clear();
                }
                try {
                    // Reset first, so an error reply or malformed JSON counts as an empty page and
                    // stops paging.
                    CommentLikersDialogFragment.this.likersCount = 0;
                    if (!jSONObject.getBoolean("error")) {
                        // Stored as the cursor for the next page.
                        CommentLikersDialogFragment.this.likeId = jSONObject.getInt("likeId");
                        if (jSONObject.has("likers")) {
                            JSONArray jSONArray = jSONObject.getJSONArray("likers");
                            CommentLikersDialogFragment.this.likersCount = jSONArray.length();
                            if (CommentLikersDialogFragment.this.likersCount > 0) {
                                for (int i = 0; i < jSONArray.length(); i++) {
                                    JSONObject jSONItem = (JSONObject) jSONArray.get(i);
                                    TablonUser item = new TablonUser(jSONItem);
                                    CommentLikersDialogFragment.this.likers.add(item);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                } finally {
                    // Runs even after a JSONException, which is swallowed, and any items parsed
                    // before the bad entry stay listed. Pages hold up to 20 entries: 20 enables
                    // another scroll load, while 7 or 0 ends paging.
                    CommentLikersDialogFragment.this.hasMoreLikers = Boolean.valueOf(CommentLikersDialogFragment.this.likersCount == 20);
                    CommentLikersDialogFragment.this.likersAdapter.notifyDataSetChanged();
                    if (CommentLikersDialogFragment.this.likersAdapter.getCount() == 0) {
                        CommentLikersDialogFragment.this.showMessage(CommentLikersDialogFragment.this.getText(R.string.label_empty_list).toString());
                    } else {
                        CommentLikersDialogFragment.this.hideMessage();
                    }
                    CommentLikersDialogFragment.this.loadingMore = false;
                    CommentLikersDialogFragment.this.refreshLayout.setRefreshing(false);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                if (!CommentLikersDialogFragment.this.isAdded() || CommentLikersDialogFragment.this.getActivity() == null) {
                    return;
                }
                // likersCount still holds the last successful page size, so after a failed request
                // that followed a full page, paging stays enabled and the next scroll retries.
                CommentLikersDialogFragment.this.hasMoreLikers = Boolean.valueOf(CommentLikersDialogFragment.this.likersCount == 20);
                CommentLikersDialogFragment.this.likersAdapter.notifyDataSetChanged();
                if (CommentLikersDialogFragment.this.likersAdapter.getCount() == 0) {
                    CommentLikersDialogFragment.this.showMessage(CommentLikersDialogFragment.this.getText(R.string.label_empty_list).toString());
                } else {
                    CommentLikersDialogFragment.this.hideMessage();
                }
                CommentLikersDialogFragment.this.loadingMore = false;
                CommentLikersDialogFragment.this.refreshLayout.setRefreshing(false);
            }
        };

        ApiRequest jsObjRequest = new ApiRequest("https://social.example/api/v2019/method/tablon.getCommentLikers.inc.php", responseListener, errorListener) {

            @Override
            public final Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
                // The cursor goes out under the commentId key, while itemId carries the dialog
                // argument.
                params.put("commentId", Long.toString(CommentLikersDialogFragment.this.likeId));
                params.put("itemId", Long.toString(CommentLikersDialogFragment.this.itemId));
                params.put("language", "en");
                return params;
            }
        };

        // Queued asynchronously; the listeners above run later with the result.
        App.AppHolder.get().addRequest(jsObjRequest);
    }

    /**
     * The message and the splash image always appear and hide together.
     */
    private void showMessage(String message) {
        this.messageView.setText(message);
        this.messageView.setVisibility(View.VISIBLE);
        this.splashView.setVisibility(View.VISIBLE);
    }

    private void hideMessage() {
        this.messageView.setVisibility(View.GONE);
        this.splashView.setVisibility(View.GONE);
    }

    @Override
    public final void onRefresh() {
        // Resetting the cursor while loadingMore is false makes the response replace the whole
        // list; offline, the spinner just stops.
        if (App.AppHolder.get().isNetworkConnected()) {
            this.likeId = 0L;
            loadLikers();
            return;
        }
        this.refreshLayout.setRefreshing(false);
    }
}
