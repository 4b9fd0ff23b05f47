// Stand-in for the AppLovin MAX ad SDK (an ad service, not to be had here): only what app.ads.AdManager calls.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.function.Consumer;

/** What the interstitial and the rewarded ad share: a load answered on the main looper, one show per load. */
abstract class FullscreenAd {
    final String adUnitId;
    final Activity activity;
    final Handler handler = new Handler(Looper.getMainLooper());
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    FullscreenAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        answerLoad(handler, adUnitId, listener, ad -> loadedAd = ad);
    }

    /** Answers a load on the main looper: no fill while AppLovinSdk.noFill is on, else a new ad, handed to filled first. */
    static void answerLoad(Handler handler, String adUnitId, MaxAdListener listener, Consumer<MaxAd> filled) {
        // Loads fill at once with a made-up ad unless noFill is on; the SDK requests one over the
        // network.
        handler.post(() -> {
            if (AppLovinSdk.noFill) {
                listener.onAdLoadFailed(adUnitId, new MaxError());
                return;
            }
            MaxAd ad = new MaxAd(adUnitId);
            filled.accept(ad);
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /**
     * Runs the whole show synchronously with nothing on screen; the SDK calls these as the user
     * watches and closes.
     */
    public void showAd() {
        MaxAd ad = loadedAd;
        if (ad == null) return;
        loadedAd = null;
        if (AppLovinSdk.noFill) {
            listener.onAdDisplayFailed(ad, new MaxError());
            return;
        }
        listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        played(ad);
        listener.onAdHidden(ad);
    }

    /** What happens between display and close. */
    void played(MaxAd ad) {
    }
}
