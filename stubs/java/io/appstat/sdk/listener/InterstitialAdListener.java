/* Stand-in for the AppStat ad SDK's interstitial listener (an ad service, not rebuilt here). */
package io.appstat.sdk.listener;

import io.appstat.sdk.InterstitialAd;
import io.appstat.sdk.model.Error;

public interface InterstitialAdListener {
    void onInterstitialLoading();

    void onInterstitialLoaded(InterstitialAd interstitialAd);

    void onInterstitialShowed();

    void onInterstitialError(Error error);

    void onInterstitialClosed();

    void onInterstitialClicked();
}
