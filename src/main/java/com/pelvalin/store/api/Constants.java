/*
 * Two fixed identifier strings, APP_ID and MCH_ID, shared as constants.
 */
package com.pelvalin.store.api;

public class Constants {

    /**
     * APP_ID 替换为你的应用从官方网站申请到的合法appID
     */
    public static final String APP_ID="YOUR_WECHAT_APP_ID";
    public static final String MCH_ID="YOUR_MCH_ID";
}
