/*
 * Public title, summary and list of integer ids, all null until assigned.
 */
package com.dorrezo.reader.event;

import java.util.List;

public class PagingRecord {
    public String title;
    public String summary;
    public List<Integer> ids;
}
