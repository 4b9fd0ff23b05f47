/*
 * Runs the AppLovin MAX banner, interstitial and rewarded ads for a Unity game and reports their
 * events to Unity. attach must come first: it stores the activity, creates a main-looper Handler
 * and calls initSdk 500 ms later. When the SDK finishes initializing, each ad format whose unit id
 * in GameConfig is non-empty is created after a short stagger, and its first load comes later
 * still. The public show, load and ready calls act only once the matching ad object exists.
 * Interstitial and rewarded loads that fail are retried with backoff on the same handler, and all
 * three formats pass paid revenue to UnityPlayerActivity.SUPActivity.noAdjustSDK.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.skykak.puzzle.pdice.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import app.config.GameConfig;

import java.util.concurrent.TimeUnit;

public class AdManager {

    /**
     * Set by attach, where activity, context and rootActivity all receive the same Activity; ad
     * objects are built with activity and the banner is added to rootActivity's content view.
     */
    private Activity activity;
    private Context context;
    private Activity rootActivity;
    /**
     * Main-looper Handler created in attach. Delayed creation, first loads, retries and every show
     * or hide request run on it, so they reach the ad SDK on the main thread whichever thread
     * called in.
     */
    private Handler handler;
    private Long startTime;
    private boolean logEnabled = GameConfig.adsDebugLog;

    /**
     * Null until createBanner runs, so hideBanner and showBanner do nothing before then or when no
     * banner unit id is configured.
     */
    private MaxAdView bannerView = null;
    /**
     * Null until createBanner's delayed layout step builds it; while it is null,
     * updateBannerMargin only stores the margin.
     */
    private FrameLayout.LayoutParams bannerParams = null;
    // -1 until a margin is set, by showBanner or by createBanner's delayed layout step
    private int bannerMargin = -1;

    private MaxRewardedAd rewardedAd = null;
    /**
     * Not changed in this class, so a failed load always schedules a retry; rewardedRetryCount
     * counts failures since the last successful load and sets the backoff exponent.
     */
    private boolean rewardedRetry = true;
    private int rewardedRetryCount = 0;

    private MaxInterstitialAd interstitialAd = null;
    private boolean interstitialRetry = true;
    private int interstitialRetryCount = 0;

    private String rewardedLogTag = "NSDK_ADSVideo_LOG_TAG";
    private String interstitialLogTag = "NSDK_ADSInterstitia_LOG_TAG";
    private String bannerLogTag = "NSDK_ADSBanner_LOG_TAG";

    private void logRewarded(String message) {
    }

    /**
     * Builds the interstitial, wires its revenue and event listeners, then starts its first load
     * 600 ms later.
     */
    private void createInterstitial() {
        // The ad unit id is GameConfig.interstitialAdUnitId. scheduleInterstitial only reaches
        // this method when that value is non-null and non-empty.
        interstitialAd = new MaxInterstitialAd(GameConfig.interstitialAdUnitId, activity);
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                UnityPlayerActivity.SUPActivity.noAdjustSDK.trackAdRevenue(ad);
            }
        });
        // Unity receives click, open and close messages that carry the interstitial unit id. A
        // hidden ad and a display failure both start a new load, so a fresh ad is being prepared
        // for the next showInterstitial.
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdClicked(MaxAd ad) {
                log(interstitialLogTag, "onAdClicked");
                AdManager.sendUnityMessage("onInterstitialAdClick", GameConfig.interstitialAdUnitId);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                log(interstitialLogTag, "onAdLoadFailed");
                interstitialAd.loadAd();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                log(interstitialLogTag, "onAdDisplayed");
                AdManager.sendUnityMessage("onInterstitialAdOpen", GameConfig.interstitialAdUnitId);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                log(interstitialLogTag, "onAdHidden");
                interstitialAd.loadAd();
                AdManager.sendUnityMessage("onInterstitialAdClose", GameConfig.interstitialAdUnitId);
            }

            @Override
            public void onAdLoadFailed(String unit, MaxError error) {
                log(interstitialLogTag, "onAdLoadFailed");
                if (interstitialRetry) {
                    interstitialRetryCount++;
                    // Exponential backoff, capped at 2^6 seconds
                    long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, interstitialRetryCount)));
                    // Worked delays: the first failure waits 2^1 s = 2000 ms, the third 8000 ms,
                    // the sixth and any later one 64000 ms. A retry that fails again comes back
                    // here and raises the count.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interstitialAd.loadAd();
                        }
                    }, delay);
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                log(interstitialLogTag, "onAdLoaded");
                // A success resets the count, so the next run of failures starts again at 2 s.
                if (interstitialRetry) {
                    interstitialRetryCount = 0;
                }
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        }, 600);
    }

    /**
     * A null or empty banner unit id skips the banner entirely, leaving bannerView null. The two
     * schedule methods below follow the same rule, with delays of 200 ms and 100 ms.
     */
    private void scheduleBanner() {
        if (GameConfig.bannerAdUnitId != null && GameConfig.bannerAdUnitId.length() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    createBanner();
                }
            }, 300);
        }
    }

    private void scheduleInterstitial() {
        if (GameConfig.interstitialAdUnitId != null && GameConfig.interstitialAdUnitId.length() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    createInterstitial();
                }
            }, 200);
        }
    }

    private void scheduleRewarded() {
        if (GameConfig.rewardedAdUnitId != null && GameConfig.rewardedAdUnitId.length() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    createRewarded();
                }
            }, 100);
        }
    }

    /**
     * Debug output is on only when GameConfig.adsDebugLog was true when this object was built.
     */
    private void log(String tag, String message) {
        if (logEnabled) {
            Log.d(tag, message);
        }
    }

    /**
     * Creates the banner hidden and with auto refresh stopped, so nothing appears or refreshes
     * until showBanner. 700 ms later it sizes and places the view, adds it to the content view and
     * loads an ad into it while it is still hidden.
     */
    private void createBanner() {
        bannerView = new MaxAdView(GameConfig.bannerAdUnitId, activity);
        bannerView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                UnityPlayerActivity.SUPActivity.noAdjustSDK.trackAdRevenue(ad);
            }
        });
        bannerView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdClicked(MaxAd ad) {
                log(bannerLogTag, "onAdClicked");
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                log(bannerLogTag, "onAdCollapsed");
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                log(bannerLogTag, "onAdDisplayFailed");
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                log(bannerLogTag, "onAdDisplayed");
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
                log(bannerLogTag, "onAdExpanded");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                log(bannerLogTag, "onAdHidden");
            }

            @Override
            public void onAdLoadFailed(String unit, MaxError error) {
                log(bannerLogTag, "onAdLoadFailed");
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                log(bannerLogTag, "onAdLoaded");
            }
        });
        bannerView.setVisibility(View.GONE);
        bannerView.stopAutoRefresh();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The height is 90 dp on tablets and 50 dp otherwise, converted to pixels for this
                // device; the width fills the parent.
                boolean isTablet = AppLovinSdkUtils.isTablet(activity);
                int heightDp = isTablet ? 90 : 50;
                int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);
                bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
                // The first margin comes from GameConfig.bannerMargin, unless showBanner asked for
                // one before this step. It goes on the bottom edge when GameConfig.bannerAtBottom
                // is true and on the top edge otherwise.
                if (bannerMargin == -1) bannerMargin = GameConfig.bannerMargin;
                if (GameConfig.bannerAtBottom) {
                    bannerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    bannerParams.bottomMargin = bannerMargin;
                } else {
                    bannerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    bannerParams.topMargin = bannerMargin;
                }
                bannerView.setLayoutParams(bannerParams);
                ViewGroup rootView = rootActivity.findViewById(android.R.id.content);
                // Removing the view first keeps it from being added to the content view a second
                // time; ViewGroup.addView throws if the child already has a parent.
                rootView.removeView(bannerView);
                rootView.addView(bannerView);
                bannerView.loadAd();
            }
        }, 700);
    }

    /**
     * Gets the rewarded ad for the configured unit id, wires its revenue and event listeners, and
     * starts the first load 500 ms later. Every Unity message it sends carries
     * GameConfig.rewardVideoPlacement rather than the unit id.
     */
    private void createRewarded() {
        rewardedAd = MaxRewardedAd.getInstance(GameConfig.rewardedAdUnitId, activity);
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                UnityPlayerActivity.SUPActivity.noAdjustSDK.trackAdRevenue(ad);
            }
        });
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdClicked(MaxAd ad) {
                logRewarded(" RewardedAd: onAdClicked " + ad.getNetworkName());
                log(rewardedLogTag, "onAdClicked");
                AdManager.sendUnityMessage("onVideoAdClick", GameConfig.rewardVideoPlacement);
            }

            // A display failure sends Unity the same onVideoAdClosed message as a normal close,
            // and like onAdHidden it starts a new load.
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                logRewarded(" RewardedAd: onAdDisplayFailed " + ad.getNetworkName());
                log(rewardedLogTag, "onAdDisplayFailed");
                AdManager.sendUnityMessage("onVideoAdClosed", GameConfig.rewardVideoPlacement);
                rewardedAd.loadAd();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                logRewarded(" RewardedAd: onAdDisplayed " + ad.getNetworkName());
                log(rewardedLogTag, "onAdDisplayed");
                AdManager.sendUnityMessage("onVideoAdOpen", GameConfig.rewardVideoPlacement);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                log(rewardedLogTag, "onAdHidden");
                rewardedAd.loadAd();
                AdManager.sendUnityMessage("onVideoAdClosed", GameConfig.rewardVideoPlacement);
            }

            @Override
            public void onAdLoadFailed(String unit, MaxError error) {
                logRewarded(" RewardedAd: onAdLoadFailed " + unit);
                log(rewardedLogTag, "onAdLoadFailed");
                // Unity hears of every failed load, failed retries included, and then the next
                // retry is scheduled with the same backoff as the interstitial: 2 s, 4 s, 8 s, up
                // to 64 s.
                AdManager.sendUnityMessage("onVideoAdFaiToLoaded", GameConfig.rewardVideoPlacement);
                if (rewardedRetry) {
                    rewardedRetryCount++;
                    // Exponential backoff, capped at 2^6 seconds
                    long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, rewardedRetryCount)));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rewardedAd.loadAd();
                        }
                    }, delay);
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // Every successful load is reported to Unity and clears the failure count, whether
                // it was a first load, a retry or a reload after closing.
                log(rewardedLogTag, "onAdLoaded");
                AdManager.sendUnityMessage("onVideoAdLoaded", GameConfig.rewardVideoPlacement);
                if (rewardedRetry) {
                    rewardedRetryCount = 0;
                }
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                logRewarded(" RewardedAd: onRewardedVideoCompleted " + ad.getNetworkName());
                log(rewardedLogTag, "onRewardedVideoCompleted");
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                log(rewardedLogTag, "onRewardedVideoStarted");
            }

            // onVideoAdRewarded is the only Unity message tied to earning the reward; the video's
            // start and completion are only logged.
            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                logRewarded(" RewardedAd: onUserRewarded " + ad.getNetworkName());
                log(rewardedLogTag, "onUserRewarded");
                AdManager.sendUnityMessage("onVideoAdRewarded", GameConfig.rewardVideoPlacement);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
            }
        }, 500);
    }

    /**
     * Applies a margin passed to showBanner to whichever edge GameConfig.bannerAtBottom selects.
     */
    private void updateBannerMargin(int margin) {
        // A margin of -1 keeps the current margin, and an equal value changes nothing.
        // Before createBanner's delayed layout step has set bannerParams, that step applies it.
        if (margin == -1 || margin == bannerMargin) return;
        // Worked case: a call to showBanner(24) before the layout step stores 24 here and returns
        // at the next check. The layout step then finds bannerMargin is not -1 and uses 24 instead
        // of GameConfig.bannerMargin.
        bannerMargin = margin;
        if (bannerParams == null) return;
        if (GameConfig.bannerAtBottom) {
            bannerParams.bottomMargin = margin;
        } else {
            bannerParams.topMargin = margin;
        }
        // Passing the changed params back to the view makes it lay out again with the new margin.
        bannerView.setLayoutParams(bannerParams);
    }

    /**
     * Posts to the UI thread of UnityPlayer.currentActivity, then calls the method named by method
     * on the Unity object "[Channel]" with message as its single string argument.
     */
    public static void sendUnityMessage(final String method, final String message) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("[Channel]", method, message);
            }
        });
    }

    /**
     * Selects MAX mediation and initializes the SDK. The ad formats are created only from the
     * initialization callback, so none of them exists before the SDK is ready.
     */
    public void initSdk() {
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration config) {
                // Creation is staggered by the schedule delays: rewarded at 100 ms, interstitial
                // at 200 ms and banner at 300 ms, each skipped when its unit id is empty.
                scheduleRewarded();
                scheduleInterstitial();
                scheduleBanner();
                onSdkReady();
            }
        });
    }

    /**
     * Hides the banner and stops its refresh on the handler, after any show request queued
     * earlier.
     */
    public void hideBanner() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    bannerView.setVisibility(View.GONE);
                    bannerView.stopAutoRefresh();
                }
            }
        });
    }

    /**
     * Must be the first call, because it creates the handler that every other public method posts
     * to; SDK initialization starts 500 ms later.
     */
    public void attach(Activity activity) {
        startTime = System.currentTimeMillis() * 1000L;
        this.activity = activity;
        this.context = activity;
        this.rootActivity = activity;
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initSdk();
            }
        }, 500);
    }

    /**
     * Returns true only when an interstitial exists and is ready. When one exists but is not
     * ready, this also starts a load, so polling both checks for an ad and requests one; before
     * the interstitial is created it just returns false.
     */
    public boolean isInterstitialReady() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            return true;
        } else if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
        return false;
    }

    /**
     * Same check, with a load on a miss, as isInterstitialReady, for the rewarded ad.
     */
    public boolean isRewardedReady() {
        if (rewardedAd != null && rewardedAd.isReady()) {
            return true;
        } else if (rewardedAd != null) {
            rewardedAd.loadAd();
        }
        return false;
    }

    /**
     * Both load methods do nothing until their ad object exists, and they call loadAd on the
     * caller's thread rather than through the handler.
     */
    public void loadInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    public void loadRewarded() {
        if (rewardedAd != null) {
            rewardedAd.loadAd();
        }
    }

    /**
     * The margin is in pixels, as FrameLayout margins are, and -1 keeps the current one. The view
     * is made visible and starts refreshing even if no ad has loaded yet.
     */
    public void showBanner(final int margin) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    updateBannerMargin(margin);
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.startAutoRefresh();
                }
            }
        });
    }

    /**
     * If the interstitial is not ready, this starts a load instead and shows nothing. The caller
     * gets no signal, so a later call is needed to show the ad.
     */
    public void showInterstitial() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.showAd();
                } else if (interstitialAd != null) {
                    interstitialAd.loadAd();
                }
            }
        });
    }

    /**
     * Same choice between showing and loading as showInterstitial, for the rewarded ad; Unity
     * learns the outcome through the listener messages.
     */
    public void showRewarded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardedAd != null && rewardedAd.isReady()) {
                    rewardedAd.showAd();
                } else if (rewardedAd != null) {
                    rewardedAd.loadAd();
                }
            }
        });
    }

    private void onSdkReady() {
    }
}
