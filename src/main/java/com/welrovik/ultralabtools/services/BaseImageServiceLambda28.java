/*
 * Provides one shared, stateless RxJava Function that maps an emitted String through the static
 * BaseImageService._lambda$getIds$29 and returns its result.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Function;


final class BaseImageServiceLambda28 implements Function {
  private static final BaseImageServiceLambda28 instance = new BaseImageServiceLambda28();
  
  private BaseImageServiceLambda28() {
  }
  
  public static Function lambdaFactory$() {
    return instance;
  }
  
  @Override
  public Object apply(Object paramObject)
  {
    try {
      // A null argument passes the cast; only non-String values fail it.
      return BaseImageService._lambda$getIds$29((String)paramObject);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
