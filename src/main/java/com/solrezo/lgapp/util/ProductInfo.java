/*
 * Holds a product's listing, keeping the raw JSON and copying five fields out of it at
 * construction.
 */
package com.solrezo.lgapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public final class ProductInfo {
    String sku;
    String json;
    String productId;
    String type;
    String price;
    String title;
    String description;

    public ProductInfo(String sku, String jsonSkuDetails) throws JSONException {
        this.sku = sku;
        json = jsonSkuDetails;
        // Malformed JSON throws JSONException; optString turns absent keys into empty strings
        // instead of failing.
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    @Override
    public final String toString() {
        return "SkuDetails:" + json;
    }
}
