/*
 * Stand-in for the AppStat interstitial ad (an ad service, not rebuilt here). No ad is served:
 * load() reports the loading and then an error to the listener, and show() shows nothing.
 */
package io.appstat.sdk;

import android.content.Context;

import io.appstat.sdk.listener.InterstitialAdListener;
import io.appstat.sdk.model.Error;

public class InterstitialAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onInterstitialLoading();
            listener.onInterstitialError(new Error("No ad is served here"));
        }
    }

    public void show() {
    }
}
