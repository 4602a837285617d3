/*
 * Wraps a captured List as a Callable whose call passes it to the static
 * BaseImageService._lambda$download$12 and returns that result, so the work is put off until call
 * is invoked.
 */
package com.welrovik.ultralabtools.services;

import java.util.List;
import java.util.concurrent.Callable;

final class BaseImageServiceLambda12 implements Callable {
  private final List list;
  
  private BaseImageServiceLambda12(List paramList)
  {
    list = paramList;
  }
  
  private static Callable getlambda(List paramList) {
    return new BaseImageServiceLambda12(paramList);
  }
  
  public static Callable lambdaFactory$(List paramList)
  {
    return new BaseImageServiceLambda12(paramList);
  }
  
  @Override
  public Object call()
  {
    try {
      // Any throwable from the target, checked or not, propagates unchanged through rethrow.
      return BaseImageService._lambda$download$12(list);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
