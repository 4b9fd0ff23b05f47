/*
 * Holds the consumable and the subscription product id lists as a JSON model.
 */
package com.garsavik.sdk.ainternal.iap;

import app.sdk.core.model.JsonModel;

import java.util.List;

public class IapConfig extends JsonModel {
    /**
     * 消费类商品的id列表
     */
    public List<String> IAPItemList;
    /**
     * 订阅类商品的id列表
     */
    public List<String> SubsItemList;

}
