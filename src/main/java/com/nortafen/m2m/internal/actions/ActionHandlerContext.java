package com.nortafen.m2m.internal.actions;

import android.content.Context;

/**
 * What an action handler runs with: the app's context.
 */
public class ActionHandlerContext {

    private Context androidContext;

    /**
     * Returns this so calls chain; the context may be left null, and handlers check for that.
     */
    public ActionHandlerContext androidContext(Context androidContext) {
        this.androidContext = androidContext;
        return this;
    }

    public Context androidContext() {
        return androidContext;
    }
}
