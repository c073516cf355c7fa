/*
 * Gathers the figures of one checkout as plain fields: an address, several money amounts, a coupon
 * list and the order items. It computes nothing; each value stays exactly as set.
 */
package com.pelvalin.store.model;

import java.util.ArrayList;

public class CheckOutOrder {
    /**
     * Both the Address object and address_id are stored, and nothing keeps address_id equal to the
     * object's getAddress_id(); setting one leaves the other as it was.
     */
    Address address;
    double integral_deduction_amount;
    int address_id;
    /**
     * amount is not derived from goods_amount, freight or the discounts here; whatever total is
     * set is returned as is.
     */
    double amount;
    int total;
    double goods_amount;
    double reward;
    double freight;
    double promotion_discount;
    double coupon_discount;
    double balance;
    /**
     * Coupon keeps its amount as a String while coupon_discount is a double, so carrying a
     * coupon's value over needs a parse.
     */
    ArrayList<Coupon> coupon_list;
    /**
     * The getters for both lists return the stored ArrayList itself, so adding to it changes this
     * order.
     */
    ArrayList<OrderItem> items;
    /**
     * Held as an int, unlike the double money fields above.
     */
    int amountcoupon;

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public double getIntegral_deduction_amount() {
        return integral_deduction_amount;
    }

    public void setIntegral_deduction_amount(double integral_deduction_amount) {
        this.integral_deduction_amount = integral_deduction_amount;
    }

    public int getAddress_id() {
        return address_id;
    }

    public void setAddress_id(int address_id) {
        this.address_id = address_id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public double getGoods_amount() {
        return goods_amount;
    }

    public void setGoods_amount(double goods_amount) {
        this.goods_amount = goods_amount;
    }

    public void setReward(double reward) {
        this.reward = reward;
    }

    public double getFreight() {
        return freight;
    }

    public void setFreight(double freight) {
        this.freight = freight;
    }

    public double getPromotion_discount() {
        return promotion_discount;
    }

    public void setPromotion_discount(double promotion_discount) {
        this.promotion_discount = promotion_discount;
    }

    public double getCoupon_discount() {
        return coupon_discount;
    }

    public void setCoupon_discount(double coupon_discount) {
        this.coupon_discount = coupon_discount;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public ArrayList<Coupon> getCoupon_list() {
        return coupon_list;
    }

    public void setCoupon_list(ArrayList<Coupon> coupon_list) {
        this.coupon_list = coupon_list;
    }

    public ArrayList<OrderItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<OrderItem> items) {
        this.items = items;
    }

    public int getAmountcoupon() {
        return amountcoupon;
    }

    public void setAmountcoupon(int amountcoupon) {
        this.amountcoupon = amountcoupon;
    }
}
