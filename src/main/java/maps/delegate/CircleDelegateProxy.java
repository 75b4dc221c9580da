/*
 * Forwards each CircleDelegate call over a binder as a numbered transaction on the circle delegate
 * descriptor. Setters write their argument into a fresh request and use transactNoReply. Getters
 * and the equality and hash calls use transactWithReply, read one value from the reply and recycle
 * it. Each code has to match the numbering the remote side expects for that call.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import ipc.BaseProxy;

public final class CircleDelegateProxy extends BaseProxy implements CircleDelegate {
   @Override
   public final boolean equalsRemote(CircleDelegate other) throws RemoteException {
      Parcel parcel = obtainRequest();
      ParcelHelper.writeStrongInterface(parcel, other);
      parcel = transactWithReply(17, parcel);
      boolean result;
      // The remote side answers with an int, and any nonzero value means the two circles are
      // equal.
      if (parcel.readInt() != 0) {
         result = true;
      } else {
         result = false;
      }

      parcel.recycle();
      return result;
   }

   public CircleDelegateProxy(IBinder binder) {
      super(binder, "com.google.android.gms.maps.model.internal.ICircleDelegate", 2);
   }

   @Override
   public final void setCenter(LatLng center) throws RemoteException {
      Parcel request = obtainRequest();
      // The center goes through ParcelHelper, the same helper getCenter uses to read it back with
      // LatLng.CREATOR.
      ParcelHelper.writeParcelable(request, center);
      transactNoReply(3, request);
   }

   @Override
   public final void setStrokeColor(int color) throws RemoteException {
      Parcel request = obtainRequest();
      request.writeInt(color);
      transactNoReply(9, request);
   }

   @Override
   public final int hashCodeRemote() throws RemoteException {
      Parcel reply = transactWithReply(18, obtainRequest());
      int hash = reply.readInt();
      reply.recycle();
      return hash;
   }

   @Override
   public final void remove() throws RemoteException {
      transactNoReply(1, obtainRequest());
   }

   @Override
   public final LatLng getCenter() throws RemoteException {
      Parcel reply = transactWithReply(4, obtainRequest());
      LatLng center = ParcelHelper.readParcelable(reply, LatLng.CREATOR);
      reply.recycle();
      return center;
   }

   @Override
   public final void setFillColor(int color) throws RemoteException {
      Parcel request = obtainRequest();
      request.writeInt(color);
      transactNoReply(11, request);
   }

   @Override
   public final void setRadius(double radius) throws RemoteException {
      Parcel request = obtainRequest();
      request.writeDouble(radius);
      transactNoReply(5, request);
   }

   @Override
   public final void setDefaultStrokeWidth() throws RemoteException {
      Parcel request = obtainRequest();
      // The width sent is always 3.0, so callers cannot choose another stroke width through this
      // interface.
      request.writeFloat(3.0F);
      transactNoReply(7, request);
   }
}
