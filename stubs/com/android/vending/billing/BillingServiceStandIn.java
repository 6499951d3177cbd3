package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store's billing service, run in this process. Whoever plays the store fills
 * its catalogue. It answers unpaid: it owns nothing unless a test's own call to setOwned says so, and
 * it holds no signing key, so every signature it returns is empty. Its buy intent opens nothing
 * here: the store screen's result is delivered by whoever plays the store.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7,
            ITEM_NOT_OWNED = 8;
    private final Context context;
    private final Map<String, String[]> catalogue = new LinkedHashMap<>();
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    public void addProduct(String sku, String type, String price) {
        catalogue.put(sku, new String[] {type, price});
    }

    /** Marks a catalogue product as owned by the user, as if it had been bought before. */
    public void setOwned(String sku) {
        // Purchase data here carries no orderId, purchaseTime or purchaseState, which the Play
        // Store's purchase data includes, so code that reads those fields from this stub finds
        // them missing.
        owned.put(sku, json("packageName", context.getPackageName(), "productId", sku,
                "purchaseToken", UUID.randomUUID().toString(), "developerPayload", ""));
    }

    private static JSONObject json(String... namesAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                object.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private boolean sells(String sku, String type) {
        return catalogue.containsKey(sku) && catalogue.get(sku)[0].equals(type);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (sells(sku, type)) {
                // Each detail holds only productId, type and price, while the Play Store's details
                // also give fields such as title, description and price_amount_micros.
                details.add(json("productId", sku, "type", type, "price", catalogue.get(sku)[1]).toString());
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /**
     * The developer payload is ignored here, unlike the Play Store, which returns it in the
     * purchase data, so a payload check against this stub sees the empty string that setOwned
     * stores.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!sells(sku, type)) {
            return response(ITEM_UNAVAILABLE);
        }
        if (owned.containsKey(sku)) {
            return response(ITEM_ALREADY_OWNED);
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
            if (sells(purchase.getKey(), type)) {
                skus.add(purchase.getKey());
                data.add(purchase.getValue().toString());
                signatures.add("");
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
            if (purchase.getValue().optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }
}
