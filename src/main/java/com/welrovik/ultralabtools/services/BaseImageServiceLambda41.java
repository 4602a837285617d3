/*
 * Callable that holds a list and, when called, returns the result of the static
 * BaseImageService._lambda$null$1 for it. The list is stored by reference, so it is read at call
 * time, not at capture.
 */
package com.welrovik.ultralabtools.services;

import java.util.List;
import java.util.concurrent.Callable;

final class BaseImageServiceLambda41 implements Callable {
    private final List list;

    private BaseImageServiceLambda41(List list) {
        this.list = list;
    }

    private static Callable get$Lambda(List list) {
        return new BaseImageServiceLambda41(list);
    }

    public static Callable lambdaFactory$(List list) {
        return new BaseImageServiceLambda41(list);
    }

    @Override
    public Object call() throws Exception {
        return BaseImageService._lambda$null$1(this.list);
    }
}
