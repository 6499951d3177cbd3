/*
 * Wraps the Play Store's in-app billing service, version 3, behind listener callbacks. startSetup
 * binds the service, and finishSetup then reports whether in-app items are supported.
 * launchPurchaseFlow, queryInventoryAsync and consumeAsync each claim a single async slot through
 * flagStartAsync, so a second call made while one is running throws IabAsyncInProgressException.
 * Query and consume work runs on a new thread, and its result is posted to the main looper, where
 * the slot is freed before the listener is called; the buy flow instead frees the slot in
 * handleActivityResult. disposeWhenFinished unbinds at once, or waits until the running operation
 * ends.
 */
package com.lansarix.triviasurvivalnew.vendutils.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's billing service (in-app billing API 3): setup, inventory, purchase flow
 * and consumption. Async work runs off the main thread and its listener is called on the main thread;
 * one async operation runs at a time.
 */
public class IabHelper {
    /**
     * Codes 0 and 3 are the store's own. The negative codes are produced only by this helper, so
     * they never collide with the store's codes.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    /**
     * Item-type strings sent to the store; queryInventory walks both of them.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Sent as the first argument of every service call.
     */
    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The application context from the constructor; bindService and unbindService both use it.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so posted results run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private boolean mBound;
    /**
     * Null before the service connects, after it disconnects, and after dispose.
     */
    private IInAppBillingService mService;
    private OnIabSetupFinishedListener mSetupListener;
    /**
     * Name of the running async operation, or null when none is running; it acts as the
     * single-operation lock.
     */
    private String mAsyncOperation;
    /**
     * Set when dispose is asked for during an operation; flagEndAsync then performs the dispose.
     */
    private boolean mDisposeAfterAsync;
    /**
     * Buy-flow state kept between launchPurchaseFlow and handleActivityResult; a null
     * mPurchaseListener means no buy flow is waiting for a result.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            // Setup can only finish once the binder arrives, so a successful bind reports from
            // this callback rather than from startSetup.
            finishSetup();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mBound is left as it is, so a later dispose still unbinds.
            mService = null;
        }
    };

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    /** Binds the store's billing service, then reports whether it supports in-app billing. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupListener = listener;
        // A service that is already connected skips rebinding and reports at once.
        if (mService != null) {
            finishSetup();
            return;
        }
        logDebug("Starting in-app billing setup.");
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package limits the bind to the store's app; an implicit service intent
        // throws on Android 5.0 and later.
        serviceIntent.setPackage("com.android.vending");
        mBound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        // A failed bind brings no connection callback, so the listener is told here, with code 3.
        if (!mBound) finishSetup();
    }

    private void finishSetup() {
        // Starts at 3 (billing unavailable), which is the code the listener gets when no service
        // is bound.
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try {
            // Only in-app support is checked; subscription support is never asked about.
            if (mService != null) response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
        } catch (RemoteException e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        }
        logDebug("Setup finished, response " + response);
        // The message depends only on whether the code is 0; a RemoteException reports -1001 with
        // the message "Billing unavailable."
        mSetupListener.onIabSetupFinished(new IabResult(response,
                response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing unavailable."));
    }

    /** Unbinds the service now, or once the running async operation ends. */
    public void disposeWhenFinished() {
        // During an operation this only records the request; flagEndAsync calls back in once the
        // slot is free.
        if (mAsyncOperation != null) {
            mDisposeAfterAsync = true;
            return;
        }
        logDebug("Disposing.");
        // unbindService is called only if bindService returned true. Clearing mPurchaseListener
        // makes any later handleActivityResult return false.
        if (mBound) mContext.unbindService(mServiceConn);
        mBound = false;
        mService = null;
        mPurchaseListener = null;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // A busy slot throws; the call is not queued.
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private void flagEndAsync() {
        // The slot is freed before the deferred dispose, because disposeWhenFinished would
        // otherwise just set the flag again.
        mAsyncOperation = null;
        if (mDisposeAfterAsync) {
            mDisposeAfterAsync = false;
            disposeWhenFinished();
        }
    }

    /** Ends the async operation on the main thread, then hands its result on there. */
    private void postResult(final Runnable deliver) {
        // Freeing the slot before deliver runs lets the listener start its next operation from
        // inside the callback without an exception.
        mMainHandler.post(() -> {
            flagEndAsync();
            deliver.run();
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        // Buys a one-time in-app item with no old SKUs and an empty developer payload.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, null, requestCode, listener, "");
    }

    /** Asks the store for a buy intent and starts it; its result comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // The slot is claimed before the store is called, so a concurrent call throws before any
        // remote work happens.
        flagStartAsync("launchPurchaseFlow");
        int response;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            response = getResponseCode(buyIntentBundle);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // This state is saved before the intent starts, because handleActivityResult
                // matches on mRequestCode and needs the listener and the item type. The slot stays
                // taken on this path until that result arrives.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                mPurchasingItemType = itemType;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (RemoteException e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        } catch (IntentSender.SendIntentException e) {
            response = IABHELPER_SEND_INTENT_FAILED;
        }
        // Reached on a non-zero code, a RemoteException or a SendIntentException. The slot is
        // freed, then the listener is called synchronously with a null purchase.
        logDebug("Unable to buy " + sku + ", response " + response);
        flagEndAsync();
        listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
    }

    /** Takes the buy flow's activity result; false when it is not the buy flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no pending buy flow, leaves the result to the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        // The listener is taken and cleared first, so a repeated result for the same code returns
        // false. The slot is freed before the listener can start another operation.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        IabResult result;
        Purchase purchase = null;
        // Checks run in order: cancelled gives -1005, any other non-OK result gives -1006, and OK
        // with no data gives -1002.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result.");
        } else {
            // A missing RESPONSE_CODE counts as 0 (see getResponseCode).
            int response = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (purchaseData == null || !verifyPurchase(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    // The item type comes from the launch call, not from the returned data.
                    purchase = new Purchase(mPurchasingItemType, purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase result: " + result);
        // The listener runs synchronously, on the thread that delivered the activity result.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Reads owned items only; no SKU details are fetched.
        queryInventoryAsync(false, null, null, listener);
    }

    /** Queries owned purchases of both types and, with querySkuDetails, the details of owned and listed SKUs. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Claimed on the calling thread, so a second call throws before any thread starts.
        flagStartAsync("refresh inventory");
        new Thread(() -> {
            Inventory inv = null;
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            try {
                inv = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
            } catch (IabException e) {
                // The exception's own code and message replace the success result.
                result = e.getResult();
            }
            final Inventory found = inv;
            final IabResult outcome = result;
            // Posted to the main thread, where the slot is freed and the listener is called.
            postResult(() -> listener.onQueryInventoryFinished(outcome, found));
        }).start();
    }

    private Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws IabException {
        // With no service, the query fails with code 3 and makes no remote call.
        if (mService == null) throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable.");
        Inventory inv = new Inventory();
        try {
            // In-app items come first, then subscriptions. For each type the purchases are read
            // before the details, because querySkuDetails adds that type's owned SKUs to its list.
            for (String itemType : new String[] {ITEM_TYPE_INAPP, ITEM_TYPE_SUBS}) {
                queryPurchases(inv, itemType);
                if (querySkuDetails) querySkuDetails(inv, itemType, ITEM_TYPE_INAPP.equals(itemType) ? moreItemSkus : moreSubsSkus);
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    private void queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException, IabException {
        // A null token asks for the first page. Each page's INAPP_CONTINUATION_TOKEN asks for the
        // next one, and an empty or missing token ends the loop.
        String continuationToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continuationToken);
            int response = getResponseCode(owned);
            // Any non-zero code on any page aborts the whole query.
            if (response != BILLING_RESPONSE_RESULT_OK) throw new IabException(response, "Error querying owned items.");
            ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data list and the signature list are matched by index. A purchase whose
            // signature fails is logged and left out; it is not treated as an error.
            for (int i = 0; i < purchases.size(); i++) {
                if (verifyPurchase(purchases.get(i), signatures.get(i))) {
                    inv.addPurchase(new Purchase(itemType, purchases.get(i), signatures.get(i)));
                } else {
                    logDebug("Purchase signature verification failed, not adding item: " + purchases.get(i));
                }
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
    }

    private void querySkuDetails(Inventory inv, String itemType, List<String> moreSkus)
            throws RemoteException, JSONException, IabException {
        // Owned SKUs of this type come first, then each extra SKU not yet listed. For example,
        // owned [coins] plus extra [coins, gems] gives the query [coins, gems].
        ArrayList<String> skus = new ArrayList<>(inv.getAllOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) skus.add(sku);
            }
        }
        // With nothing to ask about, the store call is skipped and no details of this type are
        // added.
        if (skus.isEmpty()) return;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
        int response = getResponseCode(details);
        if (response != BILLING_RESPONSE_RESULT_OK) throw new IabException(response, "Error querying prices of items.");
        // Each detail JSON is stored under its productId.
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            inv.addSkuDetails(new JSONObject(json));
        }
    }

    /** Consumes an owned item through the store, so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        // Claimed on the calling thread, before the worker thread starts.
        flagStartAsync("consume");
        new Thread(() -> {
            IabResult result;
            try {
                // The purchase token names the item to consume; only code 0 counts as success.
                int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
            }
            final IabResult outcome = result;
            // Delivered on the main thread once the slot has been freed.
            postResult(() -> listener.onConsumeFinished(purchase, outcome));
        }).start();
    }

    /** The store's response code; a bundle without one means success. */
    private static int getResponseCode(Bundle bundle) {
        // A null bundle or a missing key gives 0. Any Number, whether Integer or Long, is narrowed
        // to an int.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }

    /** Checks the store's RSA (SHA1) signature of the purchase JSON against the app's base64 X.509 public key. */
    private boolean verifyPurchase(String signedData, String signature) {
        // A missing key or a missing signature fails at once, before any crypto runs.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing key or signature.");
            return false;
        }
        try {
            // The key is decoded from base64 into X.509 bytes. The signature is checked over the
            // UTF-8 bytes of the exact JSON string the store returned.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Purchase verification failed.", e);
            return false;
        }
    }
}
