package com.welrovik.appdk.core;

import android.util.Log;

public class EventHandler extends BaseHandler {

    public EventHandler(Appdk appdk) {
        super(appdk);
    }

    /**
     * The token is stored and its session id added to the body before creatives are requested. A
     * failure in either call ends in the error log and is not retried.
     */
    public void start() {
        getBaseBodyParams()
                .flatMap(body -> getAppdk().getAppdkApi().start(body)
                        .flatMap(token -> {
                            getAppdk().setAppdkToken(token);
                            body.put("session_id", token.getSessionId());
                            return getAppdk().getAppdkApi().getCreative(body);
                        }))
                .subscribe(creatives -> Log.d(Appdk.TAG, "Creatives available: " + creatives.size()),
                        e -> Log.e(Appdk.TAG, "Session start failed", e));
    }

}
