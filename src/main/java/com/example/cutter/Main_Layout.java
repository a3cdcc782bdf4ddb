/*
 * Home screen with a navigation drawer, two entry buttons and a banner ad; it asks for camera and
 * storage permissions when it starts. The start button opens the tool grid. The studio button
 * opens Download_Activity only when write storage access is granted, and otherwise asks for it
 * again. Back closes the drawer if it is open and otherwise shows ExitDialog. The drawer's exit
 * item first loads an interstitial ad and shows ExitDialog once that ad closes or fails to load,
 * so exitDialog, created in onCreate, is shared by both exit paths.
 */
package com.example.cutter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.example.ExitDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.vstudio99.my.video.editor.cutter.converter.R;

import java.util.ArrayList;
import java.util.List;

public class Main_Layout extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    boolean adClosed = false;
    /**
     * Replaced by a new instance each time the exit item is chosen, so every exit attempt loads a
     * fresh ad.
     */
    InterstitialAd interstitialAd;
    ExitDialog exitDialog;

    /**
     * Checks camera, write storage and read storage access, and asks for only the ungranted ones
     * in a single request with code 10001; when all three are granted no dialog appears. It
     * returns true whatever the outcome and does not wait for the user's answer.
     */
    private boolean checkPermissions() {
        int res = ContextCompat.checkSelfPermission(
                Main_Layout.this,
                android.Manifest.permission.CAMERA);
        int res1 = ContextCompat.checkSelfPermission(
                Main_Layout.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int res2 = ContextCompat.checkSelfPermission(
                Main_Layout.this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> permissionsToRequest = new ArrayList<>();
        if (res != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(android.Manifest.permission.CAMERA);

        }
        if(res1 != PackageManager.PERMISSION_GRANTED){
            permissionsToRequest.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
        if(res2 != PackageManager.PERMISSION_GRANTED){
            permissionsToRequest.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        }
        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(
                    Main_Layout.this,
                    permissionsToRequest
                            .toArray(new String[permissionsToRequest.size()]),
                    10001);

        }
        return true;
    }

    @Override
    public final boolean onNavigationItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // Rate us and more apps open store pages through a view intent: the first is built from
        // this app's package name, the second from a fixed publisher query.
        if (itemId == R.id.rate_us) {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName()));
            this.startActivity(intent);
        } else if (itemId == R.id.more_apps) {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:" + "examplepub"));
            this.startActivity(intent);
        } else if (itemId == R.id.share) {
            // Sharing sends plain text containing this package's store address through a chooser.
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Download All in One Video Editor App\nhttps://play.google.com/store/apps/details?id="
                            + this.getPackageName());
            this.startActivity(Intent.createChooser(intent, "Share App Via"));
        } else if (itemId == R.id.exit) {
            // A new interstitial is created and loaded here. The exit dialog appears only through
            // the listener below: after the ad closes, after it fails to load, or when it loads
            // but reports that it is not ready.
            interstitialAd = new InterstitialAd(this);

            interstitialAd.setAdUnitId(getApplicationContext().getResources().getString(R.string.interstitial_one));

            final AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    exitDialog.show();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    exitDialog.show();
                }

                @Override
                public void onAdLoaded() {
                    adClosed = !adClosed;
                    if (interstitialAd.isLoaded())
                        interstitialAd.show();
                    else
                        exitDialog.show();
                }
            });
        }
        ((DrawerLayout) this.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Every item, including exit, closes the drawer and is reported as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer;
        // The drawer is looked up on each press. An open drawer absorbs the back press; otherwise
        // the exit dialog is shown.
        if ((drawer = (DrawerLayout) this
                .findViewById(R.id.drawer_layout))
                .isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            exitDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main__layout);
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);

        // checkPermissions is called here and again after the banner setup further down; each call
        // requests whatever is still ungranted at that moment.
        checkPermissions();

        // Must exist before any back press or drawer exit, since both call show on it.
        exitDialog = new ExitDialog(this);

        // Banner Ad Start

        final AdView adView = (AdView) findViewById(R.id.adView);
        // One request object is reused so the banner can reload after it closes.
        final AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public final void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public final void b() {
            }

            @Override
            public final void c() {
            }

            @Override
            public final void onAdClosed() {
                adView.loadAd(adRequest);
            }
        });


        // Banner Ad End

        checkPermissions();

        ImageView start = (ImageView)findViewById(R.id.start);
        ImageView studio = (ImageView)findViewById(R.id.studio);
        start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Main_Layout.this, Main2Activity.class));
            }
        });
        studio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only write storage is checked before the saved files screen opens. If it is
                // missing, the request is made again and the tap is dropped, so the user must tap
                // once more after granting.
                if (ContextCompat.checkSelfPermission(Main_Layout.this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    checkPermissions();
                    return;
                }
                Intent intent = new Intent(Main_Layout.this, Download_Activity.class);
                startActivity(intent);

            }
        });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer; it is added as a drawer
        // listener so that its icon follows the drawer's movement.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Sync the toggle's indicator with the current drawer state
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Item taps are handled by onNavigationItemSelected above.
        navigationView.setNavigationItemSelectedListener(this);
    }
}
