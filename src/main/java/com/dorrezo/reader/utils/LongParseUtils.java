/*
 * Converts ints and strings to long and returns 0 instead of throwing; the four short-named
 * methods only delegate to the two parsers.
 */
package com.dorrezo.reader.utils;

public class LongParseUtils {
    public static long parseIntToLong(int v)
    {
        long parseV = 0;
        try
        {
            // Any int fits in a long, so this conversion through its decimal text always succeeds.
            parseV = Long.parseLong(v + "");
        }
        catch(NumberFormatException e)
        {

        }
        return parseV;
    }

    public static long parseStringToLong(String v)
    {
        long parseV = 0;
        try
        {
            // Null, non-numeric or out-of-range text all give 0 (e.g. "12a" → 0), so a failure
            // can't be told apart from a real zero.
            parseV = Long.parseLong(v);
        }
        catch(NumberFormatException e)
        {

        }
        return parseV;
    }

    public static long fromInt(int v) {
        return parseIntToLong(v);
    }

    public static long parse(String v) {
        return parseStringToLong(v);
    }

    public static long parseLong(String v) {
        return parseStringToLong(v);
    }

    public static long toLong(String v) {
        return parseStringToLong(v);
    }
}
