/*
 * Wraps IabHelper for in-app billing of one product at a time and reports outcomes through
 * PayPalCallBack. The constructor builds the helper and starts setup right away. When setup
 * succeeds, it queries inventory for mSkuData, hands the result to the callback, and moves mStatus
 * to INITSTART_IS_SETUP. Purchase methods do nothing until that status is reached. Callers choose
 * the product and whether it is consumed through the setters before purchasing. Purchase results
 * go to mPurchaseFinishedListener, which either reports success directly or consumes first and
 * reports success from mConsumeFinishedListener. setClearDisPose nulls mHelper, and the listeners
 * then return early.
 */
package com.lansarix.triviasurvivalnew.vendutils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lansarix.triviasurvivalnew.R;
import com.lansarix.triviasurvivalnew.vendutils.callback.PayPalCallBack;
import com.lansarix.triviasurvivalnew.vendutils.callback.SystemDialogCallbackListener;
import com.lansarix.triviasurvivalnew.vendutils.utils.CheckPlayServiceUtil;
import com.lansarix.triviasurvivalnew.vendutils.utils.IabHelper;
import com.lansarix.triviasurvivalnew.vendutils.utils.IabResult;
import com.lansarix.triviasurvivalnew.vendutils.utils.Inventory;
import com.lansarix.triviasurvivalnew.vendutils.utils.Purchase;
import com.lansarix.triviasurvivalnew.vendutils.utils.STAppUtils;
import com.lansarix.triviasurvivalnew.vendutils.utils.Status;

import java.util.ArrayList;
import java.util.List;

public class FriendVendController implements IabHelper.OnIabSetupFinishedListener, SystemDialogCallbackListener {

    private Activity mActivity;
    private Context mContext;
    private PayPalCallBack mPayComplete;
    private IabHelper mHelper;

    private boolean mIsConsume;//是否消耗商品
    private String mSkuId;//商品Id
    /**
     * SKUs read when setup finishes, inside onIabSetupFinished, for the inventory details query.
     */
    private List<String> mSkuData = new ArrayList<>();

    private boolean isSupport;//是否支持支付
    static final String TAG = "FriendVendController";

    /**
     * INITSTART_SETUP while setup is pending; INITSTART_IS_SETUP once setup succeeds, which
     * purchase and setVipSubscriptionPurchase require.
     */
    private Status mStatus;

    private Status mStatusInitStartUp;

    public FriendVendController(Context mContext, PayPalCallBack payListener) {
        this.mContext = mContext;
        this.mPayComplete = payListener;
        this.mStatusInitStartUp = Status.INITSTART_SETUP;
        initHelper();
    }

    /**
     * Returns true only when the Play services check passes and an account is bound; the toast
     * appears only when services exist but no account is bound.
     */
    public boolean setCheckPlayServices(Activity activity) {
        boolean isPlayServices = CheckPlayServiceUtil.checkPlayServices(activity);
        boolean isBindGooglePlayAccount = false;
        if (isPlayServices) {
            if (!STAppUtils.isBindGooglePlayAccount(activity)) {
                Toast.makeText(activity, "Need valid Google account", Toast.LENGTH_SHORT).show();
            } else {
                isBindGooglePlayAccount = true;
            }
        }
        return isBindGooglePlayAccount;
    }

    /**
     * Marks the product as consumable: a successful purchase is consumed before onSuccess is
     * called.
     */
    public void setmIsConsumemSkuId(String mSkuId) {
        this.mIsConsume = true;
        this.mSkuId = mSkuId;
    }

    /**
     * Non-consumable: onSuccess is called straight from the purchase listener.
     */
    public void setNoConsumeSkuId(String mSkuId) {
        this.mIsConsume = false;
        this.mSkuId = mSkuId;
    }

    /**
     * Copies the entries, so later changes to the caller's list do not affect the query.
     */
    public void setConsumeSkuData(List<String> mSkuData) {
        this.mSkuData.clear();
        this.mSkuData.addAll(mSkuData);
    }

    public void setVipSubscriptionSkuId(String mSkuId) {
        this.mIsConsume = false;
        this.mSkuId = mSkuId;
    }

    public IabHelper getmHelper() {
        return mHelper;
    }

    private void initHelper() {
        String base64EncodedPublicKey = mContext.getResources().getString(R.string.base64publickey);
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        // Setup starts during construction; onIabSetupFinished arrives only after the constructor
        // has returned.
        startStepUp(Status.INITSTART_SETUP);
    }

    /**
     * A null status is ignored; otherwise the status is recorded for onIabSetupFinished and setup
     * runs again with this object as listener.
     */
    public void startStepUp(Status status) {
        if (status == null) {
            return;
        }
        this.mStatus = status;
        mHelper.startSetup(this);
    }

    public boolean isSupport() {
        return isSupport;
    }

    /**
     * Used by the purchase listener's key 7 branch: finds the owned purchase for mSkuId and
     * consumes it, so success is then reported by mConsumeFinishedListener.
     */
    IabHelper.QueryInventoryFinishedListener mQueryOwnedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result == null || inventory == null) {
                return;
            }
            Purchase ownedPurchase = inventory.getPurchase(mSkuId);
            Log.e(TAG, "库存查询完成" + result.getMessage() + "===" + ownedPurchase);
            if (ownedPurchase != null && verifyDeveloperPayload(ownedPurchase)) {
                try {
                    Log.d(TAG, "We have gas. Consuming it.");
                    mHelper.consumeAsync(ownedPurchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Passes the full inventory on, or reports error code 200 with no message when the result or
     * inventory is null.
     */
    IabHelper.QueryInventoryFinishedListener mQueryInventoryInfoListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result == null || inv == null) {
                mPayComplete.onHandlerError(null, 200);
            } else {
                mPayComplete.onQueryInventory(inv);
            }
        }
    };

    @Override
    public void onIabSetupFinished(final IabResult result) {
        Log.e(TAG, "支付准备完成" + result.getMessage());
        // Any failure clears isSupport and reports code 200. A second report carrying the real
        // message is sent only during the initial setup and only when the response is none of 7,
        // OK or 1.
        if (!result.isSuccess()) {
            isSupport = false;
            mPayComplete.onHandlerError(null, 200);
            if (mStatus == Status.INITSTART_SETUP && result.getResponse() != 7 && result.getResponse() != IabHelper.BILLING_RESPONSE_RESULT_OK && result.getResponse() != 1) {
                mPayComplete.onHandlerError(result.getMessage(), result.getResponse());
            }
            return;
        }
        isSupport = true;
        if (mHelper == null) {
            mPayComplete.onHandlerError(null, 200);
            return;
        }

        try {
            // Requests item details for the SKUs in mSkuData; the subscription SKU list is null.
            mHelper.queryInventoryAsync(true, mSkuData, null, mQueryInventoryInfoListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            mPayComplete.onHandlerError(null, 200);
        }
        // Set even when the query throws, so purchases stay possible after a failed inventory
        // query.
        mStatus = Status.INITSTART_IS_SETUP;
    }

    // IabHelper 的回调传递事件
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.e(TAG, "==购买成功处理====");
            if (purchase != null) {
                Log.e(TAG, result.getResponse() + "==购买成功处理" + purchase.toString());
            }
            if (mHelper == null)
                return;
            // Failure handling: key 7 starts the owned-item query, user cancellation produces no
            // callback, and every other code goes to onHandlerError.
            if (result.isFailure()) {
                int key = result.getResponse();
                Log.e(TAG, result.getResponse() + "==购买失败处理====" + key);
                if (key == 7) {//若商品没消耗
                    try {
                        mHelper.queryInventoryAsync(mQueryOwnedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                } else if(key == IabHelper.IABHELPER_USER_CANCELLED){// User canceled.
                }else {
                    // handle error
                    mPayComplete.onHandlerError(result.getMessage(), key);
                }
                return;
            } else {
                // For consumables, success is withheld until consumption finishes in
                // mConsumeFinishedListener.
                if (mIsConsume) {
                    try {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                } else {
                    mPayComplete.onSuccess(purchase);
                }
                return;
            }
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.e(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;
            if (result.isSuccess()) {
                // 消耗成功
                Log.e(TAG, "Consumption successful. Provisioning.");
                mPayComplete.onSuccess(purchase);
            } else {
                // handle error
                mPayComplete.onHandlerError(result.getMessage(), result.getResponse());
            }
            Log.e(TAG, "End consumption flow.");
        }
    };

    // 验证自定义附加字符串（目前始终通过）
    private boolean verifyDeveloperPayload(Purchase purchase) {
        purchase.getDeveloperPayload();
        return true;
    }

    /**
     * Launches a "subs" flow for mSkuId with request code 10001 and an empty payload, only after
     * setup succeeded. If the launch throws, nothing is reported to the caller.
     */
    public void setVipSubscriptionPurchase(Activity activity) {
        if (mHelper == null)
            return;
        if (mStatus == Status.INITSTART_IS_SETUP) {
            try {
                String payload = "";
                mHelper.launchPurchaseFlow(activity, mSkuId, "subs", null, 10001, mPurchaseFinishedListener, payload);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps the activity and clears mStatusInitStartUp. It launches only once setup has succeeded;
     * before that, the call has no visible effect.
     */
    public void purchase(Activity activity) {
        this.mActivity = activity;
        if (mHelper == null)
            return;
        mStatusInitStartUp = null;
        if (mStatus == Status.INITSTART_IS_SETUP) {
            try {
                mHelper.launchPurchaseFlow(mActivity, mSkuId, 10001, mPurchaseFinishedListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disposes only after a successful setup. Clearing mHelper makes later purchase calls and
     * pending listener callbacks return early.
     */
    public void setClearDisPose() {
        if (mHelper != null && isSupport) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    /**
     * Dialog callback required by SystemDialogCallbackListener; it takes no action here.
     */
    @Override
    public void setYesListener(int requestCode) {
    }
}
