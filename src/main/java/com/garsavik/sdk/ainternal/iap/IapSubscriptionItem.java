/*
 * Records one subscription: its item kind id, its product id, and its start and expiry times, kept
 * as strings.
 */
package com.garsavik.sdk.ainternal.iap;

import app.sdk.core.model.JsonModel;

public class IapSubscriptionItem extends JsonModel {
    /**
     * 商品种类ID。
     */
    public String itemId;

    /**
     * 商品ID。
     */
    public String productId;

    /**
     * 商品的生效时间。
     */
    public String startTime;

    /**
     * 商品的过期时间。
     */
    public String endTime;
}
