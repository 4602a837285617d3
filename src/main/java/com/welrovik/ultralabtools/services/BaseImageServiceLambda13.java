/*
 * Provides a stateless RxJava Function that maps an emitted List through the static
 * BaseImageService._lambda$download$13 and returns its result; every lambdaFactory$ call reuses
 * one shared instance.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Function;

import java.util.List;

final class BaseImageServiceLambda13 implements Function {
  private static final BaseImageServiceLambda13 instance = new BaseImageServiceLambda13();
  
  private BaseImageServiceLambda13() {
  }
  
  public static Function lambdaFactory$() {
    return instance;
  }
  
  @Override
  public Object apply(Object paramObject)
  {
    try {
      return BaseImageService._lambda$download$13((List)paramObject);
    } catch (Throwable throwable) {
      // This throw never completes; rethrow itself throws the original throwable.
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
