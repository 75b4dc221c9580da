/*
 * Binder interface for a remote polyline, limited to removal and to remote equality and hash
 * checks.
 */
package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

public interface PolylineDelegate extends IInterface {
   boolean equalsRemote(PolylineDelegate other) throws RemoteException;

   int hashCodeRemote() throws RemoteException;

   void remove() throws RemoteException;
}
