// Stands in for the customer-service chat SDK's SobotApi: opens no chat, only logs the visitor.
package com.sobot.chat;

import android.content.Context;
import android.util.Log;

import com.sobot.chat.api.model.Information;

public class SobotApi {
    public static void startSobotChat(Context context, Information information) {
        Log.i("SobotApi", "chat started for " + information.getUid() + " " + information.getUname());
    }
}
