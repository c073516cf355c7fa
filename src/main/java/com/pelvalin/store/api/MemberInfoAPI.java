/*
 * Profile and avatar update endpoints, both BaseAPI.BaseURL plus a path.
 */
package com.pelvalin.store.api;

public class MemberInfoAPI {

    public static String editMemberInfoURL = BaseAPI.BaseURL+"user/update-profile";
    public static String editMemberAvatarURL = BaseAPI.BaseURL+"user/update-avatar";
}
