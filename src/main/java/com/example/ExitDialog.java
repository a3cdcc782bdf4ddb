/*
 * Shows an exit prompt over the given activity, with a banner ad, a promo icon, an exit button and
 * a rate button. onCreate styles the window, binds the views from custom_dialog, and then picks
 * one of two setups by checking for an active network. With a network, it starts an ad load whose
 * callbacks switch between the ad with the main layout and the promo icon, and it routes the three
 * taps to exitApp, openPromoApp and rateApp. Without one, it shows the exit text and installs
 * inline listeners that do the same exit and rate work, leaving the ad and the promo icon unwired.
 */
package com.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vstudio99.my.video.editor.cutter.converter.R;

/**
 * Exiting and opening the store both go through the activity passed in, not through the dialog's
 * own context.
 */
public final class ExitDialog extends Dialog {

    /**
     * Bound in onCreate; in both setups its listener finishes the activity and ends the process.
     */
    public TextView okButton;

    public TextView exitText;

    public TextView rateButton;
    /**
     * A load is requested only when a network is active, and its visibility is then driven by the
     * ad listener.
     */
    public AdView adView;
    /**
     * Set once by the constructor and used for getSystemService, finish and startActivity.
     */
    public Activity activity;

    public ExitDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A transparent window background, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Hides the status bar while the dialog is up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // It has to be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        this.okButton = (TextView) findViewById(R.id.ok_id);
        this.exitText = (TextView) findViewById(R.id.exit_txt_id);
        this.rateButton = (TextView) findViewById(R.id.rate_id);
        this.adView = (AdView) findViewById(R.id.adView);
        // These two layouts are locals, and the ad listener below captures them to swap between
        // the ad and the promo icon.
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main);
        LinearLayout appIconLayout = (LinearLayout) findViewById(R.id.app_icon_id);
        ConnectivityManager connectivityManager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when nothing is connected, and a null manager is
        // treated the same way, so both cases fall through to the offline setup.
        if ((connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null) != null) {
            AdListener adListener = new AdListener() {
                @Override
                public final void onAdLoaded() {
                    super.onAdLoaded();
                    // This callback shows the ad and the main layout and hides the promo icon;
                    // the other callback reverses that.
                    ExitDialog.this.adView.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.VISIBLE);
                    appIconLayout.setVisibility(View.GONE);
                }

                @Override
                public final void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    mainLayout.setVisibility(View.GONE);
                    appIconLayout.setVisibility(View.VISIBLE);
                }
            };
            // The load runs asynchronously, so until a callback arrives every view keeps the
            // visibility set in the layout.
            this.adView.loadAd(new AdRequest.Builder().build());
            this.adView.setAdListener(adListener);
            appIconLayout.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ExitDialog.this.openPromoApp(view);
                }
            });
            this.okButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ExitDialog.this.exitApp(view);
                }
            });
            this.rateButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ExitDialog.this.rateApp(view);
                }
            });
            // Returning here skips the offline setup, so exitText keeps the visibility the layout
            // gave it.
            return;
        }
        // On the offline path no ad is requested and the promo icon gets no click listener, so
        // tapping it does nothing.
        this.exitText.setVisibility(View.VISIBLE);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                ExitDialog.this.activity.finish();
                // finish alone would leave the process running; System.exit(0) ends it at once.
                System.exit(0);
            }
        });
        this.rateButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Uri uri = Uri.parse("market://details?id=" + ExitDialog.this.activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY drops the store screen from history once the user leaves it, and
                // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task instead of on top of
                // this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    ExitDialog.this.activity.startActivity(intent);
                } catch (ActivityNotFoundException unused) {
                    // Reached when no installed app handles market links, so the same package id
                    // is opened as a web page instead.
                    ExitDialog.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + ExitDialog.this.activity.getPackageName())));
                }
            }
        });
    }

    /**
     * Does the same work as the offline exit listener; the view argument is unused.
     */
    private void exitApp(View view) {
        this.activity.finish();
        System.exit(0);
    }

    /**
     * Opens a fixed store listing. There is no catch here, so an ActivityNotFoundException from
     * startActivity propagates.
     */
    private void openPromoApp(View view) {
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.vstudio99.photo.filter.effects.editor.picture")));
    }

    private void rateApp(View view) {
        Uri uri = Uri.parse("market://details?id=" + this.activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.activity.getPackageName())));
        }
    }
}
