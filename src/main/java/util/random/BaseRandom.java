/*
 * Lets a subclass-supplied java.util.Random serve as a Kotlin Random; both overridden methods draw
 * from getRandom().
 */
package util.random;

import kotlin.random.Random;

public abstract class BaseRandom extends Random {
   public abstract java.util.Random getRandom();

   @Override
   public int nextBits(int bitCount) {
      // Keeps the top bitCount bits of a random int. The mask is all ones for bitCount 1 to 32 and
      // zero for 0. Example: bitCount 8 shifts right by 24, giving 0 to 255. bitCount 0 shifts by
      // 32, which Java treats as a shift of 0, and the zero mask then returns 0.
      return (this.getRandom().nextInt() >>> (32 - bitCount)) & (-bitCount >> 31);
   }

   @Override
   public final int nextInt() {
      return this.getRandom().nextInt();
   }
}
