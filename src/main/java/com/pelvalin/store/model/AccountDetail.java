/*
 * Declares a public type with no fields or methods of its own.
 */
package com.pelvalin.store.model;

public class AccountDetail {
}
