package com.ty.kobelco2.utils;

public class DateUtil {

    /**
     * Two digits, zero-padded: 9 becomes "09", 15 stays "15".
     */
    public static String fomat(int value) {
        // Values of 100 or more keep all their digits: 123 gives "123".
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
