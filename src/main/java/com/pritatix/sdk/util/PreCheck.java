/*
 * isAnyBlankOrNull("42", " ") is true because trim leaves nothing; with no arguments it is false.
 */
package com.pritatix.sdk.util;

public class PreCheck {
    /**
     * True when any value is null or blank; the text "null" is not blank.
     */
    public static boolean isAnyBlankOrNull(String... values) {
        for (String value : values) {
            if (value == null || value.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
