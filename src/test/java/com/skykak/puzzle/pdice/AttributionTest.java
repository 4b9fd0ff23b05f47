package com.skykak.puzzle.pdice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;

import app.ads.AdjustTracker;
import app.config.GameConfig;
import app.prefs.PrefsStore;
import app.state.AppState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AttributionTest extends GameTest {
    private static final List<String> ORGANIC = Collections.singletonList("[Channel].OnInstallAttributionEnd()");

    private static List<String> nonOrganic(String network) {
        return Arrays.asList("[Channel].OnNoWithTheWind(" + network + ")", "[Channel].OnInstallAttributionEnd()");
    }

    private static List<String> attribution() {
        return unity("[Channel].On");
    }

    @Test
    public void organicAttributionIsKeptAndReported() {
        GameConfig.verifyNonOrganic = false;
        AdjustTracker tracker = start().noAdjustSDK;
        assertEquals("Organic", tracker.network);
        assertEquals(32, tracker.adid.length());
        assertFalse(tracker.nonOrganic);
        assertEquals(ORGANIC, attribution());
        assertFalse(PrefsStore.getBoolean("Adjust_isNon_organic"));
        assertTrue(logged("Adjust").contains("start appToken=adjust_app_token environment=production logLevel=INFO"));
    }

    @Test
    public void aNonOrganicNetworkIsReportedOnceAndPersists() {
        Adjust.attributionNetwork = "Facebook Installs";
        // A campaign referrer too: the install is marked twice, Unity hears of it once.
        GameConfig.installReferrer = "utm_source=facebook&utm_medium=cpc";
        start();
        assertEquals(nonOrganic("Facebook Installs"), attribution());
        assertTrue(PrefsStore.getBoolean("Adjust_isNon_organic"));

        // The next run of the game begins non-organic.
        AppState.nonOrganic = AppState.attributionReady = AppState.noWithTheWindSent = false;
        Adjust.attributionNetwork = "Organic";
        GameConfig.installReferrer = "";
        AdjustTracker tracker = start().noAdjustSDK;
        assertEquals(nonOrganic("Organic"), attribution().subList(2, 4));
        assertTrue(tracker.nonOrganic && AppState.nonOrganic);
    }

    @Test
    public void theMarkerFileMakesAnyInstallNonOrganic() throws Exception {
        GameConfig.verifyNonOrganic = false;
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "organic.bytes").createNewFile());
        start();
        assertEquals(nonOrganic("Organic"), attribution());
    }

    @Test
    public void verificationMarksCampaignInstallsOnlyAndUnityHearsAfterAttribution() {
        String[][] cases = {
                {"utm_source=google-play&utm_medium=organic", "", "organic"},
                {"", "", "organic"},
                {"utm_source=google-play&utm_medium=cpc", "", "non-organic"},
                {"", "com.skykak.puzzle.pdice://level/3", "non-organic"},
                {"", "https://com.skykak.puzzle.pdice/level/3", "non-organic"},
        };
        for (String[] c : cases) {
            PrefsStore.putBoolean("Adjust_isNon_organic", false);
            AppState.nonOrganic = AppState.attributionReady = AppState.noWithTheWindSent = false;
            GameConfig.installReferrer = c[0];
            GameConfig.deepLink = c[1];
            int before = attribution().size();
            start();
            // Marked during start-up, before the attribution: the message carries its network.
            assertEquals(c[0] + c[1], c[2].equals("organic") ? ORGANIC : nonOrganic("Organic"), attribution().subList(before, attribution().size()));
        }
    }

    @Test
    public void revenueAndEventsReachAdjust() {
        AdjustTracker tracker = start().noAdjustSDK;
        long before = System.currentTimeMillis();
        tracker.trackRevenue(990000, "USD", "GPA.1");
        tracker.trackRevenue(990000, "USD", "1234");
        tracker.trackAdjustEvent(2990000, "USD", "subs_vip", "GPA.2", "sig", "token", 77);
        tracker.trackAdjustEvent(2990000, "USD", "subs_vip", "2345", "sig", "token", 77);
        tracker.trackCustomEvent("level_up");
        List<String> tracked = logged("Adjust").subList(1, 4);
        String event = tracked.get(0);
        assertTrue(event, event.startsWith("event token=purchase_event_token revenue=0.99 currency=USD orderId=GPA.1"));
        long time = Long.parseLong(event.substring(event.indexOf("GPA.1") + 5, event.indexOf(" callback")));
        assertTrue(time >= before && time <= System.currentTimeMillis());
        assertTrue(event.endsWith("callbackParameters={packageName=com.skykak.puzzle.pdice}"));
        assertEquals(Arrays.asList("subscription sku=subs_vip price=2990000 currency=USD orderId=GPA.2 signature=sig purchaseToken=token purchaseTime=77",
                "event token=level_up revenue=null currency=null orderId=null callbackParameters={}"), tracked.subList(1, 3));
        assertEquals(4, logged("Adjust").size());
    }

    @Test
    public void nothingIsTrackedOrSentWhenAdjustIsOff() throws Exception {
        GameConfig.adjustEnabled = false;
        Adjust.attributionNetwork = "Facebook Installs";
        AdjustTracker tracker = start().noAdjustSDK;
        tracker.trackRevenue(990000, "USD", "GPA.1");
        tracker.trackAdjustEvent(2990000, "USD", "subs_vip", "GPA.2", "sig", "token", 77);
        tracker.trackCustomEvent("level_up");
        tracker.markNonOrganic();
        idle(100);
        assertEquals(0, logged("Adjust").size());
        assertEquals(0, attribution().size());
        assertFalse(PrefsStore.getBoolean("Adjust_isNon_organic"));
    }
}
