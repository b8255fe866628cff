/*
 * Binder interface with five calls: start and stop foreground, register and unregister an
 * IDungeonCallback, and set the turn interval. Proxy turns each call into a one-way transaction:
 * it writes the interface token, then the argument if there is one, and sends it with FLAG_ONEWAY,
 * so no call returns a value or waits for the receiver. Stub's onTransact reads the same token and
 * arguments in the same order and calls the matching abstract method, which a subclass implements.
 * Callbacks travel as binders and are rebuilt with IDungeonCallback.Stub.asInterface, so the
 * receiver can later call updateView on them.
 */
package jp.valsadex.app.dungeondiary;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDungeonService extends IInterface {
    void startForeground() throws RemoteException;
    void stopForeground() throws RemoteException;
    void registerCallback(IDungeonCallback callback) throws RemoteException;
    void unregisterCallback(IDungeonCallback callback) throws RemoteException;
    void setTurnSpeed(int interval) throws RemoteException;

    public static abstract class Stub extends  Binder implements IDungeonService {
        private static final String DESCRIPTOR = "jp.valsadex.app.dungeondiary.IDungeonService";


        /**
         * attachInterface lets a caller in the same process get this object back from asInterface
         * without any parcel.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local Stub when queryLocalInterface finds one
         * under DESCRIPTOR. Otherwise it returns a Proxy that sends every call through transact.
         */
        public static IDungeonService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDungeonService))) {
                return ((IDungeonService) iin);
            }
            return new IDungeonService.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads the arguments the matching Proxy method wrote and
         * returns true. Nothing is written to reply, since Proxy sends every call one-way.
         */
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startForeground: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startForeground();
                    return true;
                }
                case TRANSACTION_stopForeground: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopForeground();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IDungeonCallback arg0;
                    // readStrongBinder yields the callback's binder. A null written by the proxy
                    // comes back as null and asInterface keeps it null, so registerCallback can
                    // receive null.
                    arg0 = IDungeonCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(arg0);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IDungeonCallback arg0;
                    arg0 = IDungeonCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(arg0);
                    return true;
                }
                case TRANSACTION_setTurnSpeed: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0;
                    // The int is read in the order Proxy.setTurnSpeed wrote it, directly after the
                    // token.
                    arg0 = data.readInt();
                    this.setTurnSpeed(arg0);
                    return true;
                }
            }
            // Codes not listed here are left to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy holds the remote binder and is what asInterface returns when no local object is
         * found; its asBinder returns that binder, not the proxy.
         */
        private static class Proxy implements IDungeonService {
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

            public void startForeground() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY with a null reply means the call does not wait for the receiver,
                    // and exceptions thrown by the receiving method are not reported back.
                    mRemote.transact(Stub.TRANSACTION_startForeground, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    data.recycle();
                }
            }

            public void stopForeground() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopForeground, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    data.recycle();
                }
            }

            public void registerCallback(IDungeonCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder instead of throwing.
                    data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_registerCallback, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    // The parcel goes back to the pool in finally, also when transact throws
                    // RemoteException.
                    data.recycle();
                }
            }

            public void unregisterCallback(IDungeonCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    data.recycle();
                }
            }

            public void setTurnSpeed(int interval) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The interval is written after the token, and Stub.onTransact reads it back
                    // in that order.
                    data.writeInt(interval);
                    mRemote.transact(Stub.TRANSACTION_setTurnSpeed, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    data.recycle();
                }
            }

        }

        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION in declaration order. Both Stub and
         * Proxy read these constants, so renumbering one changes both ends together.
         */
        static final int TRANSACTION_startForeground = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopForeground = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setTurnSpeed = (IBinder.FIRST_CALL_TRANSACTION + 4);
    }
}
