/*
 * Callable holding a StoreDetailModel that, when called, returns the result of the static
 * BaseImageService._lambda$null$21 for that model.
 */
package com.welrovik.ultralabtools.services;

import com.welrovik.ultralabtools.models.StoreDetailModel;

import java.util.concurrent.Callable;

final class BaseImageServiceLambda39 implements Callable {
    private final StoreDetailModel model;

    private BaseImageServiceLambda39(StoreDetailModel storeDetailModel) {
        this.model = storeDetailModel;
    }

    private static Callable get$Lambda(StoreDetailModel storeDetailModel) {
        return new BaseImageServiceLambda39(storeDetailModel);
    }

    public static Callable lambdaFactory$(StoreDetailModel storeDetailModel) {
        return new BaseImageServiceLambda39(storeDetailModel);
    }

    @Override
    public Object call() throws Exception {
        // call() declares throws Exception, so any exception from the target passes straight
        // through to whatever executes the Callable.
        return BaseImageService._lambda$null$21(this.model);
    }
}
