/*
 * Holds one process-wide Gson, created eagerly when the class loads; getGson recreates it only if
 * the public field was set to null.
 */
package com.dorrezo.reader.utils;

import com.google.gson.Gson;

public class SharedGson
{
    private static SharedGson instance;

    static
    {
        instance = new SharedGson();
    }

    public Gson gson = null;

    private SharedGson()
    {
        gson = new Gson();
    }

    public static SharedGson getInstance()
    {
        return instance;
    }

    public Gson getGson()
    {
        if (gson == null) gson = new Gson();
        return gson;
    }
}
