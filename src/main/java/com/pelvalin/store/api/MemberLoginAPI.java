/*
 * Sign-in endpoints by mobile or social account, plus the SMS request, each on BaseAPI.BaseURL.
 */
package com.pelvalin.store.api;

public class MemberLoginAPI {

    public static String getMemberByPhoneURL = BaseAPI.BaseURL+"user/login-by-mobile";
    public static String getsmsURL = BaseAPI.BaseURL+"service/send-sms";
    public static String getmemberBysnsURL = BaseAPI.BaseURL+"user/login-by-sns";
}
