/*
 * Holds one bill entry as four text fields with accessors.
 */
package com.pelvalin.store.model;

public class Bill {
    /**
     * Amount is text, so summing bills needs parsing first; this class does no arithmetic.
     */
    String amount;
    String status;
    String content;
    /**
     * createTime is likewise text and is never parsed here.
     */
    String createTime;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
