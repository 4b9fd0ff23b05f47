/*
 * Describes one product: id, type, price in micros (3000000 means 3.0 units) with its currency,
 * formatted current and original prices, and a string-to-string map.
 */
package com.garsavik.sdk.ainternal.iap;

import app.sdk.core.model.JsonModel;

import java.util.Map;

public class IapItem extends JsonModel {
    public String itemId;
    public String itemType;

    /**
     * 商品价格，单位为百万分之一货币单位（micros）。
     */
    public Long price;

    /**
     * 币种。
     */
    public String currency;

    /**
     * 格式化后的货币类型的价格, 比如$3.0。
     */
    public String formattedPrice;

    /**
     *  格式化后的原货币类型的价格, 比如$10.0。
     */
    public String formattedOriginalPrice;

    public Map<String, String> methodItemMap;
}
