/*
 * Provides one shared, stateless RxJava Function that maps an emitted org.json JSONArray through
 * the static BaseImageService._lambda$checkGift$27 and returns its result.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Function;


import org.json.JSONArray;

final class BaseImageServiceLambda27 implements Function {
  private static final BaseImageServiceLambda27 instance = new BaseImageServiceLambda27();
  
  private BaseImageServiceLambda27() {
  }
  
  public static Function lambdaFactory$() {
    return instance;
  }
  
  @Override
  public Object apply(Object paramObject)
  {
    try {
      // Exceptions from the target, checked or not, propagate unchanged through rethrow rather
      // than being wrapped.
      return BaseImageService._lambda$checkGift$27((JSONArray)paramObject);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
