/*
 * Covers the start-up chain: the permission gate, the splash screen, then home. With CAMERA and
 * READ_EXTERNAL_STORAGE already granted, the gate starts the splash at once and finishes.
 * Otherwise it requests both permissions and decides in onRequestPermissionsResult. The splash
 * waits more than one second and no more than two before starting home and finishing, checked in
 * one-second steps.
 */
package com.example.cutter;

import static com.example.TestSupport.grant;
import static com.example.TestSupport.idleFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Order matters: the request is compared element by element with this array, and the result
     * arrays below line up with it, camera first.
     */
    private static final String[] ASKED = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void grantedGateGoesThroughSplashToHome() {
        // Granting before the gate is built makes it skip the request.
        grant(ASKED);
        PermissionMap gate = Robolectric.buildActivity(PermissionMap.class).setup().get();
        Intent splashIntent = shadowOf(gate).getNextStartedActivity();
        assertEquals(Splash.class.getName(), splashIntent.getComponent().getClassName());
        assertTrue(gate.isFinishing());

        // The splash is built with the intent the gate started, so it receives what the gate
        // passed.
        Splash splash = Robolectric.buildActivity(Splash.class, splashIntent).setup().get();
        idleFor(1000);
        // Nothing may start after one second, so the splash's delay is longer than that.
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(1000);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main_Layout.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void gateAsksAndOpensSplashOnlyWhenGranted() {
        PermissionMap gate = Robolectric.buildActivity(PermissionMap.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertArrayEquals(ASKED, request.requestedPermissions);
        // Robolectric records a permission request as a started activity with this action; reading
        // it here consumes it, so later checks see only what the gate itself starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gate).getNextStartedActivity().getAction());

        // Camera denied and storage granted: the gate starts nothing and stays open.
        gate.onRequestPermissionsResult(request.requestCode, ASKED,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(gate.isFinishing());

        // Camera granted and storage denied: the splash opens, so in these two cases the camera
        // entry decides.
        gate.onRequestPermissionsResult(request.requestCode, ASKED,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Splash.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }
}
