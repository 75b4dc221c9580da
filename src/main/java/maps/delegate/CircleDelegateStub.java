/*
 * Abstract base for implementing CircleDelegate in-process on top of BaseStub.
 */
package maps.delegate;

import stub.BaseStub;

public abstract class CircleDelegateStub extends BaseStub implements CircleDelegate {
   public static final int FLAGS = 0;

   protected CircleDelegateStub() {
      super(null, 0);
   }
}
