package app.config;

import java.util.Arrays;
import java.util.List;

/**
 * The game's settings. The ad unit ids, tokens and product ids are placeholders for the game's
 * own values.
 */
public class GameConfig {
    public static boolean adjustDebugLog = true;
    public static boolean adsDebugLog = true;
    public static boolean adjustEnabled = true;
    public static boolean iapEnabled = true;
    public static boolean verifyNonOrganic = true;
    // The banner goes at the bottom when true, else at the top
    public static boolean bannerAtBottom = true;
    // Banner margin in px
    public static int bannerMargin = 0;
    public static String interstitialAdUnitId = "interstitial_unit_id";
    public static String rewardedAdUnitId = "rewarded_unit_id";
    public static String bannerAdUnitId = "banner_unit_id";
    public static String rewardVideoPlacement = "rewarded_video";
    public static String adjustAppToken = "adjust_app_token";
    // Verification input: the Play install referrer and the deep link that opened the game
    public static String installReferrer = "";
    public static String bundleId = "com.skykak.puzzle.pdice";
    public static String deepLink = "";
    // Adjust event token for purchases
    public static String purchaseEventToken = "purchase_event_token";
    public static String packageName = "com.skykak.puzzle.pdice";
    public static List<String> iapProductIds = Arrays.asList("iap_coins");
    public static List<String> subscriptionProductIds = Arrays.asList("subs_vip");
}
