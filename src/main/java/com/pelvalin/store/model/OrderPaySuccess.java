/*
 * Plain data holder for the result of an order payment: amount as text, balance, creation time,
 * payment name, balance used and a paid value, each read and written through getter and setter
 * pairs.
 */
package com.pelvalin.store.model;

public class OrderPaySuccess {
    String amount;
    int balance;
    /**
     * created_at is a boxed Long, unlike the int fields, so it stays null until set.
     */
    Long created_at;
    String payment_name;
    int use_balance;
    int paid;
    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }
    public Long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public String getPayment_name() {
        return payment_name;
    }

    public void setPayment_name(String payment_name) {
        this.payment_name = payment_name;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getUse_balance() {
        return use_balance;
    }

    public void setUse_balance(int use_balance) {
        this.use_balance = use_balance;
    }
}
