package com.welrovik.appdk.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills both fields from the "token" and "session_id" keys. A missing key leaves the field
 * null.
 */
public class AppdkToken {

    @SerializedName("token")
    private String token;

    @SerializedName("session_id")
    private String sessionId;

    public String getToken() {
        return token;
    }

    public String getSessionId() {
        return sessionId;
    }
}
