/*
 * Launcher activity that opens the word database when it is created and closes it when it is
 * destroyed. It builds the billing controller with itself as both the context and the callback. It
 * routes activity results to the controller's billing helper so that a buy flow can finish. Each
 * of the four billing callbacks only logs its outcome.
 */
package com.lansarix.triviasurvivalnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lansarix.triviasurvivalnew.db.DatabaseUtil;
import com.lansarix.triviasurvivalnew.vendutils.FriendVendController;
import com.lansarix.triviasurvivalnew.vendutils.callback.PayPalCallBack;
import com.lansarix.triviasurvivalnew.vendutils.utils.IabHelper;
import com.lansarix.triviasurvivalnew.vendutils.utils.Inventory;
import com.lansarix.triviasurvivalnew.vendutils.utils.Purchase;

/**
 * The launcher: opens the word database and starts billing, and logs each billing outcome.
 */
public class MainActivity extends Activity implements PayPalCallBack {
    private static final String TAG = "MainActivity";
    /**
     * Package-private, and the tests in this package read it directly; it is null until onCreate
     * runs.
     */
    FriendVendController mVendController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initDB runs before openDB on the shared DatabaseUtil instance; onDestroy closes that
        // same instance.
        DatabaseUtil.getInstance().initDB(this);
        DatabaseUtil.getInstance().openDB();
        // The activity is passed twice: once as the Activity and once as the PayPalCallBack that
        // receives billing outcomes.
        mVendController = new FriendVendController(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IabHelper helper = mVendController.getmHelper();
        // The helper may be null; when it is, or when the result is not the buy flow's request,
        // the default handling runs.
        if (helper == null || !helper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Billing is released before the database is closed and before super.onDestroy runs.
        mVendController.setClearDisPose();
        DatabaseUtil.getInstance().closeDB();
        super.onDestroy();
    }

    @Override
    public void onSuccess(Purchase purchase) {
        Log.i(TAG, "Purchase done: " + purchase);
    }

    @Override
    public void onHandlerError(String msg, int errorCode) {
        Log.i(TAG, "Billing error " + errorCode + ": " + msg);
    }

    @Override
    public void onQueryInventory(Inventory inventory) {
        Log.i(TAG, "Inventory: " + inventory);
    }

    @Override
    public void onLoadSkuPrice(String price) {
        Log.i(TAG, "Price: " + price);
    }
}
