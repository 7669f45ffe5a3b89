package com.dorrezo.reader.api.response;

/**
 * A search suggestion; type is "book" or "author".
 */
public class SearchSuggest {
    private String keyword;
    private String type;

    public String getKeyword() {
        return keyword;
    }

    public String getType() {
        return type;
    }
}
