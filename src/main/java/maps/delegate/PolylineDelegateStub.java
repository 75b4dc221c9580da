/*
 * Abstract base for implementing PolylineDelegate in-process on top of BaseStub.
 */
package maps.delegate;

import stub.BaseStub;

public abstract class PolylineDelegateStub extends BaseStub implements PolylineDelegate {
   public static final int FLAGS = 0;

   protected PolylineDelegateStub() {
      super(null, 0);
   }
}
