package com.dorrezo.reader.utils;

/**
 * Reads the numbers the server and the database hand over as text, Long or int: a number gives
 * its int value, text is parsed (a decimal part is dropped), null and anything else give 0.
 */
public class NumberUtils {

    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null) {
            return 0;
        }
        String text = value.toString().trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static int parseInt(Object value) {
        return toInt(value);
    }

    public static int parseIntOrZero(Object value) {
        return toInt(value);
    }

    public static int parseStringToInt(Object value) {
        return toInt(value);
    }

    public static int parseLongToInt(Object value) {
        return toInt(value);
    }

    public static int parseNumber(Object value) {
        return toInt(value);
    }

    public static int parseIndex(Object value) {
        return toInt(value);
    }

    /** A 0/1 flag from the server. */
    public static int toFlag(Object value) {
        return toInt(value);
    }
}
