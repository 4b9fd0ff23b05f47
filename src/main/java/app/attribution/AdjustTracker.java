package app.attribution;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustPlayStoreSubscription;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.applovin.mediation.MaxAd;

import app.state.AppState;

/**
 * The calls into the Adjust SDK. AppState.attributionReady is set when the first attribution
 * arrives, before the listener hears of it.
 */
public class AdjustTracker {

    private static AdjustTracker instance;

    public static AdjustTracker getInstance() {
        if (instance == null) {
            instance = new AdjustTracker();
        }
        return instance;
    }

    public void initialize(Activity activity, Context context, String appToken, boolean sandbox, boolean verboseLog, final AttributionListener listener) {
        AdjustConfig config = new AdjustConfig(context, appToken, sandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        if (verboseLog) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                AppState.attributionReady = true;
                listener.onAttribution(attribution);
            }
        });
        Adjust.onCreate(config);
    }

    /**
     * Decides on the device whether the install came from a campaign: a Play install referrer
     * naming a source other than google-play or a medium other than organic, or a deep link
     * that opens this app.
     */
    public void startVerify(String referrer, String bundleId, String deepLink, AdjustCallback callback) {
        if (isCampaignReferrer(referrer) || isOwnDeepLink(deepLink, bundleId)) {
            callback.onSuccess();
        } else {
            callback.onError();
        }
    }

    private boolean isCampaignReferrer(String referrer) {
        if (TextUtils.isEmpty(referrer)) return false;
        Uri query = Uri.parse("?" + referrer);
        String source = query.getQueryParameter("utm_source");
        String medium = query.getQueryParameter("utm_medium");
        return (!TextUtils.isEmpty(source) && !source.equals("google-play"))
                || (!TextUtils.isEmpty(medium) && !medium.equals("organic"));
    }

    private boolean isOwnDeepLink(String deepLink, String bundleId) {
        if (TextUtils.isEmpty(deepLink) || TextUtils.isEmpty(bundleId)) return false;
        Uri uri = Uri.parse(deepLink);
        return bundleId.equals(uri.getScheme()) || bundleId.equals(uri.getHost());
    }

    public void trackEvent(String eventToken, double revenue, String currency, String orderId, String packageName) {
        AdjustEvent event = new AdjustEvent(eventToken);
        event.setRevenue(revenue, currency);
        event.setOrderId(orderId);
        event.addCallbackParameter("packageName", packageName);
        Adjust.trackEvent(event);
    }

    public void trackSubscription(long price, String currency, String sku, String orderId, String signature, String purchaseToken, long purchaseTime) {
        AdjustPlayStoreSubscription subscription = new AdjustPlayStoreSubscription(price, currency, sku, orderId, signature, purchaseToken);
        subscription.setPurchaseTime(purchaseTime);
        Adjust.trackPlayStoreSubscription(subscription);
    }

    public void trackAdRevenue(MaxAd ad) {
        AdjustAdRevenue adRevenue = new AdjustAdRevenue(AdjustConfig.AD_REVENUE_APPLOVIN_MAX);
        adRevenue.setRevenue(ad.getRevenue(), "USD");
        adRevenue.setAdRevenueNetwork(ad.getNetworkName());
        adRevenue.setAdRevenueUnit(ad.getAdUnitId());
        Adjust.trackAdRevenue(adRevenue);
    }

    public void trackSimpleEvent(String eventToken) {
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }
}
