/*
 * Holds one address record as package-private fields with getters and setters; no setter checks or
 * converts its value.
 */
package com.pelvalin.store.model;

public class Address {
    int address_id;
    int user_id;
    String address;
    String name;
    String phone;
    /**
     * An int rather than a boolean, so callers test it against a number; the class gives no
     * meaning to any value.
     */
    int defaultflag;
    String street;
    /**
     * The three region ids are Strings here, while City and District hold area_id as an int, so
     * matching an address to them needs a conversion such as Integer.parseInt on these values.
     */
    String province_id;
    String city_id;
    String district_id;
    /**
     * Timestamps are kept as raw text and never parsed by this class.
     */
    String created_at;
    String updated_at;

    public int getAddress_id() {
        return address_id;
    }

    public void setAddress_id(int address_id) {
        this.address_id = address_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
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

    public int getDefaultflag() {
        return defaultflag;
    }

    public void setDefaultflag(int defaultflag) {
        this.defaultflag = defaultflag;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getDistrict_id() {
        return district_id;
    }

    public void setDistrict_id(String district_id) {
        this.district_id = district_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
