/*
 * Provides one shared, stateless Callable that, each time it is called, runs the static
 * no-argument BaseImageService._lambda$saveInstalledFilters$31 and returns its result.
 */
package com.welrovik.ultralabtools.services;

import java.util.concurrent.Callable;

final class BaseImageServiceLambda30 implements Callable {
  private static final BaseImageServiceLambda30 instance = new BaseImageServiceLambda30();
  
  private BaseImageServiceLambda30() {
  }
  
  public static Callable lambdaFactory$() {
    return instance;
  }
  
  @Override
  public Object call()
  {
    try {
      // Each call repeats the work; no result is cached between calls.
      return BaseImageService._lambda$saveInstalledFilters$31();
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
