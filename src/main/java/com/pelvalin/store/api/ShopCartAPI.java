/*
 * Cart endpoints on BaseAPI.BaseURL; list and delete end in '?' for a query string, while update
 * and create do not.
 */
package com.pelvalin.store.api;

public class ShopCartAPI {
    public static String getshopcartURL = BaseAPI.BaseURL+"cart/list?";
    public static String editshopcartURL = BaseAPI.BaseURL+"cart/update";
    public static String deleteshopcartURL = BaseAPI.BaseURL+"cart/delete?";
    public static String addtoshopcartURL = BaseAPI.BaseURL+"cart/create";
}
