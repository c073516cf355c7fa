// Stands in for Umeng share's UMShareAPI (WeChat sign-in): hands back the WeChat profile that a
// run or a test puts in profile (keys unionid, name, iconurl).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_INFO = 2;

    public static Map<String, String> profile;

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (profile != null) {
            listener.onComplete(platform, ACTION_INFO, new HashMap<>(profile));
        } else {
            listener.onError(platform, ACTION_INFO, new Throwable("no " + platform + " profile set"));
        }
    }
}
