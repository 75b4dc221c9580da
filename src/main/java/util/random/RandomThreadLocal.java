/*
 * Creates a new java.util.Random the first time each thread reads the value.
 */
package util.random;

import java.util.Random;

public final class RandomThreadLocal extends ThreadLocal {
   @Override
   public final Object initialValue() {
      return new Random();
   }
}
