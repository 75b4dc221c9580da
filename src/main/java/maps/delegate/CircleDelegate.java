/*
 * Binder interface for a remote map circle covering center, radius, colors, stroke width and
 * removal. Equality and hash are computed by the remote object rather than by the local proxy.
 */
package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public interface CircleDelegate extends IInterface {
   boolean equalsRemote(CircleDelegate other) throws RemoteException;

   LatLng getCenter() throws RemoteException;

   int hashCodeRemote() throws RemoteException;

   void remove() throws RemoteException;

   void setCenter(LatLng center) throws RemoteException;

   void setDefaultStrokeWidth() throws RemoteException;

   void setFillColor(int color) throws RemoteException;

   void setRadius(double radius) throws RemoteException;

   void setStrokeColor(int color) throws RemoteException;
}
