/*
 * Wraps a captured List as a Callable that, only when called, passes it to the static
 * BaseImageService._lambda$downloadPack$15 and returns that result.
 */
package com.welrovik.ultralabtools.services;

import java.util.List;
import java.util.concurrent.Callable;

final class BaseImageServiceLambda16 implements Callable {
  /**
   * Held by reference, so changes made to the list before call runs are seen by the target.
   */
  private final List list;
  
  private BaseImageServiceLambda16(List paramList)
  {
    list = paramList;
  }
  
  private static Callable getLambda(List paramList)
  {
    return new BaseImageServiceLambda16(paramList);
  }
  
  public static Callable lambdaFactory$(List paramList)
  {
    return new BaseImageServiceLambda16(paramList);
  }
  
  @Override
  public Object call()
  {
    try {
      return BaseImageService._lambda$downloadPack$15(list);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
