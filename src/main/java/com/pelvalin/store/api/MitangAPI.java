/*
 * Record-list and freeze-list endpoints on BaseAPI.BaseURL, each taking an appended query string.
 */
package com.pelvalin.store.api;

public class MitangAPI {
    public static String mitangRecordListURL = BaseAPI.BaseURL+"integral/list?";
    public static String freezeListURL = BaseAPI.BaseURL+"freeze/list?";

}
