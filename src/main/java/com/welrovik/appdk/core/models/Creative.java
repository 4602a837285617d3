package com.welrovik.appdk.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills id from the "id" key. It stays null when the response lacks that key.
 */
public class Creative {

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
