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

import androidx.appcompat.app.d;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.j;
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

/**
 * Dialog listing who liked a post, loaded in pages from the API with pull-to-refresh and load-more
 * on scroll.
 */
public final class PostLikersDialogFragment extends androidx.fragment.app.c implements SwipeRefreshLayout.b, BooleanFlags {
    long itemId = 0L;
    long likeId = 0L;
    ListView listView;
    TextView messageView;
    ImageView splashView;
    SwipeRefreshLayout refreshLayout;
    private int likersCount = 0;
    private Boolean loadingMore = false, hasMoreLikers = false, loaded = false;
    private ArrayList<TablonUser> likers;
    private TablonLikerItemAdapter likersAdapter;

    public static PostLikersDialogFragment newInstance(Bundle bundle) {
        PostLikersDialogFragment fragment = new PostLikersDialogFragment();
        // The bundle must not be null, since e reads keys from it straight away.
        fragment.e(bundle);
        return fragment;
    }

    @Override
    public final void e(Bundle bundle) {
        super.e(bundle);
        // Without "idTablon" the item id stays 0 and is still sent in the request.
        if (bundle.containsKey("idTablon")) {
            this.itemId = bundle.getInt("idTablon");
        }
    }

    @Override
    public final Dialog c() {
        // Each dialog creation starts with an empty list and resets the paging cursor to 0, so the
        // first request fetches from the start.
        this.likers = new ArrayList<>();
        this.likersAdapter = new TablonLikerItemAdapter(o(), this.likers);
        this.loaded = false;
        this.likeId = 0L;

        View view = o().getLayoutInflater().inflate(R.layout.tablon_show_likers_dialog, null);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.container_items);
        this.refreshLayout.setOnRefreshListener(this);
        this.messageView = (TextView) view.findViewById(R.id.message);
        this.splashView = (ImageView) view.findViewById(R.id.splash);
        this.listView = (ListView) view.findViewById(R.id.listView);
        this.listView.setAdapter(this.likersAdapter);

        if (this.likersAdapter.getCount() == 0) {
            showMessage(a(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast matches the TablonUser entries the adapter is built from.
                TablonUser item = (TablonUser) parent.getItemAtPosition(position);
                Intent intent = new Intent(PostLikersDialogFragment.this.o(), ProfileActivity.class);
                intent.putExtra("profileId", item.id);
                PostLikersDialogFragment.this.a(intent);
            }
        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page only when the last row is visible, no load is running, the
                // previous page was full, no refresh is showing and the device is online;
                // loadingMore blocks repeated calls while scrolling.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !PostLikersDialogFragment.this.loadingMore && PostLikersDialogFragment.this.hasMoreLikers && !PostLikersDialogFragment.this.refreshLayout.b && App.AppHolder.get().isNetworkConnected()) {
                    PostLikersDialogFragment.this.loadingMore = true;
                    PostLikersDialogFragment.this.loadLikers();
                }
            }
        });

        // loaded is set to false just above, so this first load always runs.
        if (!this.loaded) {
            showMessage(a(R.string.msg_loading_2).toString());
            loadLikers();
        }

        d.a_2 builder = new d.a_2(o());
        builder.a("Le gustó a...");
        builder.a(view);
        builder.a(R.drawable.ic_tablon_favorited);
        builder.a("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.d dialog = builder.b();
        return dialog;
    }

    private void loadLikers() {
        this.refreshLayout.setRefreshing(true);
        j.b listTABLON_LIKERS_RESPONSE = new j.b() {
            @Override
            public final void a(Object response) {
                JSONObject jSONObject = (JSONObject) response;
                // Drops the response if the fragment is no longer added or has no activity, so no
                // views are touched after detach.
                if (!PostLikersDialogFragment.this.s() || PostLikersDialogFragment.this.o() == null) {
                    return;
                }
                // A plain load or refresh replaces the list; only a load-more keeps the rows
                // already shown.
                if (!PostLikersDialogFragment.this.loadingMore) {
                    PostLikersDialogFragment.this.likers.clear();
                }
                try {
                    PostLikersDialogFragment.this.likersCount = 0;
                    if (!jSONObject.getBoolean("error")) {
                        // The server's likeId becomes the cursor for the next page request.
                        PostLikersDialogFragment.this.likeId = (long) jSONObject.getInt("likeId");
                        if (jSONObject.has("likers")) {
                            JSONArray jSONArray = jSONObject.getJSONArray("likers");
                            PostLikersDialogFragment.this.likersCount = jSONArray.length();
                            if (PostLikersDialogFragment.this.likersCount > 0) {
                                for (int i = 0; i < jSONArray.length(); i++) {
                                    JSONObject jSONItem = (JSONObject) jSONArray.get(i);
                                    TablonUser item = new TablonUser(jSONItem);
                                    PostLikersDialogFragment.this.likers.add(item);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.getMessage();
                } finally {
                    // A full page of exactly 20 means more may follow; 19 or fewer ends paging.
                    PostLikersDialogFragment.this.hasMoreLikers = Boolean.valueOf(PostLikersDialogFragment.this.likersCount == 20);
                    PostLikersDialogFragment.this.likersAdapter.notifyDataSetChanged();
                    if (PostLikersDialogFragment.this.likersAdapter.getCount() == 0) {
                        PostLikersDialogFragment.this.showMessage(PostLikersDialogFragment.this.a(R.string.label_empty_list).toString());
                    } else {
                        PostLikersDialogFragment.this.hideMessage();
                    }
                    // Cleared last so a new load-more cannot start until this page has been
                    // applied.
                    PostLikersDialogFragment.this.loadingMore = false;
                    PostLikersDialogFragment.this.refreshLayout.setRefreshing(false);
                }
            }
        };

        j.a_2 listTABLON_LIKERS_ERROR = new j.a_2() {
            @Override
            public final void a(VolleyError volleyError) {
                if (!PostLikersDialogFragment.this.s() || PostLikersDialogFragment.this.o() == null) {
                    return;
                }
                // On error likersCount still holds the last page's size, so paging may stay
                // enabled after a failed load-more.
                PostLikersDialogFragment.this.hasMoreLikers = Boolean.valueOf(PostLikersDialogFragment.this.likersCount == 20);
                PostLikersDialogFragment.this.likersAdapter.notifyDataSetChanged();
                if (PostLikersDialogFragment.this.likersAdapter.getCount() == 0) {
                    PostLikersDialogFragment.this.showMessage(PostLikersDialogFragment.this.a(R.string.label_empty_list).toString());
                } else {
                    PostLikersDialogFragment.this.hideMessage();
                }
                PostLikersDialogFragment.this.loadingMore = false;
                PostLikersDialogFragment.this.refreshLayout.setRefreshing(false);
            }
        };

        ApiRequest jsObjRequest = new ApiRequest("https://social.example/api/v2019/method/tablon.getLikers.inc.php", listTABLON_LIKERS_RESPONSE, listTABLON_LIKERS_ERROR) {

            @Override
            public final Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
                params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
                // likeId is sent as the paging cursor under "tablonId"; itemId is the post being
                // asked about.
                params.put("tablonId", Long.toString(PostLikersDialogFragment.this.likeId));
                params.put("itemId", Long.toString(PostLikersDialogFragment.this.itemId));
                params.put("language", "en");
                return params;
            }
        };

        App.AppHolder.get();
        App.AppHolder.get().addRequest(jsObjRequest);
        App.AppHolder.get().addRequest((Request) jsObjRequest);
    }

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
    public final void a() {
        if (App.AppHolder.get().isNetworkConnected()) {
            this.likeId = 0L;
            loadLikers();
            return;
        }
        this.refreshLayout.setRefreshing(false);
    }
}
