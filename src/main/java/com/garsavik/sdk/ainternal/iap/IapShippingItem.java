/*
 * Pairs a product id with a quantity; an unset count is zero.
 */
package com.garsavik.sdk.ainternal.iap;

import app.sdk.core.model.JsonModel;

public class IapShippingItem extends JsonModel {

    /**
     * 商品ID。
     */
    public String itemId;

    /**
     * 商品数量。
     */
    public int count;
}
