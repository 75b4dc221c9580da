/*
 * Forwards polyline calls as numbered binder transactions. remove sends code 1 without reading a
 * reply. equalsRemote (15) and hashCodeRemote (16) each read one int from the reply and recycle
 * it.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.BaseProxy;

public final class PolylineDelegateProxy extends BaseProxy implements PolylineDelegate {
   public PolylineDelegateProxy(IBinder binder) {
      super(binder, "com.google.android.gms.maps.model.internal.IPolylineDelegate", 2);
   }

   @Override
   public final boolean equalsRemote(PolylineDelegate other) throws RemoteException {
      Parcel request = obtainRequest();
      ParcelHelper.writeStrongInterface(request, other);
      Parcel reply = transactWithReply(15, request);
      boolean result;
      // Any nonzero int in the reply means the remote side reports the polylines as equal.
      if (reply.readInt() != 0) {
         result = true;
      } else {
         result = false;
      }

      reply.recycle();
      return result;
   }

   @Override
   public final int hashCodeRemote() throws RemoteException {
      Parcel reply = transactWithReply(16, obtainRequest());
      int hash = reply.readInt();
      reply.recycle();
      return hash;
   }

   @Override
   public final void remove() throws RemoteException {
      transactNoReply(1, obtainRequest());
   }
}
