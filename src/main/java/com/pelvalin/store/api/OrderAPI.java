/*
 * Order create, list and view endpoints; list and view take appended query strings.
 */
package com.pelvalin.store.api;

public class OrderAPI {
    public static String orderURL = BaseAPI.BaseURL+"order/create";
    public static String orderlistURL = BaseAPI.BaseURL+"order/list?";
    public static String orderdetailURL = BaseAPI.BaseURL+"order/view?";
}
