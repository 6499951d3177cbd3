/*
 * Parses the store's purchase JSON once, in the constructor, and keeps the SKU (productId),
 * purchase token and developer payload. It also keeps the raw JSON, the signature and the item
 * type the caller gives. Malformed JSON makes the constructor throw JSONException.
 */
package com.lansarix.triviasurvivalnew.vendutils.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store describes it in its purchase JSON, with the store's signature of it.
 */
public class Purchase {
    private final String mItemType;
    /**
     * Kept exactly as received; toString prints it.
     */
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // optString turns a missing field into an empty string rather than throwing.
        mSku = o.optString("productId");
        // consumeAsync sends this token to the store to consume the purchase.
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getItemType() { return mItemType; }
    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
