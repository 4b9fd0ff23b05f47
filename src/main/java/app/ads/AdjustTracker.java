/*
 * Decides whether an install counts as non-organic and reports revenue through a wrapper around
 * the Adjust SDK. init stores the activity and calls startTracking, which restores the saved flag,
 * copies it to AppState, initializes the wrapper with an attribution listener and may start a
 * verification. A non-organic attribution result or a successful verification calls
 * markNonOrganic, which saves the flag and may send OnNoWithTheWind. Each attribution result ends
 * with OnInstallAttributionEnd being sent to Unity.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.AdjustAttribution;
import com.applovin.mediation.MaxAd;
import com.unity3d.player.UnityPlayer;

import app.attribution.AttributionListener;
import app.attribution.AdjustCallback;
import app.config.GameConfig;
import app.prefs.PrefsStore;
import app.state.AppState;

import java.io.File;

/**
 * Handles install attribution and revenue tracking. Everything is skipped when
 * GameConfig.adjustEnabled was false when this object was built, and init then leaves activity
 * null.
 */
public class AdjustTracker {

    private Activity activity;
    private Context context;
    private Activity hostActivity;
    private boolean debugLogs = GameConfig.adjustDebugLog;
    private String logTag = "NSDK_Adjust_LOG_TAG";
    private boolean enabled = GameConfig.adjustEnabled;
    /**
     * Divisor that turns micro-unit purchase amounts into currency units in trackRevenue.
     */
    private final double microFactor = 1000000.0;
    /**
     * adid and network hold the latest attribution values and start empty; network is the payload
     * of OnNoWithTheWind.
     */
    public String adid = "";
    public boolean nonOrganic = false;
    public String network = "";

    private void startTracking() {
        if (!enabled) return;

        // Restores the flag saved by markNonOrganic, so an install marked earlier stays
        // non-organic and registerEvents skips verification.
        nonOrganic = PrefsStore.getBoolean("Adjust_isNon_organic");
        AppState.nonOrganic = nonOrganic;
        app.attribution.AdjustTracker.getInstance().initialize(activity, context, GameConfig.adjustAppToken, false, false, new AttributionListener() {
            @Override
            public void onAttribution(AdjustAttribution attribution) {
                onAttributionChanged(attribution);
            }
        });
        registerEvents();
    }

    private void registerEvents() {
        // Verification runs only for installs that are not yet non-organic, and only when
        // GameConfig.verifyNonOrganic is set.
        if (nonOrganic || !GameConfig.verifyNonOrganic) return;

        // A successful verification marks the install non-organic; an error changes nothing.
        app.attribution.AdjustTracker.getInstance().startVerify(GameConfig.installReferrer, GameConfig.bundleId, GameConfig.deepLink, new AdjustCallback() {
            @Override
            public void onSuccess() {
                markNonOrganic();
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Stores adid and network, then decides. The install is non-organic if it already was, if the
     * marker file exists, or if the lowercased network name is non-empty and not "organic". For
     * example, a network of "Organic" lowercases to "organic" and stays organic, while any other
     * named network is marked. OnInstallAttributionEnd is sent in every case, after any
     * OnNoWithTheWind that markNonOrganic sends.
     */
    private void onAttributionChanged(AdjustAttribution attribution) {
        adid = attribution.adid;
        log(logTag, "AdjustID_adid: " + adid);
        network = attribution.network;
        String organicFlag = "organic";
        if (nonOrganic || isOrganicFlagPresent()) {
            nonOrganic = true;
        } else {
            nonOrganic = false;
        }
        if (nonOrganic) {
            markNonOrganic();
        } else {
            log(logTag, "Attribution: " + attribution.toString());
            if (!TextUtils.isEmpty(attribution.network)) {
                log(logTag, "adjust_onAttributionChanged: " + attribution.network);
                String network = attribution.network.toLowerCase();
                if (!TextUtils.isEmpty(network) && !TextUtils.equals(network, organicFlag)) {
                    markNonOrganic();
                }
            }
        }
        notifyAttributionEnd();
    }

    private void notifyAttributionEnd() {
        sendUnityMessage("OnInstallAttributionEnd", "");
    }

    public static void sendUnityMessage(final String method, final String message) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("[Channel]", method, message);
            }
        });
    }

    // A marker file "organic.bytes" in the external files dir forces the non-organic state
    private boolean isOrganicFlagPresent() {
        // Needs the activity stored by init, so it only works after tracking has started.
        String path = activity.getExternalFilesDir("").getAbsolutePath() + "/organic.bytes";
        boolean organic = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                organic = true;
            }
        } catch (Exception e) {
            Log.e("Corvane", "崩溃");
        }
        return organic;
    }

    /**
     * Tracks only orders whose id starts with "GPA". The revenue arrives in micro-units and is
     * divided by microFactor, so 2990000 becomes 2.99. The current time in milliseconds is
     * appended to the order id, so each call sends a different id.
     */
    public void trackRevenue(double revenue, String currency, String orderId) {
        if (enabled) {
            if (orderId.startsWith("GPA")) {
                app.attribution.AdjustTracker.getInstance().trackEvent(GameConfig.purchaseEventToken, revenue / microFactor, currency, orderId + System.currentTimeMillis(), GameConfig.packageName);
            }
        }
    }

    public void trackAdjustEvent(long price, String currency, String receipt, String orderId, String transactionId, String signature, long timestamp) {
        if (enabled) {
            if (orderId.startsWith("GPA")) {
                // Adjust takes the subscription price as a whole long, so it stays in micro-units
                // (2,990,000 for 2.99) and keeps its fraction.
                app.attribution.AdjustTracker.getInstance().trackSubscription(price, currency, receipt, orderId, transactionId, signature, timestamp);
            }
        }
    }

    public void trackAdRevenue(MaxAd ad) {
        if (enabled) {
            app.attribution.AdjustTracker.getInstance().trackAdRevenue(ad);
        }
    }

    public void trackCustomEvent(String eventToken) {
        if (enabled) {
            app.attribution.AdjustTracker.getInstance().trackSimpleEvent(eventToken);
        }
    }

    public void init(Activity activity) {
        if (enabled) {
            this.activity = activity;
            this.context = activity;
            this.hostActivity = activity;
            startTracking();
        }
    }

    public void log(String tag, String message) {
        if (debugLogs) {
            Log.d(tag, message);
        }
    }

    /**
     * Saves the flag in AppState and in PrefsStore under the key that startTracking reads, then
     * tries to notify Unity. If the notify guards block it now, a later call to
     * notifyNoWithTheWind can still send the message.
     */
    public void markNonOrganic() {
        if (!enabled) return;
        nonOrganic = true;
        AppState.nonOrganic = true;
        PrefsStore.putBoolean("Adjust_isNon_organic", true);
        notifyNoWithTheWind();
    }

    /**
     * Sends the message only when tracking is enabled, AppState.attributionReady is true,
     * AppState.noWithTheWindSent is false and the install is non-organic, then sets
     * noWithTheWindSent. network is still empty if no attribution has arrived yet.
     */
    public void notifyNoWithTheWind() {
        if (!enabled) return;
        if (!AppState.attributionReady) return;
        if (AppState.noWithTheWindSent) return;
        if (nonOrganic) {
            sendUnityMessage("OnNoWithTheWind", network);
            AppState.noWithTheWindSent = true;
        }
    }
}
