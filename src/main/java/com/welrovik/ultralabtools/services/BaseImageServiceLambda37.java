/*
 * Callable that captures a JSONArray and defers the static BaseImageService._lambda$null$26 on it
 * until call() runs. Only the reference is stored, so the array's contents are read when the
 * Callable executes, not when it is created.
 */
package com.welrovik.ultralabtools.services;

import java.util.concurrent.Callable;

import org.json.JSONArray;

final class BaseImageServiceLambda37 implements Callable {
    private final JSONArray array;

    private BaseImageServiceLambda37(JSONArray jSONArray) {
        this.array = jSONArray;
    }

    private static Callable get$Lambda(JSONArray jSONArray) {
        return new BaseImageServiceLambda37(jSONArray);
    }

    public static Callable lambdaFactory$(JSONArray jSONArray) {
        return new BaseImageServiceLambda37(jSONArray);
    }

    @Override
    public Object call() throws Exception {
        return BaseImageService._lambda$null$26(this.array);
    }
}
