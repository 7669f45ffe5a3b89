package com.dorrezo.reader.ui.webstore.reward;

public class ValueHolder {
    private Value value;

    public Value getValue() {
        return value;
    }

    public static class Value {
        public String getLabel() {
            throw null;
        }
    }
}
