/*
 * A Binder base that registers itself as the local interface under the given descriptor and routes
 * incoming transactions according to kind. Transactions in the user range are checked against that
 * descriptor and then handed to dispatchTransaction. For kind 0, dispatchTransaction returns false
 * for every code, so nothing is reported as handled.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceStub extends Binder implements IInterface {
    /**
     * Selects the dispatch behaviour in both onTransact and dispatchTransaction, and is fixed at
     * construction.
     */
    public final int kind;

    public ServiceStub(String name, int kind) {
        super();
        this.kind = kind;
        // Registers this object as the local implementation for name, which is also the descriptor
        // that onTransact enforces.
        this.attachInterface(this, name);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // codes above the last user transaction go to Binder itself first
        switch(kind) {
            // Parcel.enforceInterface throws SecurityException when the caller wrote a different
            // interface token.
            default : if (code > 16777215) { if (super.onTransact(code, data, reply, flags)) return true; }
            else data.enforceInterface(this.getInterfaceDescriptor());
            return dispatchTransaction(code, data, reply, flags);
        case 0:
            if (code > 16777215) { if (super.onTransact(code, data, reply, flags)) return true; }
            else data.enforceInterface(this.getInterfaceDescriptor());
            return dispatchTransaction(code, data, reply, flags);
        }
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    public boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) {
        switch (kind) {
            case 0:
                return false;
            default:
                handleUnsupported(code, in, out, flags);
                throw null;
        }
    }

    private void handleUnsupported(int code, Parcel in, Parcel out, int flags)
    {
        throw null;
    }
}
