/*
 * Endpoint addresses for goods: categories, lists, the home index, details, comments and likes,
 * favorites and upgrade. Each is built by appending a path to BaseAPI.BaseURL when this class
 * loads, and those ending in '?' take their query string directly after.
 */
package com.pelvalin.store.api;

public class GoodsAPI {
    public static String goodscategoryURL = BaseAPI.BaseURL+"category/list";
    public static String goodslistURL = BaseAPI.BaseURL+"goods/list?";
    public static String homeindexURL = BaseAPI.BaseURL+"index?";
    public static String guessyoulikeindexURL = BaseAPI.BaseURL+"goods/index-list?";
    public static String getGoodDetailURL = BaseAPI.BaseURL+"goods/view?";
    public static String getGoodCommandListURL = BaseAPI.BaseURL+"comment/goods-comment?";
    public static String addorcancelzanforcommandURL = BaseAPI.BaseURL+"comment/zan?";
    public static String addgoodcollectURL = BaseAPI.BaseURL+"collect/create";
    public static String deletegoodcollectURL = BaseAPI.BaseURL+"collect/delete?";
    public static String getgoodcollectlistURL = BaseAPI.BaseURL+"collect/list?";
    public static String upgradeURL = BaseAPI.BaseURL+"goods/upgrade";
}
