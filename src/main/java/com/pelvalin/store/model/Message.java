/*
 * Carries one message entry as plain mutable fields: title, icon, a count, time and type, avatar
 * and content, order id, amount, rebate amount, status and image, and express id and number. Every
 * value is stored exactly as given, and amounts and times stay String text. type and express_id
 * have setters but no getters, so outside this package they can be written but not read back.
 */
package com.pelvalin.store.model;

/**
 * The simple name matches android.os.Message, which GoodDetailNet imports. A file that needs both
 * classes must write one of them with its full package name.
 */
public class Message {
    String title;
    String icon;
    /**
     * num and express_id are the only ints, so they default to 0 when unset, while every other
     * field defaults to null.
     */
    int num;
    String time;
    String type;
    String avatar;
    String content;
    String created_at;
    String order_id;
    String order_amount;
    String rebate_amount;
    String status;
    String image;
    int express_id;
    String express_number;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public String getRebate_amount() {
        return rebate_amount;
    }

    public void setRebate_amount(String rebate_amount) {
        this.rebate_amount = rebate_amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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
}
