/*
 * Robolectric tests of STAppUtils's helpers for opening profiles and store pages, launching apps
 * and reading app facts, plus the controller's Play services check. Most tests check the URI or
 * component of the next activity started from a plain Activity. After onlyBrowser runs, only the
 * given web addresses resolve, and the tests expect the helpers to open those addresses instead of
 * app links.
 */
package com.lansarix.triviasurvivalnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.lansarix.triviasurvivalnew.vendutils.utils.STAppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class STAppUtilsTest {
    /**
     * A fresh Activity per test instance; the package manager shadow edits what its intents
     * resolve to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    private final ShadowPackageManager packages = shadowOf(activity.getPackageManager());

    private String nextOpened() {
        // getNextStartedActivity consumes the recorded intent, so each call returns the next one
        // started.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** Only web addresses resolve from now on: no app handles the given intents. */
    private void onlyBrowser(String... webAddresses) {
        // With activity checking on, startActivity throws ActivityNotFoundException for any intent
        // that no activity resolves.
        shadowOf(activity.getApplication()).checkActivities(true);
        for (String address : webAddresses) {
            // An empty ResolveInfo is enough for the matching intent to resolve.
            packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(address)), new ResolveInfo());
        }
    }

    @Test
    public void playServicesAndGoogleAccountCheck() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // With no Google Play services package installed, the check returns false and shows a
        // dialog.
        assertFalse(main.mVendController.setCheckPlayServices(main));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        packages.installPackage(gms);
        shadowOf(AccountManager.get(main)).addAccount(new Account("player@example.com", "com.example"));
        // With Play services installed but only a non-Google account type, the check returns false
        // and shows a toast.
        assertFalse(main.mVendController.setCheckPlayServices(main));
        assertEquals("Need valid Google account", ShadowToast.getTextOfLatestToast());

        shadowOf(AccountManager.get(main)).addAccount(new Account("player@example.com", "com.google"));
        // Adding an account of type com.google makes the check pass.
        assertTrue(main.mVendController.setCheckPlayServices(main));
    }

    @Test
    public void profilesOpenInTheAppOrOnTheWeb() {
        // Kik opens its share URI, and Snapchat opens a web address.
        STAppUtils.setOpenKIKUser(activity, "bob", 1);
        assertEquals("kik-share://kik.com/u/bob", nextOpened());
        STAppUtils.setOpenSnapChatUser(activity, "bob", 1);
        assertEquals("https://snapchat.com/add/bob", nextOpened());
        STAppUtils.setOpenInstagramUser(activity, "bob", 1);
        // Before onlyBrowser runs, Instagram opens in its own app package with an _u profile path.
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", app.getPackage());
        assertEquals("http://instagram.com/_u/bob", app.getDataString());

        // Here the app intents no longer resolve, so the Instagram and Facebook calls are expected
        // to open the web addresses.
        onlyBrowser("http://www.instagram.com/bob", "https://www.facebook.com/bob/");
        STAppUtils.setOpenInstagramUser(activity, "bob", 1);
        assertEquals("http://www.instagram.com/bob", nextOpened());
        STAppUtils.setOpenFacebookUser(activity, "bob");
        assertEquals("https://www.facebook.com/bob/", nextOpened());
    }

    @Test
    public void storePagesAndAppLaunch() {
        // The referrer is appended after the id with an ampersand; without a referrer, only the id
        // is sent.
        STAppUtils.searchAppInGooglePlay(activity, "com.example.game", "referrer=ad");
        assertEquals("market://details?id=com.example.game&referrer=ad", nextOpened());
        STAppUtils.LoadAppInGooglePlay(activity, "com.example.game");
        assertEquals("market://details?id=com.example.game", nextOpened());

        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        packages.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(game, launcher);
        // With a launcher activity registered for the package, LoadAppInGooglePlay starts the app
        // instead of opening the store page.
        STAppUtils.LoadAppInGooglePlay(activity, "com.example.game");
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());

        // When market URIs do not resolve, the web store address is expected, and a null referrer
        // adds nothing to it.
        onlyBrowser("http://play.google.com/store/apps/details?id=com.example.other");
        STAppUtils.searchAppInGooglePlay(activity, "com.example.other", null);
        assertEquals("http://play.google.com/store/apps/details?id=com.example.other", nextOpened());
    }

    @Test
    public void appFacts() throws Exception {
        assertEquals(123456789, STAppUtils.getAppId(activity));
        Bundle metaData = packages.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // Removing the key, or setting the whole metadata to null, makes getAppId return -1.
        metaData.remove(STAppUtils.KEY_DATA_AD_ID);
        assertEquals(-1, STAppUtils.getAppId(activity));
        packages.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        assertEquals(-1, STAppUtils.getAppId(activity));

        // getTimeZone is expected to report the ID of the JVM's default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals("Asia/Tokyo", STAppUtils.getTimeZone(activity));
    }
}
