package com.pelvalin.store.api;

public class BaseAPI {
    public static String BaseURL = "https://api.shop.example/v1/";
}
