package util.random;

import kotlin.random.Random;

/**
 * Kotlin Random backed by a java.util.Random that subclasses supply.
 */
public abstract class BaseRandom extends Random {
   public abstract java.util.Random getRandom();

   @Override
   public final int nextInt() {
      return this.getRandom().nextInt();
   }
}
