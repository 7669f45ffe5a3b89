/*
 * Wraps one nested Value, read through getValue, whose data string is the field callers read.
 */
package com.dorrezo.reader.ui.webstore.reward;

public class ValueHolder {
    private Value value;

    public Value getValue() {
        return value;
    }

    public static class Value {
        private String data;

        /** The amount the pay result carries. */
        public String getData() {
            return data;
        }

        public String getLabel() {
            throw null;
        }
    }
}
