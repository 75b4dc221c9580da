/*
 * Client side of the marker delegate. Each method writes its arguments into a request from
 * obtainRequest and sends a fixed transaction code. For calls that return a value, it reads the
 * value from the reply and then recycles the reply. Positions travel through ParcelHelper with
 * LatLng.CREATOR.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import ipc.BaseProxy;

public final class MarkerDelegateProxy extends BaseProxy implements MarkerDelegate {
   public MarkerDelegateProxy(IBinder binder) {
      super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate", 2);
   }

   @Override
   public final boolean equalsRemote(MarkerDelegate other) throws RemoteException {
      Parcel parcel = obtainRequest();
      ParcelHelper.writeStrongInterface(parcel, other);
      parcel = transactWithReply(16, parcel);
      boolean result;
      // The reply int is nonzero when the remote side reports the two markers as equal.
      if (parcel.readInt() != 0) {
         result = true;
      } else {
         result = false;
      }

      parcel.recycle();
      return result;
   }

   @Override
   public final String getId() throws RemoteException {
      Parcel reply = transactWithReply(2, obtainRequest());
      // The id is returned exactly as read from the reply.
      String id = reply.readString();
      reply.recycle();
      return id;
   }

   @Override
   public final LatLng getPosition() throws RemoteException {
      Parcel reply = transactWithReply(4, obtainRequest());
      LatLng position = ParcelHelper.readParcelable(reply, LatLng.CREATOR);
      reply.recycle();
      return position;
   }

   @Override
   public final int hashCodeRemote() throws RemoteException {
      Parcel reply = transactWithReply(17, obtainRequest());
      int hash = reply.readInt();
      reply.recycle();
      return hash;
   }

   @Override
   public final void hideInfoWindow() throws RemoteException {
      // Hiding the info window needs no arguments, so an empty request is sent with code 12.
      transactNoReply(12, obtainRequest());
   }

   @Override
   public final void remove() throws RemoteException {
      transactNoReply(1, obtainRequest());
   }

   @Override
   public final void setPosition(LatLng position) throws RemoteException {
      Parcel request = obtainRequest();
      ParcelHelper.writeParcelable(request, position);
      transactNoReply(3, request);
   }
}
