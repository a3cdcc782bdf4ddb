package com.example.cutter;

import android.content.Context;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.vstudio99.my.video.editor.cutter.converter.R;

public final class AdManager {

    private g interstitial;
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
    private g createAd(Context context) {
        g interstitial = new g(context);
        interstitial.a(context
                .getString(showSecondAd ? R.string.interstitial_two : R.string.interstitial_one));
        interstitial.a(new a_2() {
            @Override
            public void a() {
                // Flipping the flag makes the next reload alternate between the two unit strings.
                showSecondAd = !showSecondAd;
            }

            @Override
            public void a(int errorCode) {
            }

            @Override
            public void d() {
                reload();
            }
        });
        return interstitial;
    }

    /**
     * Loads the ad.
     */
    private void loadRequest() {
        c_2 adRequest = new c_2.a().a();
        interstitial.a(adRequest);
    }

    /**
     * Shows the ad if it is ready, otherwise recreates and loads it.
     */
    public void show() {
        // If the check fails, a new instance is built and loaded instead of showing anything.
        if(interstitial != null && interstitial.a.a()) interstitial.a.c();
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
