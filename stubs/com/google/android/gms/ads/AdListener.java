/*
 * Stand-in for the Google Mobile Ads SDK: ad services are not rebuilt here. Callers override the
 * callbacks that they need; each one does nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void b() {
    }

    public void c() {
    }
}
