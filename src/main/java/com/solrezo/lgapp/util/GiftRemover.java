/*
 * Sends one fire-and-forget POST per action through the app's shared request queue. Each public
 * method names a server method and passes the item id, and reporting also passes a reason. The
 * shared send builds an ApiRequest whose form parameters carry the signed-in account's id and
 * access token. These are read when Volley asks for the parameters, so a session must exist by
 * then.
 */
package com.solrezo.lgapp.util;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrezo.lgapp.app.view.App;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Removes the user's own items on the server (a received gift, a photo, a comment) and reports
 * photos. The screens drop the item from their lists themselves; the server's answer is not
 * awaited.
 */
public class GiftRemover {
    private static final String METHODS = "https://app.example/api/v2019/method/";
    private final Activity activity;

    public GiftRemover(Activity activity) {
        this.activity = activity;
    }

    public void removeGift(long id) {
        send("gifts.remove", id, -1);
    }

    public void removePhoto(long id) {
        send("photos.remove", id, -1);
    }

    public void removeComment(long id) {
        send("comments.remove", id, -1);
    }

    public void reportPhoto(long id, int reason) {
        send("photos.report", id, reason);
    }

    /**
     * A reason of -1 means none, because only a value of zero or more adds the reason parameter;
     * reportPhoto with a negative reason therefore sends the same fields as a removal.
     */
    private void send(String method, final long itemId, final int reason) {
        ApiRequest request = new ApiRequest(METHODS + method + ".inc.php", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(App.AppHolder.get().authorizeResponse.accountId));
                params.put("accessToken", App.AppHolder.get().authorizeResponse.getAccessToken());
                params.put("itemId", Long.toString(itemId));
                if (reason >= 0) {
                    params.put("reason", Integer.toString(reason));
                }
                return params;
            }
        };
        App.applyDefaultRetryPolicy(request);
        App.AppHolder.get().addRequest(request);
    }
}
