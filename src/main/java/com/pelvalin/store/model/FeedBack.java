/*
 * Collects four separate text fields, advice, exception, goods and other, each set through its own
 * setter with no checks.
 */
package com.pelvalin.store.model;

public class FeedBack {
    String advice;
    String exception;
    String goods;
    String other;

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
