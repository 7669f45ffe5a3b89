/*
 * Public title, summary and list of integer ids, all null at first.
 */
package com.dorrezo.reader.event;

import java.util.List;

public class Record {
    public String title;
    public String summary;
    public List<Integer> ids;
}
