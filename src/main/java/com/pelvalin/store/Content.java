/*
 * Holds one public constant key string for use across the app.
 */
package com.pelvalin.store;

public class Content {

    /**
     * 客服 appkey 替换为你的应用从官方网站申请到的appkey
     */
    public static final String SOBOT_APPKEY = "YOUR_SOBOT_APPKEY";
}
