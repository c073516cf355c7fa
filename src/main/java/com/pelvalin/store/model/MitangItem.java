/*
 * Holds one record with an integral_id, type, amount, content and created_at, all kept as String
 * text exactly as given. integral_id has a setter but no getter, so only code in this package can
 * read it, through the field.
 */
package com.pelvalin.store.model;

public class MitangItem {
    String integral_id;
    String type;
    String amount;
    String content;
    String created_at;

    public void setIntegral_id(String integral_id) {
        this.integral_id = integral_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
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
}
