/*
 * Holds a public list of Message2 objects, null until assigned.
 */
package com.dorrezo.reader.event;

import com.dorrezo.reader.db.Message2;

import java.util.List;

public class ChannelHolder {
    public List<Message2> channels;
}
