/*
 * Checks the home screen's buttons, drawer items, back handling and exit dialog in Robolectric, by
 * reading the intents that each action starts. All tests but one build the screen through home(),
 * which grants the permissions first so that only the action's own intent is queued.
 * studioAsksForStorageFirst skips the grants to see the permission request. One exit test swaps
 * the JVM's security manager so that System.exit can be caught.
 */
package com.example.cutter;

import static com.example.TestSupport.click;
import static com.example.TestSupport.grant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.vstudio99.my.video.editor.cutter.converter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The store and web addresses that the rate actions are expected to open.
     */
    private static final String STORE = "market://details?id=com.vstudio99.my.video.editor.cutter.converter";
    private static final String WEB = "http://play.google.com/store/apps/details?id=com.vstudio99.my.video.editor.cutter.converter";

    /**
     * Granting these before setup keeps the start from queuing a permission request ahead of the
     * intents that the tests read.
     */
    private Main_Layout home() {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Main_Layout home = Robolectric.buildActivity(Main_Layout.class).setup().get();
        // Lets work that setup posted to the main looper run before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Explicit intents are named by their class; implicit ones, such as the permission request,
     * are named by their action.
     */
    private static String nextStarted(Main_Layout home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    private static void select(Main_Layout home, int item) {
        NavigationView navigation = home.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item as a tap would and returns true only if something
        // handled it.
        assertTrue(navigation.getMenu().performIdentifierAction(item, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startOpensToolMenuAndStudioOpensVideos() {
        Main_Layout home = home();
        click(home, R.id.start);
        assertEquals(Main2Activity.class.getName(), nextStarted(home));
        click(home, R.id.studio);
        assertEquals(Download_Activity.class.getName(), nextStarted(home));
    }

    @Test
    public void studioAsksForStorageFirst() {
        Main_Layout home = Robolectric.buildActivity(Main_Layout.class).setup().get();
        // Without grants, setup itself starts a permission request. It is answered with empty
        // lists, so nothing is granted and that request is out of the queue.
        Intent pending = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(pending, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[0])
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[0]));
        click(home, R.id.studio);
        // With storage still not granted, the studio button asks for permission instead of opening
        // the video list.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(home));
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void drawerItemsSendTheirIntents() {
        Main_Layout home = home();
        select(home, R.id.share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Share goes through a chooser that wraps the ACTION_SEND intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + home.getPackageName()));

        select(home, R.id.rate_us);
        assertEquals(Uri.parse(WEB), shadowOf(home).getNextStartedActivity().getData());
        select(home, R.id.more_apps);
        assertEquals("market", shadowOf(home).getNextStartedActivity().getData().getScheme());
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Handling the items leaves the drawer closed.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void exitItemReachesExitDialogThroughTheInterstitial() {
        Main_Layout home = home();
        select(home, R.id.exit);
        // exitDialog is read straight from Main_Layout and must also be the dialog Robolectric saw
        // shown last.
        assertTrue(home.exitDialog.isShowing());
        assertSame(home.exitDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backClosesAnOpenDrawerElseShowsExitDialog() {
        Main_Layout home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // It is opened without animation, so the drawer is fully open before the listener starts
        // recording.
        drawer.openDrawer(GravityCompat.START, false);
        List<Integer> states = new ArrayList<>();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                states.add(newState);
            }
        });
        home.onBackPressed();
        // Back starts the close animation, seen as a single change to settling, and must not show
        // the exit dialog.
        assertEquals(Arrays.asList(DrawerLayout.STATE_SETTLING), states);
        assertFalse(home.exitDialog.isShowing());

        // Once the drawer is closed without animation, the next back press reaches the exit
        // dialog.
        drawer.closeDrawer(GravityCompat.START, false);
        home.onBackPressed();
        assertTrue(home.exitDialog.isShowing());
    }

    @Test
    public void exitDialogOkEndsTheApp() {
        Main_Layout home = home();
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The idle lets the dialog's banner ad load and become visible.
        assertEquals(View.VISIBLE, home.exitDialog.adView.getVisibility());
        SecurityManager previous = System.getSecurityManager();
        // This manager allows every permission but turns System.exit into an exception carrying
        // the status, so the test JVM keeps running and the status can be checked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            home.exitDialog.okButton.performClick();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The manager is JVM-wide, so the previous one is put back whatever happened.
            System.setSecurityManager(previous);
        }
        // OK also finishes the activity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitDialogRateOpensStoreElseItsWebPage() {
        Main_Layout home = home();
        home.onBackPressed();
        home.exitDialog.rateButton.performClick();
        // Robolectric starts any intent by default, so the store Uri is what opens first.
        assertEquals(Uri.parse(STORE), shadowOf(home).getNextStartedActivity().getData());

        // With no store app to answer, the web page opens instead.
        shadowOf(home.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);
        home.exitDialog.rateButton.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.parse(WEB), opened.getData());
        assertNotEquals(Intent.FLAG_ACTIVITY_NEW_DOCUMENT, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    }
}
