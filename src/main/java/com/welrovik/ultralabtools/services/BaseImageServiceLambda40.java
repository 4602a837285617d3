/*
 * Callable that holds a list and, when called, returns the result of the static
 * BaseImageService._lambda$null$5 for it. The list is stored by reference, so it is read at call
 * time, not at capture.
 */
package com.welrovik.ultralabtools.services;

import java.util.List;
import java.util.concurrent.Callable;

final class BaseImageServiceLambda40 implements Callable {
    private final List list;

    private BaseImageServiceLambda40(List list) {
        this.list = list;
    }

    private static Callable get$Lambda(List list) {
        return new BaseImageServiceLambda40(list);
    }

    public static Callable lambdaFactory$(List list) {
        return new BaseImageServiceLambda40(list);
    }

    @Override
    public Object call() throws Exception {
        return BaseImageService._lambda$null$5(this.list);
    }
}
