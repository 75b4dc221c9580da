/*
 * Sends factory calls across a binder. The constructor fixes the remote interface descriptor.
 * createBitmapDescriptor writes the hue into a request and runs transaction 5, then turns the
 * returned binder into a BitmapDescriptor before recycling the reply.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.BaseProxy;
import wrapper.BitmapDescriptor;

public final class BitmapDescriptorFactoryProxy extends BaseProxy implements BitmapDescriptorFactoryDelegate {
   public BitmapDescriptorFactoryProxy(IBinder binder) {
      super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate", 2);
   }

   @Override
   public final BitmapDescriptor createBitmapDescriptor(float hue) throws RemoteException {
      Parcel request = obtainRequest();
      request.writeFloat(hue);
      Parcel reply = transactWithReply(5, request);
      BitmapDescriptor descriptor = BitmapDescriptor.Stub.asInterface(reply.readStrongBinder());
      reply.recycle();
      return descriptor;
   }
}
