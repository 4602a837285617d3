/*
 * Binds a StoreDetailModel to the static BaseImageService._lambda$downloadFilter$25 and exposes it
 * as an RxJava Function from a File to the target's result, pairing every file with the model
 * captured at construction.
 */
package com.welrovik.ultralabtools.services;

import com.welrovik.ultralabtools.models.StoreDetailModel;

import io.reactivex.functions.Function;

import java.io.File;

final class BaseImageServiceLambda26 implements Function {
  private final StoreDetailModel model;
  
  private BaseImageServiceLambda26(StoreDetailModel paramStoreDetailModel)
  {
    model = paramStoreDetailModel;
  }
  
  private static Function getLambda(StoreDetailModel paramStoreDetailModel)
  {
    return new BaseImageServiceLambda26(paramStoreDetailModel);
  }
  
  public static Function lambdaFactory$(StoreDetailModel paramStoreDetailModel)
  {
    return new BaseImageServiceLambda26(paramStoreDetailModel);
  }
  
  @Override
  public Object apply(Object paramObject)
  {
    try {
      // A non-File argument fails the cast with ClassCastException before the target runs; other
      // throwables propagate unchanged through rethrow.
      return BaseImageService._lambda$downloadFilter$25(model, (File)paramObject);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
