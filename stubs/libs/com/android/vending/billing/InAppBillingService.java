/*
 * Stand-in for the store's in-app billing service (an outside store, not rebuilt here): only what
 * the app's billing helper and the backend replacement call. It lists the products it is asked
 * about and answers every purchase unpaid; only a test's own call to setPaid makes it report paid
 * purchases, and it has no store key to sign them with.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    private static final InAppBillingService STORE = new InAppBillingService();
    private boolean paid;
    private final Set<String> paidTokens = new HashSet<>();

    public static InAppBillingService get() {
        return STORE;
    }

    /** For tests only: whether the purchases that follow are paid. */
    public static void setPaid(boolean paid) {
        STORE.paid = paid;
    }

    /** The store's listing of each product asked about, as JSON (productId, type). */
    public List<String> getSkuDetails(List<String> skus) throws JSONException {
        List<String> details = new ArrayList<>();
        for (String sku : skus) {
            details.add(new JSONObject().put("productId", sku).put("type", "inapp").toString());
        }
        return details;
    }

    /**
     * Buys one product: RESPONSE_CODE, and for a paid purchase INAPP_PURCHASE_DATA (productId,
     * purchaseToken) and INAPP_DATA_SIGNATURE (empty: the stand-in signs nothing).
     */
    public Bundle buy(String sku) throws JSONException {
        Bundle result = new Bundle();
        if (!paid) {
            result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return result;
        }
        String token = UUID.randomUUID().toString();
        paidTokens.add(token);
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putString("INAPP_PURCHASE_DATA", new JSONObject().put("productId", sku).put("purchaseToken", token).toString());
        result.putString("INAPP_DATA_SIGNATURE", "");
        return result;
    }

    /** Whether the store was paid for the purchase with this token and has not consumed it yet. */
    public boolean isPaid(String token) {
        return paidTokens.contains(token);
    }

    /** Marks a delivered purchase consumed, so its product can be bought again. */
    public void consume(String token) {
        paidTokens.remove(token);
    }
}
