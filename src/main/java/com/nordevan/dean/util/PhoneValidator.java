/*
 * Accepts only text made of exactly eleven digits that starts with 1, and rejects null.
 */
package com.nordevan.dean.util;

public class PhoneValidator {

    // An 11-digit mobile number, starting with 1.
    public static boolean isValid(String text) {
        return text != null && text.matches("1\\d{10}");
    }
}
