package app.config;

import java.util.Arrays;
import java.util.List;

/**
 * The game's settings. The ad unit ids, tokens and product ids are placeholders for the game's
 * own values.
 */
public class GameConfig {
    // Adjust debug log
    public static boolean paidFlagA = true;
    // Ads debug log
    public static boolean paidFlagB = true;
    // Adjust on
    public static boolean logEnabled = true;
    // Billing on
    public static boolean sdkReady = true;
    // Non-organic verification on
    public static boolean autoInit = true;
    // Banner at the bottom, else at the top
    public static boolean adsEnabled = true;
    // Banner margin in px
    public static int retryLimit = 0;
    // Interstitial ad unit id
    public static String adjustAppTokenA = "interstitial_unit_id";
    // Rewarded ad unit id
    public static String adjustAppTokenB = "rewarded_unit_id";
    // Banner ad unit id
    public static String pendingData = "banner_unit_id";
    public static String rewardVideoPlacement = "rewarded_video";
    // Adjust app token
    public static String sdkKey = "adjust_app_token";
    // Verification input: the Play install referrer and the deep link that opened the game
    public static String pendingReferrer = "";
    public static String bundleId = "com.skykak.puzzle.pdice";
    public static String pendingDeepLink = "";
    // Adjust event token for purchases
    public static String adjustEventName = "purchase_event_token";
    public static String packageName = "com.skykak.puzzle.pdice";
    public static List<String> iapProductIds = Arrays.asList("iap_coins");
    public static List<String> subscriptionProductIds = Arrays.asList("subs_vip");
}
