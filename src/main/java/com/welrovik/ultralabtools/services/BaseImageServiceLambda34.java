/*
 * Callable that defers BaseImageService.saveFiltersPacks until call() is invoked. The save work
 * therefore runs on whichever thread or scheduler executes the Callable, not where the Callable
 * was created.
 */
package com.welrovik.ultralabtools.services;

import java.util.concurrent.Callable;

final class BaseImageServiceLambda34 implements Callable {
    private final BaseImageService service;

    private BaseImageServiceLambda34(BaseImageService baseImageService) {
        this.service = baseImageService;
    }

    private static Callable get$Lambda(BaseImageService baseImageService) {
        return new BaseImageServiceLambda34(baseImageService);
    }

    public static Callable lambdaFactory$(BaseImageService baseImageService) {
        return new BaseImageServiceLambda34(baseImageService);
    }

    @Override
    public Object call() {
        // call() declares no checked exception, so only unchecked failures from saveFiltersPacks
        // can escape.
        return this.service.saveFiltersPacks();
    }
}
