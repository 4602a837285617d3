/*
 * Provides one shared, stateless RxJava Function that maps an emitted String through the static
 * BaseImageService._lambda$getStoreData$2 and returns its result.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Function;


final class BaseImageServiceLambda2 implements Function {
  private static final BaseImageServiceLambda2 instance = new BaseImageServiceLambda2();
  
  private BaseImageServiceLambda2() {
  }
  
  public static Function lambdaFactory$() {
    return instance;
  }
  
  @Override
  public Object apply(Object paramObject)
  {
    try {
      return BaseImageService._lambda$getStoreData$2((String)paramObject);
    } catch (Throwable throwable) {
      // rethrow throws the original throwable itself, so this throw only satisfies the compiler
      // and never runs.
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
