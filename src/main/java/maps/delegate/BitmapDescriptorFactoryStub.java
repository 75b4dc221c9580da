/*
 * Abstract base for implementing the bitmap descriptor factory delegate in-process on top of
 * BaseStub.
 */
package maps.delegate;

import stub.BaseStub;

public abstract class BitmapDescriptorFactoryStub extends BaseStub implements BitmapDescriptorFactoryDelegate {
   public static final int FLAGS = 0;

   protected BitmapDescriptorFactoryStub() {
      super(null, 0);
   }
}
