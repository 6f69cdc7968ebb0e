package com.solrezo.lgapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase the store reported, read from its purchase data: the product bought and the store's
 * token for it.
 */
public final class Purchase {
    public final String sku;
    public final String token;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        // getString throws when a key is missing, so a Purchase always has both fields.
        token = o.getString("purchaseToken");
    }
}
