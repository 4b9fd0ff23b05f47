/*
 * Connects Unity to a Google Play billing manager. Unity calls the pdiceu3d_ methods, and results
 * go back through the notify methods, which message the Unity object "[IapSDK]". pdiceu3d_InitIAP
 * must come first: it builds the Gson instance and the manager, registers this object as the
 * manager's callback and starts it with the SKU JSON. The query, login and purchase calls all rely
 * on that manager already existing.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.garsavik.sdk.ainternal.iap.GoogleIapManager;
import com.garsavik.sdk.ainternal.iap.IapItem;
import com.unity3d.player.UnityPlayer;

import app.config.GameConfig;

import java.util.List;

/**
 * Bridge between Unity and the Google Play billing manager. Every pdiceu3d_ call returns early,
 * with null, false or nothing, unless GameConfig.iapEnabled is true.
 */
public class IapBridge {

    private Activity activity;
    private Context context;
    private Activity unityActivity;
    private Long startTime;
    private boolean enabled = true;

    private Gson gson = null;
    private GoogleIapManager iapClient = null;
    private boolean itemsQueried = false;
    private boolean subscriptionsQueried = false;

    private void setActivity(Activity activity) {
        startTime = System.currentTimeMillis() * 1000L;
        this.activity = activity;
        this.context = activity;
        this.unityActivity = activity;
    }

    public static void sendUnityMessage(final String method, final String message) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("[IapSDK]", method, message);
            }
        });
    }

    /**
     * Releases the manager and clears the reference, so a later pdiceu3d_InitIAP builds a fresh
     * one.
     */
    public void dispose() {
        if (!GameConfig.iapEnabled) return;
        if (iapClient != null) {
            iapClient.release();
            iapClient = null;
        }
    }

    /**
     * A null id is sent as an empty string, as in notifySubscriptionRefreshed.
     */
    public void notifyGameShippingItem(String itemId) {
        sendUnityMessage("OnGameShippingItem", itemId != null ? itemId : "");
    }

    public void init(Activity activity) {
        if (!GameConfig.iapEnabled) return;
        setActivity(activity);
    }

    public void notifyItemsQueried() {
        itemsQueried = true;
        sendUnityMessage("OnReceiveShowQueryToIapItems", "");
    }

    public void notifySubscriptionsQueried() {
        subscriptionsQueried = true;
        sendUnityMessage("OnReceiveShowQueryToSubscriptions", "");
    }

    public void notifySubscriptionRefreshed(String productId) {
        sendUnityMessage("OnRefreshValidUserSubscription", productId != null ? productId : "");
    }

    /**
     * Status codes go to Unity as decimal strings, so a status of 0 arrives as "0".
     */
    public void notifyInAppPaymentResult(int status) {
        sendUnityMessage("OnUserInAppPaymentResult", Integer.toString(status));
    }

    public void notifySubscriptionPaymentResult(int status) {
        sendUnityMessage("OnUserPaySubscriptionResult", Integer.toString(status));
    }

    public void pdiceu3d_AsyncQueryIapItems() {
        if (!GameConfig.iapEnabled) return;
        iapClient.refreshSkuDetails();
    }

    /**
     * Serializes the shop items with Gson. A null or empty list returns null rather than "[]", so
     * Unity gets no JSON at all.
     */
    public String pdiceu3d_GetIapItems_Json() {
        if (!GameConfig.iapEnabled) return null;
        List<IapItem> items = iapClient.getShopItems();
        if (items == null || items.size() == 0) {
            return null;
        }
        return gson.toJson(items);
    }

    public boolean pdiceu3d_HasIapItems() {
        if (!GameConfig.iapEnabled) return false;
        return iapClient.hasShopItems();
    }

    /**
     * Builds the manager only once: a second call, even with a different SKU list, is ignored
     * until dispose clears iapClient.
     */
    public void pdiceu3d_InitIAP(String skus_json) {
        if (!GameConfig.iapEnabled) return;
        if (iapClient == null) {
            gson = new Gson();
            iapClient = new GoogleIapManager();
            iapClient.setCallback(this);
            Log.d("IAP", "InitIAP");
            iapClient.initialize(skus_json);
        }
    }

    public boolean pdiceu3d_IsCanIAP() {
        if (!GameConfig.iapEnabled) return false;
        return iapClient.isFullyReady();
    }

    public boolean pdiceu3d_IsUserLogin() {
        if (!GameConfig.iapEnabled) return false;
        return iapClient.isConnected();
    }

    /**
     * The purchase starts on the Unity activity's UI thread, whatever thread Unity calls from.
     */
    public void pdiceu3d_UserInAppPayment(final String productId) {
        if (!GameConfig.iapEnabled) return;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iapClient.purchase(productId);
            }
        });
    }

    public void pdiceu3d_UserLogin() {
        if (!GameConfig.iapEnabled) return;
        iapClient.init();
    }
}
