/*
 * Binder interface for a remote map marker covering id, position, info-window hiding and removal.
 * Equality and hash are answered by the remote object.
 */
package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public interface MarkerDelegate extends IInterface {
   boolean equalsRemote(MarkerDelegate other) throws RemoteException;

   String getId() throws RemoteException;

   LatLng getPosition() throws RemoteException;

   int hashCodeRemote() throws RemoteException;

   void hideInfoWindow() throws RemoteException;

   void remove() throws RemoteException;

   void setPosition(LatLng position) throws RemoteException;
}
