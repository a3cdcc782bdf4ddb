/*
 * Stand-in for the Google Mobile Ads SDK: an interstitial that shows no ad. A load posts
 * onAdLoaded() to the main thread and counts as loaded once that is delivered; a.c() "shows" it,
 * which posts onAdClosed() at once and leaves it not loaded. No network, no ad unit check.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    /** What the callers reach as {@code a}: {@code a()} tells whether an ad is loaded, {@code c()} shows it. */
    public final class Ad {

        public boolean a() {
            return loaded;
        }

        public void c() {
            loaded = false;
            handler.post(() -> {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            });
        }
    }

    public final Ad a = new Ad();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        handler.post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }
}
