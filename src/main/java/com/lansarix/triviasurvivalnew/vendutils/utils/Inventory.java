/*
 * Holds the results of an inventory query in two maps keyed by SKU, one for purchases and one for
 * product-detail JSON. IabHelper fills it through the package-private methods and reads the owned
 * SKUs of each item type to choose which details to request. Callers read it through the two
 * getters, which return null for an unknown SKU.
 */
package com.lansarix.triviasurvivalnew.vendutils.utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases and the product details (as the store's JSON: productId, type, price)
 * that an inventory query found.
 */
public class Inventory {
    /**
     * A later entry with the same SKU replaces the earlier one.
     */
    private final Map<String, JSONObject> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public JSONObject getSkuDetails(String sku) { return mSkuMap.get(sku); }
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

    /**
     * The order follows HashMap iteration, not the order in which purchases were added.
     */
    List<String> getAllOwnedSkus(String itemType) {
        List<String> skus = new ArrayList<>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) skus.add(p.getSku());
        }
        return skus;
    }

    void addSkuDetails(JSONObject details) { mSkuMap.put(details.optString("productId"), details); }
    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }

    @Override
    public String toString() { return "Inventory(purchases:" + mPurchaseMap.values() + ", details:" + mSkuMap.values() + ")"; }
}
