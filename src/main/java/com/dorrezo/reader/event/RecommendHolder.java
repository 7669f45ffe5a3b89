/*
 * Holds a public list of AppConfResponse.RecommendBooksBean items, null until assigned.
 */
package com.dorrezo.reader.event;

import com.dorrezo.reader.api.response.AppConfResponse;

import java.util.List;

public class RecommendHolder {
    public List<AppConfResponse.RecommendBooksBean> books;
}
