/*
 * Mixes order-level fields (order_id, parent_nick, qty, created_at, amount, status) with item*
 * fields in one class, and items holds further instances of this same class, so one list can nest
 * inside an order. OrderDetail also uses this class for its own items list. Nothing here enforces
 * which group of fields a given instance fills; that is up to the code that builds it.
 */
package com.pelvalin.store.model;

import java.util.ArrayList;

public class MyOrderListIntem {
    String order_id;
    String parent_nick;
    /**
     * qty is String text while itemqty is an int, so the order-level count and the per-item count
     * are read and compared differently.
     */
    String qty;
    String created_at;
    String amount;
    String status;
    /**
     * items is not created here: getItems returns null until setItems is called, and the list
     * passed in is stored as the same reference.
     */
    ArrayList<MyOrderListIntem> items;
    /**
     * Among the item* fields, only itemgoods_id, itemname, itemimage, itemprice and itemqty have
     * getters. The rest can be written from outside the package but read only as package-private
     * fields.
     */
    String itemorder_id;
    int itemgoods_id;
    int itemsku_id;
    String itemname;
    String itemtitle;
    String itemimage;
    /**
     * itemprice, like itemsubtotal, itemfreight and itemprofit, is String text. itemgoods_id,
     * itemsku_id, itemweight, itemtype, itemrecommend_user_id, itemshop_id and itemrank are ints
     * that default to 0.
     */
    String itemprice;
    int itemqty;
    String itemsubtotal;
    int itemweight;
    String itemfreight;
    String itemsubtract_type;
    int itemtype;
    String itemprofit;
    int itemrecommend_user_id;
    int itemshop_id;
    int itemrank;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getParent_nick() {
        return parent_nick;
    }

    public void setParent_nick(String parent_nick) {
        this.parent_nick = parent_nick;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<MyOrderListIntem> getItems() {
        return items;
    }

    public void setItems(ArrayList<MyOrderListIntem> items) {
        this.items = items;
    }

    public void setItemorder_id(String itemorder_id) {
        this.itemorder_id = itemorder_id;
    }

    public int getItemgoods_id() {
        return itemgoods_id;
    }

    public void setItemgoods_id(int itemgoods_id) {
        this.itemgoods_id = itemgoods_id;
    }

    public void setItemsku_id(int itemsku_id) {
        this.itemsku_id = itemsku_id;
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public void setItemtitle(String itemtitle) {
        this.itemtitle = itemtitle;
    }

    public String getItemimage() {
        return itemimage;
    }

    public void setItemimage(String itemimage) {
        this.itemimage = itemimage;
    }

    public String getItemprice() {
        return itemprice;
    }

    public void setItemprice(String itemprice) {
        this.itemprice = itemprice;
    }

    public int getItemqty() {
        return itemqty;
    }

    public void setItemqty(int itemqty) {
        this.itemqty = itemqty;
    }

    public void setItemsubtotal(String itemsubtotal) {
        this.itemsubtotal = itemsubtotal;
    }

    public void setItemweight(int itemweight) {
        this.itemweight = itemweight;
    }

    public void setItemfreight(String itemfreight) {
        this.itemfreight = itemfreight;
    }

    public void setItemsubtract_type(String itemsubtract_type) {
        this.itemsubtract_type = itemsubtract_type;
    }

    public void setItemtype(int itemtype) {
        this.itemtype = itemtype;
    }

    public void setItemprofit(String itemprofit) {
        this.itemprofit = itemprofit;
    }

    public void setItemrecommend_user_id(int itemrecommend_user_id) {
        this.itemrecommend_user_id = itemrecommend_user_id;
    }

    public void setItemshop_id(int itemshop_id) {
        this.itemshop_id = itemshop_id;
    }

    public void setItemrank(int itemrank) {
        this.itemrank = itemrank;
    }
}
