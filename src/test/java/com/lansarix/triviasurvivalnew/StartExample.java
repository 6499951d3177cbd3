package com.lansarix.triviasurvivalnew;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: plays the Android host under Robolectric. It binds the Play Store billing
 * stand-in for the billing intent, sends the log to standard output and takes MainActivity through
 * create, resume and destroy. Run it with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        BillingServiceStandIn store = new BillingServiceStandIn(RuntimeEnvironment.getApplication());
        // Sold only as inapp; other types find nothing.
        store.addProduct("coins_100", "inapp", "$0.99");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), store);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).create().resume();
        // Twenty rounds of 50 ms, about 1 s, each running what other threads queued on the main
        // looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        app.pause().stop().destroy();
    }
}
