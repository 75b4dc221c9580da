/*
 * Base for in-process marker delegates, with asInterface turning any binder into a MarkerDelegate.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.IInterface;

import stub.BaseStub;

public abstract class MarkerDelegateStub extends BaseStub implements MarkerDelegate {
   public static MarkerDelegate asInterface(IBinder binder) {
      if (binder == null) {
         return null;
      } else {
         IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
         // A null binder gives null. A binder whose local interface is a MarkerDelegate is
         // returned directly. Any other binder is wrapped in a MarkerDelegateProxy, so its calls
         // go through transactions.
         return local instanceof MarkerDelegate ? (MarkerDelegate) local : new MarkerDelegateProxy(binder);
      }
   }

   protected MarkerDelegateStub() {
      super(null, 0);
   }
}
