/*
 * Address-book endpoint strings, each BaseAPI.BaseURL plus a path and fixed when this class loads,
 * so later changes to BaseURL do not reach them; those ending in '?' take an appended query
 * string.
 */
package com.pelvalin.store.api;

public class AddressAPI {
    public static String addressListURL = BaseAPI.BaseURL+"address/list?";
    public static String addAddressURL = BaseAPI.BaseURL+"address/create";
    public static String editAddressURL = BaseAPI.BaseURL+"address/update";
    public static String getAddressDetailURL = BaseAPI.BaseURL+"address/view?";
    public static String deleteAddressURL = BaseAPI.BaseURL+"address/delete?";
    public static String setDefaultAddressURL = BaseAPI.BaseURL+"address/set-default?";
    public static String getDefaultAddressURL = BaseAPI.BaseURL+"address/get-default?";

}
