package com.dorrezo.reader.event;

public class PositionHolder {
    /**
     * Defaults to 0, which is also a usable position, so "unset" cannot be told apart.
     */
    public int position;
}
