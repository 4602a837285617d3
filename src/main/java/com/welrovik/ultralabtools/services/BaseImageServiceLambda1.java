/*
 * Adapts the static BaseImageService._lambda$onCreate$0 to the RxJava Consumer interface, handing
 * it each emitted List; one shared instance serves every caller because it holds no state.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Consumer;

import java.util.List;

final class BaseImageServiceLambda1 implements Consumer {
  private static final BaseImageServiceLambda1 instance = new BaseImageServiceLambda1();
  
  private BaseImageServiceLambda1() {
  }
  
  public static Consumer lambdaFactory$() {
    return instance;
  }
  
  @Override
  public void accept(Object paramObject)
  {
    try {
      BaseImageService._lambda$onCreate$0((List)paramObject);
    } catch (Throwable throwable) {
      // rethrow throws the original throwable with its checked type erased, so this throw
      // statement only satisfies the compiler.
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
