package com.solrezo.lgapp.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchases.
 */
public final class Inventory {
    /**
     * Keyed by productId from the parsed JSON, so adding details for the same product replaces the
     * earlier entry.
     */
    Map<String,ProductInfo> skuDetailsMap = new HashMap<>();
    /**
     * Keyed by purchase token, so the argument to getPurchase is matched against tokens.
     */
    Map<String,Purchase> purchaseMap = new HashMap<>();


    Inventory() {
    }


    /** Returns the purchase stored under the given key. */
    public final Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }


    // Returns the tokens of all purchases of the given SKU.
    final List<String> getPurchaseTokens(String sku){
        List<String> info = new ArrayList<>();
        // Scans every purchase, since one SKU can appear under several tokens. Returns an empty
        // list when none match.
        for (Purchase purchase : purchaseMap.values()){
            if (purchase.sku.equals(sku)){
                info.add(purchase.token);
            }
        }
        return info;
    }


    final void addSkuDetails(ProductInfo d) {
        skuDetailsMap.put(d.productId, d);
    }

    final void addPurchase(Purchase p) {
        purchaseMap.put(p.token, p);
    }
}
