package com.example.cutter;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.vstudio99.my.video.editor.cutter.converter.R;

public final class AdManager {

    private InterstitialAd interstitial;
    private Context context;

    // selects the second interstitial ad unit when set
     boolean showSecondAd = false;

    /**
     * Builds and loads an instance at once, so the first show() has one to check.
     */
    public AdManager(Context context) {
        this.context = context;
        interstitial = createAd(context);
        loadRequest();
    }

    /**
     * Creates an interstitial ad with the given context and sets its ad unit id.
     */
    private InterstitialAd createAd(Context context) {
        InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context
                .getString(showSecondAd ? R.string.interstitial_two : R.string.interstitial_one));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Flipping the flag makes the next reload alternate between the two unit strings.
                showSecondAd = !showSecondAd;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                reload();
            }
        });
        return interstitial;
    }

    /**
     * Loads the ad.
     */
    private void loadRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    /**
     * Shows the ad if it is ready, otherwise recreates and loads it.
     */
    public void show() {
        // If the check fails, a new instance is built and loaded instead of showing anything.
        if(interstitial != null && interstitial.isLoaded()) interstitial.show();
        else reload();
    }

    /**
     * Recreate ad and load.
     */
    void reload() {
        interstitial = createAd(context);
        loadRequest();
    }
}
