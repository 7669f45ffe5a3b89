/*
 * Text tagged with an integer type. The three factories fix the type at 1, 2 or 3 and otherwise
 * just call the constructor.
 */
package com.dorrezo.reader.event;

public class TypedText {
    public String text;
    public int type;

    public TypedText(String text, int type) {
        this.text = text;
        this.type = type;
    }

    /**
     * For example, createTypeOne("a") gives text "a" with type 1.
     */
    public static TypedText createTypeOne(String text) {
        return new TypedText(text, 1);
    }

    public static TypedText createTypeThree(String text) {
        return new TypedText(text, 3);
    }

    public static TypedText createTypeTwo(String text) {
        return new TypedText(text, 2);
    }
}
