/*
 * Holds one bank card record as package-private fields with accessors and no logic of its own.
 */
package com.pelvalin.store.model;

public class BankCard {
    int card_id;
    int user_id;
    String name;
    /**
     * Kept as Strings, so long digit runs and leading zeros survive unchanged, which an int or
     * long field would not guarantee.
     */
    String id_number;
    String card_number;
    String bank_name;
    String subbranch_name;
    /**
     * Unlike Address, whose region ids are Strings, these two are ints; code moving values between
     * the two classes must convert them.
     */
    int province_id;
    int city_id;
    String area;
    String created_at;
    String updated_at;
    /**
     * Stored as given, with no check that it matches any entry of first_wordbanklist.
     */
    String first_word;
    /**
     * getFirst_wordbanklist returns this same array and the setter stores the caller's array, so a
     * change made through either reference shows up in the other.
     */
    String[] first_wordbanklist;

    public int getCard_id() {
        return card_id;
    }

    public void setCard_id(int card_id) {
        this.card_id = card_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId_number() {
        return id_number;
    }

    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setSubbranch_name(String subbranch_name) {
        this.subbranch_name = subbranch_name;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getFirst_word() {
        return first_word;
    }

    public void setFirst_word(String first_word) {
        this.first_word = first_word;
    }

    public String[] getFirst_wordbanklist() {
        return first_wordbanklist;
    }

    public void setFirst_wordbanklist(String[] first_wordbanklist) {
        this.first_wordbanklist = first_wordbanklist;
    }
}
