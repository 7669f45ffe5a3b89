package com.dorrezo.reader.event;

public class AuthResultEvent {
    public String code;
}
