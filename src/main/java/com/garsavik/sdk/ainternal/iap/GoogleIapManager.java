/*
 * Wraps the Play Billing client for a Unity game. It reads product id lists from a JSON payload or
 * from GameConfig, connects to billing, fetches price details for one-time and subscription
 * products, launches purchases, and then consumes or acknowledges them, sending every outcome back
 * through an IapBridge callback. Calls must run in order: setCallback and initialize(payload) come
 * before init, because initialize creates the Gson instance and the main-thread Handler that
 * retries use. init starts the connection, and a successful setup triggers the detail queries and
 * a scan of owned purchases. Results arrive in billing listener callbacks, which update the shared
 * fields such as connected, connecting, pendingSku and the detail lists.
 */
package com.garsavik.sdk.ainternal.iap;

import app.ads.IapBridge;
import app.config.GameConfig;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.skykak.puzzle.pdice.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The host drives each instance through initialize, setCallback, init, purchase, refreshSkuDetails
 * and release. Every other method runs from those calls or from billing listener callbacks.
 */
public class GoogleIapManager {
    /**
     * Created only in initialize, and only when IAP is enabled. It parses the config payload and
     * serializes shipping items, subscription lists and log output, so it is null if initialize
     * was skipped.
     */
    private Gson gson;

    /**
     * 消费类商品的id列表
     */
    private List<String> iapSkuList;

    /**
     * 订阅类商品的id列表
     */
    private List<String> subsSkuList;

    /**
     * 消费类商品 的 详细列表
     */
    private List<SkuDetails> iapSkuDetails;

    /**
     * 订阅类商品 的 详细列表
     */
    private List<SkuDetails> subsSkuDetails;

    /**
     * 商品详细列表
     */
    private List<IapItem> shopItems;
    /**
     * Every result, item-query and shipping notification goes through this. No call site checks it
     * for null, so setCallback must run before any billing callback can fire.
     */
    private IapBridge callback;
    /**
     * 用于延迟重连
     */
    private Handler handler;
    /**
     * Set true only by a successful setup and cleared on disconnect. isConnected combines it with
     * GameConfig.iapEnabled and a non-null client, so this flag alone is not enough.
     */
    private boolean connected;
    /**
     * Blocks a second startConnection while one is still pending. Both listener outcomes clear it
     * before they act, so a retry can start a new attempt.
     */
    private boolean connecting;
    /**
     * Tag passed to Log.d for every message this class writes.
     */
    private String logTag = "[IapSDK_zj]";
    /**
     * 已确认的购买
     */
    private final List<Purchase> acknowledgedPurchases = new ArrayList<>();
    /**
     * Gate checked by log. Nothing in this class assigns it after construction.
     */
    private boolean logEnabled = true;
    /**
     * Counts consecutive disconnects. It is reset to 0 on successful setup and picks immediate or
     * delayed reconnection in retryConnection.
     */
    private int retryCount;
    /**
     * Built lazily by createBillingClient. endBillingConnection sets it back to null, so a later
     * init builds a fresh client.
     */
    private BillingClient billingClient;
    /**
     * Product id of the flow launched last. It appears only in log messages and is cleared after
     * every purchase update.
     */
    private String pendingSku;
    /**
     * Set true once the in-app detail list has been stored.
     */
    private boolean iapItemsReady;
    /**
     * Set true once the subscription detail list has been stored.
     */
    private boolean subsItemsReady;


    /**
     * True when connected and shopItems holds at least one entry. Both queries fill shopItems, so
     * details of either type alone are enough.
     */
    public boolean isFullyReady() {
        return isConnected() && hasShopItems();
    }

    /**
     * Writes at debug level only while logEnabled is true.
     */
    public void log(String tag, String message) {
        if (logEnabled)
            Log.d(tag, message);
    }

    /**
     * Handles every update from the PurchasesUpdatedListener. On OK with a non-empty list, it
     * reports success (1) to both the in-app and the subscription result channels, whatever kind
     * was bought. It then processes each purchase in PURCHASED state and skips pending ones: a
     * purchase is consumed if isConsumable says so, otherwise it is acknowledged. Any other
     * outcome reports -1 to both channels, including a cancel or an OK with an empty list.
     */
    private void handleAllPurchases(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            log(logTag, "OnHandleAllPurchase: success to startPayment please wait for the listener to send items "+pendingSku+" " + result.getDebugMessage());
            callback.notifyInAppPaymentResult(1);
            callback.notifySubscriptionPaymentResult(1);
            log(logTag, "OnHandleAllPurchase: find UnconsumedItem: " + purchases.size() + " item");
            for (Purchase p : purchases) {
                log(logTag, "OnHandleAllPurchase: find UnconsumedItem: " + p.getOrderId() + " and consumeIt");
                // 下面分别处理消费类还是订阅类
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (isConsumable(p)) {
                        consumePurchase(p);
                    } else {
                        acknowledgeInAppPurchase(p);
                    }
                }
            }
            // Sends the acknowledged list as it stands now. Acknowledgements started in the loop
            // finish asynchronously, and each sends its own refresh from handleAcknowledged when
            // it adds a new entry.
            this.refreshValidSubscriptions(acknowledgedPurchases);
        } else {
            log(logTag, "UserInAppPayment OnHandleAllPurchase: fail to startPayment with " + result.getResponseCode() + " " + result.getDebugMessage()+" "+pendingSku);
            callback.notifyInAppPaymentResult(-1);
            callback.notifySubscriptionPaymentResult(-1);
        }
        // Cleared on success and on failure, so later log lines never show a stale id.
        pendingSku = null;
    }

    /**
     * Safe to call repeatedly. It builds the client only when none exists and returns early when
     * already connected, and connectBilling also ignores calls while an attempt is pending.
     */
    public void init() {
        if (billingClient == null) {
            createBillingClient();
        }
        if (isConnected()) {
            // Already connected, no need to connect again
            return;
        }
        connectBilling();
    }

    /**
     * Does nothing, with no callback, unless connected and shop items are loaded. The "subs_"
     * prefix selects the subscription flow and anything else goes in-app. For example, "subs_vip"
     * goes to SUBS and "iap_gem" to INAPP. "gem" also goes to INAPP, but findSkuDetails then
     * rejects it for lacking the "iap_" prefix and the caller gets -1.
     */
    public void purchase(String item) {
        if (!isConnected()) {
            // Not connected, purchases not available
            return;
        }
        if (!hasShopItems()) {
            // Shop items are not loaded, purchases not available
            return;
        }

        log(logTag, "UserInAppPayment: " + item);
        // startPurchase compares the type by reference, so only the library constants passed here
        // pick the right branch.
        startPurchase(item.startsWith("subs_") ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP, item);
    }

    /**
     * Queries only when connected and no shop items exist yet. Each query also skips on its own
     * once its detail list is filled, so a loaded type is not fetched twice.
     */
    public void refreshSkuDetails() {
        if (!isConnected()) {
            // Not connected, purchases not available
            return;
        }
        if (hasShopItems()) {
            // Shop items are already loaded, no need to reload
            return;
        }

        queryInAppSkuDetails();
        querySubsSkuDetails();
    }

    // region private Helper methods

    private void initConfig(String payload) {
        if (handler == null) {
            // Assigned before parsing, so if Gson throws on malformed JSON the handler is already
            // set and this block will not run again.
            handler = new Handler(Looper.getMainLooper());
            IapConfig customizedConfig = null;
            if (payload != null && !payload.equals("")) {
                customizedConfig = gson.fromJson(payload, IapConfig.class);
            }
            List<String> inAppSkuList;
            if (customizedConfig == null) {
                // When a payload is given, a missing list in it stays null; there is no fallback
                // to GameConfig per list.
                inAppSkuList = GameConfig.iapProductIds;
            } else {
                inAppSkuList = customizedConfig.IAPItemList;
            }
            if (inAppSkuList != null && inAppSkuList.size() > 0) {
                iapSkuList = inAppSkuList;
            }
            List<String> subscriptionSkuList;
            if (customizedConfig == null) {
                subscriptionSkuList = GameConfig.subscriptionProductIds;
            } else {
                subscriptionSkuList = customizedConfig.SubsItemList;
            }
            if (subscriptionSkuList != null && subscriptionSkuList.size() > 0) {
                subsSkuList = subscriptionSkuList;
            }
            connected = false;
        }
    }

    /**
     * Builds the client against UnityPlayerActivity.SUPActivity. The listener sends every purchase
     * update, successful or not, into handleAllPurchases. The billing library requires
     * enablePendingPurchases before build.
     */
    private void createBillingClient() {
        if (billingClient != null) {
            return;
        }
        BillingClient.Builder builder = BillingClient.newBuilder(UnityPlayerActivity.SUPActivity);
        builder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                handleAllPurchases(billingResult, list);
            }
        });
        builder.enablePendingPurchases();
        billingClient = builder.build();
    }


    /*
     * Purpose:获取所有一次性商品SkuDetails,这样我们就可以把这些项目显示给用户了。
     * */
    private void queryInAppSkuDetails() {
        if (!isConnected()) {
            return;
        }
        // 已经查询过就不再重复查询
        if (iapSkuDetails != null && iapSkuDetails.size() > 0) {
            return;
        }
        // 查询Google应用内商品
        if (iapSkuList != null && iapSkuList.size() > 0) {
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(iapSkuList);
            builder.setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(builder.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            onInAppSkuDetails(billingResult, skuDetailsList);
                        }
                    });
        }
    }

    /**
     * Same pattern as the in-app query, but for subscriptions. Results go to onSubsSkuDetails.
     */
    private void querySubsSkuDetails() {
        if (!isConnected()) {
            return;
        }
        // 已经查询过就不再重复查询
        if (subsSkuDetails != null && subsSkuDetails.size() > 0) {
            return;
        }
        // 查询Google订阅商品
        if (subsSkuList != null && subsSkuList.size() > 0) {
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(subsSkuList);
            builder.setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(builder.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            onSubsSkuDetails(billingResult, skuDetailsList);
                        }
                    });
        }
    }

    /*
     * Purpose:辅助函数，检查提供的Purchase对象是否指向消耗类的SKU。
     * 若消耗类商品之后出现非消耗类商品，则返回false。
     */
    private boolean isConsumable(Purchase purchase) {
        boolean bValid = false;
        for (String sku : purchase.getSkus()) {
            SkuDetails skuDetails =
                    findSkuDetailsByType(BillingClient.SkuType.INAPP, sku);

            if (skuDetails != null) {
                bValid = true;
            } else {
                if (bValid) {
                    log(logTag, "OnHandleAllPurchase: Purchase cannot contain a mixture of consumable and non-consumable items: " + purchase.getSkus().toString());
                    return false;
                }
            }
        }
        return bValid;
    }

    /**
     * Consumption is asynchronous. Delivery happens only in onPurchaseConsumed after the store
     * answers, so nothing is shipped when consumption fails.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                onPurchaseConsumed(billingResult, outToken, purchase);
            }
        };
        billingClient.consumeAsync(consumeParams, listener);

    }

    /**
     * On OK, sends one shipping JSON per sku with count fixed at 1, and reports revenue when that
     * sku's in-app details are found. Quantity is only logged, so a purchase with quantity 3 still
     * ships a single item. A failure only logs: the host gets no shipping notice and no error.
     */
    private void onPurchaseConsumed(BillingResult billingResult, String outToken, Purchase purchase) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchase != null) {
            int consume_count = purchase.getQuantity();
            List<String> consumeItems = purchase.getSkus();
            for (String consume : consumeItems) {
                String orderId = purchase.getOrderId();
                log(logTag, "ConsumeIapItem: Consume IapItem: " + consume + " " + orderId + " " + consume_count);
                IapShippingItem shippingItem = new IapShippingItem();
                shippingItem.itemId = consume;
                // 每个商品单独发货，数量固定为1
                shippingItem.count = 1;
                String jsonItems = gson.toJson(shippingItem);
                callback.notifyGameShippingItem(jsonItems);
                // 上报收益
                SkuDetails skuDetails =
                        findSkuDetailsByType(BillingClient.SkuType.INAPP, consume);
                if (skuDetails != null) {
                    // The amount is in micros, so a 0.99 price is passed as 990000. Purchases
                    // consumed before details loaded are shipped but report no revenue.
                    UnityPlayerActivity.SUPActivity.noAdjustSDK.trackRevenue(skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                }
            }
        } else {
            log(logTag, "UserInAppPayment ConsumeIapItem: fail to ConsumeIapItem with " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage() + " " + pendingSku);
        }
    }

    //找购买详情用于调用launchBillingFlow，商品id必须带有指定前缀
    private SkuDetails findSkuDetails(String item, List<SkuDetails> skuDetails, String flag) {
        if (skuDetails == null || skuDetails.size() <= 0 || !item.startsWith(flag)) {
            return null;
        }
        for (SkuDetails sku : skuDetails) {
            String s = sku.getSku();
            if (s != null && s.equals(item))
                return sku;
        }
        return null;
    }

    //按商品类型找购买详情
    private SkuDetails findSkuDetailsByType(String type, final String item) {
        List<SkuDetails> currentList = null;
        // 通过判断请求参数决定去请求哪一类商品
        if (type == BillingClient.SkuType.INAPP) {
            currentList = this.iapSkuDetails;
        } else if (type == BillingClient.SkuType.SUBS) {
            currentList = subsSkuDetails;
        }
        if (currentList == null || currentList.size() <= 0) {
            return null;
        }
        for (SkuDetails sku : currentList) {
            String s = sku.getSku();
            if (s != null && s.equals(item))
                return sku;
        }
        return null;
    }

    /**
     * Ends the connection and drops the client, which makes isConnected false even though
     * connected is left as is.
     */
    private void endBillingConnection() {
        if (billingClient == null) {
            return;
        }
        billingClient.endConnection();
        billingClient = null;
    }


    /**
     * Each disconnect increments retryCount. Disconnects 1 to 3 reconnect at once, and the 4th and
     * later wait 25000 ms on the main looper. The delayed branch uses the handler that initConfig
     * creates.
     */
    private void retryConnection() {
        log(logTag, "Init_ClientBillingConnection: onBillingServiceDisconnected");
        connected = false;
        // 前三次立即重连，之后延迟25秒再重连
        if (++retryCount <= 3) {
            connectBilling();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectBilling();
                }
            }, 1000 * 25);
        }
    }

    // 初始化谷歌支付
    private void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            log(logTag, "Init_ClientBillingConnection: onBillingSetupFinished " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            connected = true;
            retryCount = 0;
            queryInAppSkuDetails();
            querySubsSkuDetails();
            queryOwnedPurchases();
        } else {
            log(logTag, "Init_ClientBillingConnection: onBillingSetupFinished " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
    }

    /*
     * Purpose: SkuDetails查询完成，保存结果并通知。
     * */
    private void onInAppSkuDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null || skuDetailsList.size() <= 0) {
            log(logTag, "AsyncQueryGoogleIap_SkuDetails: Async Query ShopItems: null:" + gson.toJson(iapSkuList) + " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            return;
        }

        iapSkuDetails = skuDetailsList;
        if (shopItems == null) {
            shopItems = new ArrayList<>();
        }
        // Appends rather than replaces. Both types share shopItems, so the order of entries
        // depends on which query returns first.
        addShopItems(iapSkuDetails);
        log(logTag, "AsyncQueryGoogleIap_SkuDetails: Async Query ShopItems1: " + gson.toJson(iapSkuList) + " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        log(logTag, "AsyncQueryGoogleIap_SkuDetails: Async Query ShopItems2: " + gson.toJson(iapSkuDetails) + " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        log(logTag, "AsyncQueryGoogleIap_SkuDetails: Async Query ShopItems3: " + gson.toJson(shopItems) + " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());

        iapItemsReady = true;

        callback.notifyItemsQueried();
    }

    /*
     * Purpose: SkuDetails查询完成，保存结果并通知。
     * */
    private void onSubsSkuDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null || skuDetailsList.size() <= 0) {
            log(logTag, "AsyncQueryGoogleSubs_SkuDetails: Async Query ShopItems: null:" + gson.toJson(subsSkuList) + " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            return;
        }

        subsSkuDetails = skuDetailsList;
        if (shopItems == null) {
            shopItems = new ArrayList<>();
        }
        addShopItems(subsSkuDetails);
        log(logTag, "AsyncQueryGoogleSubs_SkuDetails: Async Query ShopItems1: " + gson.toJson(subsSkuList) + " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        log(logTag, "AsyncQueryGoogleSubs_SkuDetails: Async Query ShopItems2: " + gson.toJson(subsSkuDetails) + " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        log(logTag, "AsyncQueryGoogleSubs_SkuDetails: Async Query ShopItems3: " + gson.toJson(shopItems) + " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());

        subsItemsReady = true;

        callback.notifySubscriptionsQueried();
    }

    /**
     * An unacknowledged purchase goes to the library, and its result arrives in
     * onSubsAcknowledged. An already acknowledged one is recorded at once without a callback, and
     * the contains check keeps the list free of duplicates.
     */
    private void acknowledgeSubsPurchase(Purchase purchase) {
        // 如果已经确认过 就不要重复确认
        if (!purchase.isAcknowledged()) {
            log(logTag, "OnHandleAllPurchase: Subs AcknowledgePurchase Start");
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, result -> onSubsAcknowledged(purchase, result));
        } else {
            if (!acknowledgedPurchases.contains(purchase))
                acknowledgedPurchases.add(purchase);
        }
    }

    /**
     * Same steps as acknowledgeSubsPurchase, but the result is routed to onInAppAcknowledged. Both
     * paths end in handleAcknowledged.
     */
    private void acknowledgeInAppPurchase(Purchase purchase) {
        // 如果已经确认过 就不要重复确认
        if (!purchase.isAcknowledged()) {
            log(logTag, "OnHandleAllPurchase: Subs AcknowledgePurchase Start");
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, result -> onInAppAcknowledged(purchase, result));
        } else {
            if (!acknowledgedPurchases.contains(purchase))
                acknowledgedPurchases.add(purchase);
        }
    }

    private void onInAppAcknowledged(Purchase purchase, BillingResult billingResult) {
        handleAcknowledged(purchase, billingResult);
    }

    private void onSubsAcknowledged(Purchase purchase, BillingResult billingResult) {
        //订阅类
        handleAcknowledged(purchase, billingResult);
    }

    /**
     * On OK, records the purchase once and pushes a refreshed subscription list only when the
     * entry is new. Each sku found in the subscription details is then reported with price, order
     * id, signature, token and time. Skus of in-app purchases are reported only if they also
     * appear in the subscription list. A non-OK result is dropped without any log or callback.
     */
    private void handleAcknowledged(Purchase purchase, BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchase != null) {
            log(logTag, "OnHandleAllPurchase: Subs AcknowledgePurchase Complete");
            if (!acknowledgedPurchases.contains(purchase)) {
                acknowledgedPurchases.add(purchase);
                //刷新有效的用户订阅
                this.refreshValidSubscriptions(acknowledgedPurchases);
            }
            //上报订阅收益
            for (String sub : purchase.getSkus()) {
                SkuDetails skuDetails =
                        findSkuDetailsByType(BillingClient.SkuType.SUBS, sub);
                if (skuDetails != null) {
                    UnityPlayerActivity.SUPActivity.noAdjustSDK.trackAdjustEvent(skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), sub, purchase.getOrderId(),
                            purchase.getSignature(), purchase.getPurchaseToken(), purchase.getPurchaseTime());
                }
            }
        }
    }

    /**
     * 刷新有效的用户订阅
     *
     */
    private void refreshValidSubscriptions(List<Purchase> allPurchase) {
        if (allPurchase == null && allPurchase.size() <= 0) {
            return;
        }

        // Flattens every sku of every purchase into one entry, with itemId and productId both set
        // to the sku. For example, purchases with skus [s1] and [s2, s3] yield three entries.
        List<IapSubscriptionItem> items = new ArrayList<>();

        //计算一笔订单获得的产品
        for (Purchase purchase : allPurchase) {
            for (String productId : purchase.getSkus()) {
                IapSubscriptionItem subscriptionItem = new IapSubscriptionItem();
                subscriptionItem.itemId = productId;
                subscriptionItem.productId = productId;

                items.add(subscriptionItem);
            }
        }

        String msg = null;
        // With no entries, no callback is made and the log line shows null.
        if (items.size() > 0) {
            msg = gson.toJson(items);
            callback.notifySubscriptionRefreshed(msg);
        }
        log(logTag, "RefreshValidUserSubscription: " + msg);
    }

    /**
     * Maps each SkuDetails to an IapItem: price in micros plus the formatted price strings the
     * store returns, with methodItemMap left null.
     */
    private void addShopItems(List<SkuDetails> skuDetails) {
        for (SkuDetails s : skuDetails) {
            IapItem item = new IapItem();
            item.itemId = s.getSku();
            item.itemType = s.getType();
            item.price = s.getPriceAmountMicros();
            item.currency = s.getPriceCurrencyCode();
            item.formattedPrice = s.getPrice();
            item.formattedOriginalPrice = s.getOriginalPrice();

            item.methodItemMap = null;
            shopItems.add(item);
        }
    }


    private void startPurchase(String billingType, String item) {
        if (billingType == BillingClient.SkuType.INAPP) {
            startInAppPurchase(item);
        } else {
            startSubsPurchase(item);
        }
    }

    /*
     * Purpose: 启动一次性交易。
     * */
    private void startInAppPurchase(final String item) {
        SkuDetails skuDetails = findSkuDetails(item, iapSkuDetails, "iap_");
        if (skuDetails == null && iapSkuDetails != null && iapSkuDetails.size() > 0) {
            for (SkuDetails data : iapSkuDetails) {
                String itemId = data.getSku();
                log(logTag, "StartPurchase_Iap: debug data googleIap_SkuDetailsList: " + itemId);
            }
        } else if (skuDetails == null) {
            log(logTag, "StartPurchase_Iap: debug data googleIap_SkuDetailsList is null");
        }
        if (skuDetails != null) {
            BillingFlowParams billingFlowParams =
                    BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
            // Launch the billing flow
            try {
                log(logTag, "StartPurchase_Iap: launchBillingFlow1:  " + item);
                pendingSku = item;
                BillingResult result = billingClient.launchBillingFlow(UnityPlayerActivity.SUPActivity, billingFlowParams);
                log(logTag, "StartPurchase_Iap: launchBillingFlow2:  " + item + " " + result.getResponseCode() + " " + result.getDebugMessage());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    log(logTag, "StartPurchase_Iap: fail to startPayment:  " + result.getResponseCode() + " " + result.getDebugMessage());
                    callback.notifyInAppPaymentResult(-1);
                }
            } catch (Exception e) {
                log(logTag, "StartPurchase_Iap: Exception to startPayment");
                e.printStackTrace();
            }
        } else {
            //找不到对应商品
            log(logTag, "StartPurchase_Iap: fail to startPayment with This item cannot be found: " + item);
            callback.notifyInAppPaymentResult(-1);
        }
    }

    /*
     * Purpose: 启动订阅。
     * */
    private void startSubsPurchase(String item) {
        SkuDetails skuDetails = findSkuDetails(item, subsSkuDetails, "subs_");
        if (skuDetails == null && subsSkuDetails != null && subsSkuDetails.size() > 0) {
            for (SkuDetails data : subsSkuDetails) {
                String itemId = data.getSku();
                log(logTag, "StartPurchase_Subs: debug data googleSubs_SkuDetailsList: " + itemId);
            }
        } else if (skuDetails == null) {
            log(logTag, "StartPurchase_Subs: debug data googleSubs_SkuDetailsList is null");
        }
        if (skuDetails != null) {
            //通过onPurchasesUpdated()将购买结果返回给应用程序。
            BillingFlowParams billingFlowParams =
                    BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
            // Launch the billing flow
            try {
                log(logTag, "StartPurchase_Subs: launchBillingFlow1:  " + item);
                pendingSku = item;
                BillingResult result = billingClient.launchBillingFlow(UnityPlayerActivity.SUPActivity, billingFlowParams);
                log(logTag, "StartPurchase_Subs: launchBillingFlow2:  " + item + " " + result.getResponseCode() + " " + result.getDebugMessage());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    log(logTag, "StartPurchase_Subs: fail to startPayment:  " + result.getResponseCode() + " " + result.getDebugMessage());
                    callback.notifyInAppPaymentResult(-1);
                }
            } catch (Exception e) {
                log(logTag, "StartPurchase_Subs: Exception to startPayment");
                e.printStackTrace();
            }
        } else {
            //找不到对应商品
            log(logTag, "StartPurchase_Subs: fail to startPayment with This item cannot be found:  " + item);
            callback.notifyInAppPaymentResult(-1);
        }
    }
    // endregion

    // region callback methods

    private void queryOwnedPurchases() {
        if (!isConnected()) {
            return;
        }
        if (billingClient != null && billingClient.isReady()) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                                onQueryInAppPurchases(billingResult, list);
                            } else {
                                log(logTag, "Internal_AsyncQueryMiss_GooglePurchases SkuType.INAPP: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                            }
                        }
                    });
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                                onQuerySubsPurchases(billingResult, list);
                            } else {
                                log(logTag, "Internal_AsyncQueryMiss_GooglePurchases SkuType.SUBS: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Consumes every PURCHASED in-app purchase directly, without asking isConsumable. Any owned
     * in-app purchase returned here is treated as consumable and delivered once the consumption
     * succeeds.
     */
    private void onQueryInAppPurchases(BillingResult billingResult, List<Purchase> list) {
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0)) {
            log(logTag, "OnQueryGooglePurchases_Iap: success to startPayment please wait for the listener to send items " + billingResult.getDebugMessage());

            log(logTag, "OnQueryGooglePurchases_Iap: find UnconsumedItem: " + list.size() + " item");
            for (Purchase p : list) {
                log(logTag, "OnQueryGooglePurchases_Iap: find UnconsumedItem: " + p.getOrderId() + " and consumeIt");
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Consume the purchase
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(p.getPurchaseToken())
                            .build();
                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            onPurchaseConsumed(billingResult, purchaseToken, p);
                        }
                    };
                    billingClient.consumeAsync(consumeParams, listener);
                }
            }
        } else {
            log(logTag, "UserInAppPayment OnQueryGooglePurchases_Iap: fail to startPayment with " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
    }

    /**
     * Acknowledges purchased subscriptions and then sends a refresh. Already acknowledged ones
     * were added synchronously and appear in this refresh. New acknowledgements finish later and
     * each triggers its own refresh.
     */
    private void onQuerySubsPurchases(BillingResult billingResult, List<Purchase> list) {
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0)) {
            log(logTag, "OnQueryGooglePurchases_Subs: success to startPayment please wait for the listener to send items " + billingResult.getDebugMessage());

            log(logTag, "OnQueryGooglePurchases_Subs: find UnconsumedItem: " + list.size() + " item");
            for (Purchase p : list) {
                log(logTag, "OnQueryGooglePurchases_Subs: find UnconsumedItem: " + p.getOrderId() + " and consumeIt");
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    acknowledgeSubsPurchase(p);
                }
            }
            this.refreshValidSubscriptions(acknowledgedPurchases);
        } else {
            log(logTag, "UserInAppPayment OnQueryGooglePurchases_Subs: fail to startPayment with " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
    }

    /**
     * All three conditions are needed, so disabling IAP or releasing the client makes this false
     * whatever the connected flag says.
     */
    public boolean isConnected() {
        return GameConfig.iapEnabled && connected && billingClient != null;
    }

    /**
     * Returns early if already connected or if an attempt is pending. Both listener outcomes clear
     * connecting before acting, so the reconnection started by retryConnection is not blocked by
     * the failed attempt.
     */
    private void connectBilling() {
        if (billingClient == null) {
            createBillingClient();
        }
        if (isConnected()) {
            // Already connected, no need to connect again
            return;
        }
        if (connecting) {
            // Next attempt will be scheduled if needed when the current one finishes
            return;
        }
        connected = false;
        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                connecting = false;
                GoogleIapManager.this.onBillingSetupFinished(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                connecting = false;
                retryConnection();
            }
        });
    }
    // endregion

    public void setCallback(IapBridge callback) {
        // Replaces the receiver for every later notification, including those from callbacks
        // already in flight.
        this.callback = callback;
    }

    /**
     * Does nothing when IAP is disabled. It does not clear the detail lists or shopItems, so after
     * a later init the queries skip and the loaded items remain.
     */
    public void release() {
        if (!GameConfig.iapEnabled) {
            return;
        }
        endBillingConnection();
    }

    /**
     * Returns the live list, which stays null until a detail query succeeds.
     */
    public List<IapItem> getShopItems() {
        return shopItems;
    }

    /**
     * Returns a boxed value that is never null, since it comes from a primitive expression.
     */
    public Boolean hasShopItems() {
        return GameConfig.iapEnabled && shopItems != null && shopItems.size() > 0;
    }

    /**
     * Does nothing when IAP is disabled, which leaves gson, handler and the id lists null. It must
     * run before init, because retries need the handler and callbacks need gson.
     */
    public void initialize(String payload) {
        if (GameConfig.iapEnabled) {
            gson = new Gson();
            initConfig(payload);
        }
    }
}
