/*
 * Holds the full view of one order: its id, the amount breakdown (goods amount, integral
 * deduction, promotion and coupon discounts, freight, total), payment name and type, recipient
 * address, name and phone, type and status, express id, number and name, creation time and line
 * items. Amounts stay String text and are never summed or checked against each other here. Any
 * relation between amount and its parts therefore depends on whoever fills the object.
 */
package com.pelvalin.store.model;

import java.util.ArrayList;

public class OrderDetail {
    String order_id;
    String integral_deduction_amount;
    String amount;
    String goods_amount;
    String promotion_discount;
    String coupon_discount;
    String freight;
    String payment_name;
    String payment_type;
    String address;
    String name;
    String phone;
    String type;
    String status;
    /**
     * express_id is an int that defaults to 0 when unset, while express_number and express_name
     * default to null.
     */
    int express_id;
    String express_number;
    String express_name;
    /**
     * created_at is a boxed Long, unlike the String created_at of MyOrderListIntem and Message. It
     * is null when unset, and unboxing it into a long then throws NullPointerException.
     */
    Long created_at;
    /**
     * Each element is a MyOrderListIntem, so line items are read through its item* fields. The
     * list is stored as passed, and getItems returns null until setItems is called.
     */
    ArrayList<MyOrderListIntem> items;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getIntegral_deduction_amount() {
        return integral_deduction_amount;
    }

    public void setIntegral_deduction_amount(String integral_deduction_amount) {
        this.integral_deduction_amount = integral_deduction_amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * goods_amount, type, express_id and express_name have setters only, so outside this package
     * they cannot be read back.
     */
    public void setGoods_amount(String goods_amount) {
        this.goods_amount = goods_amount;
    }

    public String getPromotion_discount() {
        return promotion_discount;
    }

    public void setPromotion_discount(String promotion_discount) {
        this.promotion_discount = promotion_discount;
    }

    public String getCoupon_discount() {
        return coupon_discount;
    }

    public void setCoupon_discount(String coupon_discount) {
        this.coupon_discount = coupon_discount;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getPayment_name() {
        return payment_name;
    }

    public void setPayment_name(String payment_name) {
        this.payment_name = payment_name;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setExpress_id(int express_id) {
        this.express_id = express_id;
    }

    public String getExpress_number() {
        return express_number;
    }

    public void setExpress_number(String express_number) {
        this.express_number = express_number;
    }

    public void setExpress_name(String express_name) {
        this.express_name = express_name;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public ArrayList<MyOrderListIntem> getItems() {
        return items;
    }

    public void setItems(ArrayList<MyOrderListIntem> items) {
        this.items = items;
    }
}
