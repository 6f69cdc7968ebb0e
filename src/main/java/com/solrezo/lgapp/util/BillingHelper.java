package com.solrezo.lgapp.util;

import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Buys products from the store. A purchase counts only when the store reports it paid and its
 * purchase data verifies against the app's key (SignatureVerifier); the store's listings and the
 * verified purchases are kept in an Inventory.
 */
public final class BillingHelper {
    private final InAppBillingService store = InAppBillingService.get();
    private final Inventory inventory = new Inventory();
    private final String publicKey;

    public BillingHelper(String publicKey) {
        this.publicKey = publicKey;
    }

    /** The products of the given list that the store offers. */
    public List<String> queryProducts(List<String> skus) throws JSONException {
        List<String> offered = new ArrayList<>();
        for (String json : store.getSkuDetails(skus)) {
            // Each listing is read as an "inapp" product and recorded in the inventory before its
            // id is returned. A malformed listing throws JSONException and stops the rest.
            ProductInfo info = new ProductInfo("inapp", json);
            inventory.addSkuDetails(info);
            offered.add(info.productId);
        }
        return offered;
    }

    /** Buys one product; null when it was not paid or did not pass the purchase check. */
    public Purchase purchase(String sku) throws JSONException {
        Bundle result = store.buy(sku);
        String data = result.getString("INAPP_PURCHASE_DATA");
        // The response code is checked first, and the signature is verified only when that code is
        // OK.
        if (result.getInt("RESPONSE_CODE") != InAppBillingService.RESULT_OK
                || !SignatureVerifier.verifyPurchase(publicKey, data, result.getString("INAPP_DATA_SIGNATURE"))) {
            return null;
        }
        // Built only from data that passed the check. Data lacking productId or purchaseToken
        // throws here.
        Purchase purchase = new Purchase(data);
        inventory.addPurchase(purchase);
        return purchase;
    }

    /** Tells the store that the purchases of this product were delivered. */
    public void consume(String sku) {
        // Every recorded purchase of the product is consumed, one store call per token, and then
        // dropped from the inventory. With none recorded, nothing is sent.
        for (String token : inventory.getPurchaseTokens(sku)) {
            store.consume(token);
            inventory.purchaseMap.remove(token);
        }
    }
}
