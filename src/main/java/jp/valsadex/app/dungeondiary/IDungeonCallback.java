/*
 * Binder interface with a single one-way call that takes no arguments, updateView. Stub is the
 * receiving side: a subclass implements updateView, and onTransact checks the interface token and
 * dispatches the transaction code to it. Proxy is the sending side: it writes the token into a
 * Parcel and sends TRANSACTION_updateView with FLAG_ONEWAY, so the caller does not wait and no
 * reply is read. asInterface picks between the two, returning the local object when the binder
 * lives in the same process and wrapping it in a Proxy otherwise.
 */
package jp.valsadex.app.dungeondiary;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDungeonCallback extends IInterface {
    void updateView() throws RemoteException;
    public static abstract class Stub extends  Binder implements IDungeonCallback {
        private static final String DESCRIPTOR = "jp.valsadex.app.dungeondiary.IDungeonCallback";
        
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // asInterface returns it directly within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDungeonCallback asInterface(IBinder obj) {
            // A null binder gives a null interface instead of a Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDungeonCallback))) {
                return ((IDungeonCallback) iin);
            }
            return new IDungeonCallback.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // INTERFACE_TRANSACTION is answered with the descriptor, so callers can check
                    // which interface the binder carries.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_updateView: {
                    // enforceInterface throws SecurityException when the parcel's leading token
                    // differs from DESCRIPTOR, the token that Proxy writes first.
                    data.enforceInterface(DESCRIPTOR);
                    this.updateView();
                    return true;
                }
            }
            // Codes not handled above are passed to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDungeonCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void updateView() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // reply is null because a one-way transaction returns nothing, and the parcel
                    // is recycled in finally even if transact throws.
                    mRemote.transact(Stub.TRANSACTION_updateView, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION; Stub and Proxy both read this constant, so they
         * stay matched.
         */
        static final int TRANSACTION_updateView = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
