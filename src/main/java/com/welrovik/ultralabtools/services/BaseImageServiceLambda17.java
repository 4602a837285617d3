/*
 * Offers one shared, stateless RxJava Function that maps each emitted List through the static
 * BaseImageService._lambda$downloadPack$16 and returns its result.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Function;

import java.util.List;

final class BaseImageServiceLambda17 implements Function {
  private static final BaseImageServiceLambda17 instance = new BaseImageServiceLambda17();
  
  private BaseImageServiceLambda17() {
  }
  
  public static Function lambdaFactory$() {
    return instance;
  }
  
  @Override
  public Object apply(Object paramObject)
  {
    try {
      // A non-List argument fails the cast with ClassCastException before the target runs.
      return BaseImageService._lambda$downloadPack$16((List)paramObject);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
