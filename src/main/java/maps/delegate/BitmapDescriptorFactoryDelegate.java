/*
 * Binder interface for a remote factory that returns a BitmapDescriptor for a given hue.
 */
package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import wrapper.BitmapDescriptor;

public interface BitmapDescriptorFactoryDelegate extends IInterface {
   BitmapDescriptor createBitmapDescriptor(float hue) throws RemoteException;
}
