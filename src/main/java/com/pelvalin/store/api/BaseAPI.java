/*
 * Server root, read once from the store.base_url system property or a default.
 */
package com.pelvalin.store.api;

public class BaseAPI {
    public static String BaseURL = System.getProperty("store.base_url", "https://api.shop.example/v1/");
}
