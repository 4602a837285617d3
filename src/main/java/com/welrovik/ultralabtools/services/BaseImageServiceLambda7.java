/*
 * Stateless RxJava Consumer that casts each item to List and hands it to the static
 * BaseImageService._lambda$download$8.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Consumer;

import java.util.List;

final class BaseImageServiceLambda7 implements Consumer {
    /**
     * One shared instance is enough because the class has no fields, and lambdaFactory$ returns
     * this same object on every call.
     */
    private static final BaseImageServiceLambda7 instance = new BaseImageServiceLambda7();

    private BaseImageServiceLambda7() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    @Override
    public void accept(Object obj) throws Exception {
        BaseImageService._lambda$download$8((List) obj);
    }
}
