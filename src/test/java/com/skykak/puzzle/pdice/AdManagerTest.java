package com.skykak.puzzle.pdice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;

import app.ads.AdManager;
import app.config.GameConfig;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AdManagerTest extends GameTest {
    private static final String REWARDED = "NSDK_ADSVideo_LOG_TAG";
    private static final String INTERSTITIAL = "NSDK_ADSInterstitia_LOG_TAG";

    private static List<String> ads() {
        return unity("[Channel].on");
    }

    private static int count(String tag, String message) {
        return Collections.frequency(logged(tag), message);
    }

    private MaxAdView banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MaxAdView) return (MaxAdView) content.getChildAt(i);
        }
        return null;
    }

    @Test
    public void startUpLoadsEachFormatOnItsDelay() {
        start();
        idleTo(1099);
        assertEquals(0, logged(REWARDED).size());
        idleTo(1100);
        assertEquals(Arrays.asList("[Channel].onVideoAdLoaded(rewarded_video)"), ads());
        idleTo(1299);
        assertEquals(0, count(INTERSTITIAL, "onAdLoaded"));
        idleTo(1300);
        assertEquals(1, count(INTERSTITIAL, "onAdLoaded"));
        idleTo(1499);
        assertEquals(null, banner());
        idleTo(1500);
        assertEquals(View.GONE, banner().getVisibility());
        assertFalse(banner().isAutoRefreshing());
    }

    @Test
    public void aFormatWithoutUnitIdIsNeverCreated() {
        GameConfig.interstitialAdUnitId = "";
        GameConfig.rewardedAdUnitId = "";
        GameConfig.bannerAdUnitId = "";
        AdManager ads = start().adManager;
        idle(3000);
        assertFalse(ads.isRewardedReady());
        assertFalse(ads.isInterstitialReady());
        ads.loadRewarded();
        ads.loadInterstitial();
        ads.showRewarded();
        ads.showInterstitial();
        ads.showBanner(10);
        idle(1000);
        assertEquals(0, logged(REWARDED).size() + logged(INTERSTITIAL).size() + ads().size());
        assertEquals(null, banner());
    }

    @Test
    public void rewardedShowsRewardsAndReloads() {
        AdManager ads = start().adManager;
        idle(700);
        // Created, not yet loaded: polling starts a load, and a show only loads.
        assertFalse(ads.isRewardedReady());
        idle(0);
        assertTrue(ads.isRewardedReady());
        ads.showRewarded();
        idle(0);
        assertEquals(Arrays.asList("[Channel].onVideoAdLoaded(rewarded_video)", "[Channel].onVideoAdOpen(rewarded_video)",
                "[Channel].onVideoAdRewarded(rewarded_video)", "[Channel].onVideoAdClosed(rewarded_video)",
                "[Channel].onVideoAdLoaded(rewarded_video)"), ads());
        assertTrue(logged("Adjust").contains("adRevenue source=applovin_max_sdk revenue=0.0015 currency=USD network=AppLovin unit=rewarded_unit_id"));
    }

    @Test
    public void rewardedNotReadyLoadsInsteadOfShowing() {
        AdManager ads = start().adManager;
        idle(700);
        ads.showRewarded();
        idle(0);
        assertEquals(Arrays.asList("[Channel].onVideoAdLoaded(rewarded_video)"), ads());
    }

    @Test
    public void failedLoadsRetryWithGrowingWaitsAndSuccessResetsIt() {
        AppLovinSdk.noFill = true;
        AdManager ads = start().adManager;
        idleTo(1100);
        String failed = "[Channel].onVideoAdFaiToLoaded(rewarded_video)";
        assertEquals(Arrays.asList(failed), ads());
        idleTo(3099);
        assertEquals(1, ads().size());
        idleTo(3100);
        assertEquals(2, ads().size());
        idleTo(7099);
        assertEquals(2, ads().size());
        idleTo(7100);
        assertEquals(3, ads().size());
        idleTo(7300);
        assertEquals(3, count(INTERSTITIAL, "onAdLoadFailed"));
        AppLovinSdk.noFill = false;
        idleTo(15300);
        assertTrue(ads.isRewardedReady());
        assertTrue(ads.isInterstitialReady());
        AppLovinSdk.noFill = true;
        ads.loadRewarded();
        idle(0);
        assertEquals(4, Collections.frequency(ads(), failed));
        // The success reset the wait to 2 s.
        idle(1999);
        assertEquals(4, Collections.frequency(ads(), failed));
        idle(1);
        assertEquals(5, Collections.frequency(ads(), failed));
    }

    @Test
    public void failedDisplayClosesAndLoadsAgain() {
        AdManager ads = start().adManager;
        idle(1300);
        AppLovinSdk.noFill = true;
        ads.showRewarded();
        ads.showInterstitial();
        idle(0);
        assertEquals(Arrays.asList("[Channel].onVideoAdLoaded(rewarded_video)", "[Channel].onVideoAdClosed(rewarded_video)",
                "[Channel].onVideoAdFaiToLoaded(rewarded_video)"), ads());
        // The interstitial's failed display is logged under the same words as a failed load.
        assertEquals(2, count(INTERSTITIAL, "onAdLoadFailed"));
    }

    @Test
    public void interstitialShowsClosesAndReloads() {
        AdManager ads = start().adManager;
        idle(1300);
        assertTrue(ads.isInterstitialReady());
        ads.showInterstitial();
        idle(0);
        assertEquals(Arrays.asList("[Channel].onInterstitialAdOpen(interstitial_unit_id)",
                "[Channel].onInterstitialAdClose(interstitial_unit_id)"), ads().subList(1, 3));
        assertEquals(2, count(INTERSTITIAL, "onAdLoaded"));
        ads.loadInterstitial();
        idle(0);
        assertEquals(3, count(INTERSTITIAL, "onAdLoaded"));
    }

    @Test
    public void bannerShowsAtTheBottomWithItsMarginAndHides() {
        AdManager ads = start().adManager;
        // Asked for after the banner exists but before its layout step, the margin is kept for it.
        idleTo(1000);
        ads.showBanner(40);
        idleTo(1600);
        MaxAdView banner = banner();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.isAutoRefreshing());
        assertEquals(81, params.gravity);
        assertEquals(40, params.bottomMargin);
        assertEquals(50, params.height);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(content.getHeight() - 40, banner.getBottom());
        // A visible banner moves to a new margin, and -1 keeps it.
        ads.showBanner(80);
        idle(100);
        assertEquals(content.getHeight() - 80, banner.getBottom());
        ads.showBanner(-1);
        idle(100);
        assertEquals(80, params.bottomMargin);
        ads.hideBanner();
        idle(0);
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(banner.isAutoRefreshing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void bannerOnATabletIsTallerAndCanSitAtTheTop() {
        GameConfig.bannerAtBottom = false;
        GameConfig.bannerMargin = 12;
        AdManager ads = start().adManager;
        idle(1500);
        ads.showBanner(-1);
        idle(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(49, params.gravity);
        assertEquals(12, params.topMargin);
        assertEquals(0, params.bottomMargin);
        assertEquals(90, params.height);
        assertSame(activity.findViewById(android.R.id.content), banner().getParent());
    }

    @Test
    public void adRevenueReachesAdjustOnlyWhenItIsOn() {
        GameConfig.adjustEnabled = false;
        AdManager ads = start().adManager;
        idle(1500);
        ads.showRewarded();
        ads.showInterstitial();
        idle(0);
        assertTrue(ads().contains("[Channel].onVideoAdRewarded(rewarded_video)"));
        assertTrue(ads().contains("[Channel].onInterstitialAdClose(interstitial_unit_id)"));
        assertEquals(0, logged("Adjust").size());
    }
}
