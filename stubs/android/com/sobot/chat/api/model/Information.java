// Stands in for the customer-service chat SDK's Information: who the chat is started for; only
// the visitor's id and name are kept, for the log line.
package com.sobot.chat.api.model;

public class Information {
    private String uid;
    private String uname;

    public void setAppkey(String appkey) {
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUname() {
        return uname;
    }

    public void setRobotCode(String robotCode) {
    }

    public void setFace(String face) {
    }

    public void setVisitTitle(String visitTitle) {
    }
}
