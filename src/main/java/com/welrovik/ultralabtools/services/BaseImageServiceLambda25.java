/*
 * Wraps a StoreDetailModel as a Callable that, only when called, passes it to the static
 * BaseImageService._lambda$downloadPreview$23 and returns that result; the model is held by
 * reference and fixed at construction.
 */
package com.welrovik.ultralabtools.services;

import com.welrovik.ultralabtools.models.StoreDetailModel;

import java.util.concurrent.Callable;

final class BaseImageServiceLambda25 implements Callable {
  private final StoreDetailModel model;
  
  private BaseImageServiceLambda25(StoreDetailModel paramStoreDetailModel)
  {
    model = paramStoreDetailModel;
  }
  
  private static Callable getLambda(StoreDetailModel paramStoreDetailModel)
  {
    return new BaseImageServiceLambda25(paramStoreDetailModel);
  }
  
  public static Callable lambdaFactory$(StoreDetailModel paramStoreDetailModel)
  {
    return new BaseImageServiceLambda25(paramStoreDetailModel);
  }
  
  @Override
  public Object call()
  {
    try {
      // Each call invokes the target anew with the same model; nothing is cached between calls.
      return BaseImageService._lambda$downloadPreview$23(model);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
