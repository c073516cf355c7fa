/*
 * Holds one entry of three text fields, two time strings and a context string, with accessors.
 */
package com.pelvalin.store.model;

public class Express {
    /**
     * Neither time string is parsed here.
     */
    String time;
    String ftime;
    String context;

    public void setTime(String time) {
        this.time = time;
    }

    public String getFtime() {
        return ftime;
    }

    public void setFtime(String ftime) {
        this.ftime = ftime;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
