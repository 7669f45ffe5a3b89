/*
 * Declares no fields; its only member is a no-argument constructor.
 */
package com.dorrezo.reader.event;

import java.util.ArrayList;

public class EmptyListHolder {
    public EmptyListHolder() {
        new ArrayList<>();
    }
}
