/*
 * Robolectric tests of the billing controller, observed through MainActivity's callbacks.
 * RecordingActivity records each outcome as a string. The store object is bound for the Play
 * Store's billing intent, so the helper's remote calls reach it. Queries and consumes post back
 * from background threads, so await polls and idles the main looper until enough events have
 * arrived.
 */
package com.lansarix.triviasurvivalnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.lansarix.triviasurvivalnew.vendutils.FriendVendController;
import com.lansarix.triviasurvivalnew.vendutils.utils.Inventory;
import com.lansarix.triviasurvivalnew.vendutils.utils.Purchase;
import com.lansarix.triviasurvivalnew.vendutils.utils.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendVendControllerTest {
    /** The start activity with its billing outcomes recorded. */
    public static class RecordingActivity extends MainActivity {
        /**
         * Assertions compare the whole list as a string, so the order of events matters.
         */
        final List<String> events = new ArrayList<>();
        Inventory inventory;

        @Override
        public void onSuccess(Purchase purchase) {
            events.add("success");
        }

        @Override
        public void onHandlerError(String msg, int errorCode) {
            events.add("error " + errorCode);
        }

        @Override
        public void onQueryInventory(Inventory inventory) {
            this.inventory = inventory;
            events.add("inventory");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance per test, so each test gets a fresh store.
     */
    private final BillingServiceStandIn store = new BillingServiceStandIn(app);

    private void bindStore() {
        // The prices are what the inventory's detail JSON reports; the first test reads "$0.99"
        // back.
        store.addProduct("coins", "inapp", "$0.99");
        store.addProduct("vip", "subs", "$4.99");
        // Robolectric hands the store's binder to any bindService call with this action and
        // package. Without this registration binding fails, which noStoreReportsBillingUnavailable
        // relies on.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), store);
    }

    /** Runs the main looper until the activity has seen that many outcomes, or a while has passed. */
    private static void await(RecordingActivity activity, int events) throws InterruptedException {
        // At most 100 rounds of 10 ms each. Sleeping lets the background threads post, and idling
        // runs what they posted.
        for (int i = 0; i < 100 && activity.events.size() < events; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle also runs anything posted after the last count check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecordingActivity start(int events) throws InterruptedException {
        // create() runs onCreate, which builds the controller.
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).create().get();
        await(activity, events);
        return activity;
    }

    @Test
    public void setupQueriesInventoryOneAtATimeAndDisposesOnceDone() throws Exception {
        bindStore();
        // Setup's inventory query gives the first event.
        RecordingActivity activity = start(1);
        FriendVendController controller = activity.mVendController;
        controller.setConsumeSkuData(Collections.singletonList("coins"));
        controller.startStepUp(Status.PURCHASE_SETUP);
        // The test expects this call to add error 200 to the events, while the first call's
        // inventory event still arrives later.
        controller.startStepUp(Status.PURCHASE_SETUP); // while the first query still runs
        // Dispose is deferred while a query is running, so no service has been unbound yet.
        controller.setClearDisPose();
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
        await(activity, 3);
        assertEquals("[inventory, error 200, inventory]", activity.events.toString());
        assertEquals("$0.99", activity.inventory.getSkuDetails("coins").getString("price"));
        // Once the events have arrived, the deferred dispose has unbound exactly once.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void noStoreReportsBillingUnavailable() throws Exception {
        // With no service bound, the test expects error 200 and then error 3 (billing
        // unavailable).
        assertEquals("[error 200, error 3]", start(2).events.toString());
    }

    @Test
    public void cancelledUnverifiedAndOwnedBuysGiveNoSuccess() throws Exception {
        bindStore();
        RecordingActivity activity = start(1);
        FriendVendController controller = activity.mVendController;
        controller.setmIsConsumemSkuId("coins");
        controller.purchase(activity);
        // The buy intent is started with request code 10001, so the results below use that code.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A cancelled buy adds no event.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertEquals("[inventory]", activity.events.toString());

        controller.setVipSubscriptionSkuId("vip");
        controller.setVipSubscriptionPurchase(activity);
        // The test expects this signature to fail verification, giving -1003.
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"vip\",\"purchaseToken\":\"t1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        assertEquals("[inventory, error -1003]", activity.events.toString());

        // Buying an item the store reports as owned adds no event, even after waiting.
        store.setOwned("coins");
        controller.setmIsConsumemSkuId("coins");
        controller.purchase(activity);
        await(activity, 3);
        assertEquals("[inventory, error -1003]", activity.events.toString());
    }
}
