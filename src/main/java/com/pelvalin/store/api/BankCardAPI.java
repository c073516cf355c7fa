/*
 * Bank and bank-card endpoint strings built on BaseAPI.BaseURL; list and delete end in '?' so a
 * query string can be appended.
 */
package com.pelvalin.store.api;

public class BankCardAPI {
    public static String getBankListURL = BaseAPI.BaseURL+"service/bank-data";
    public static String getBankCardURL = BaseAPI.BaseURL+"bank-card/list?";
    public static String addBankCardURL = BaseAPI.BaseURL+"bank-card/create";
    public static String editBankCardURL = BaseAPI.BaseURL+"bank-card/update";
    public static String deleteBankCardURL = BaseAPI.BaseURL+"bank-card/delete?";
}
