/*
 * Binder interface for asking a service to upload images named by a string array. Callers get an
 * instance from Stub.asInterface: in the same process this is the Stub itself, and otherwise it is
 * a Proxy that writes the array into a Parcel and sends a transaction. The service subclasses
 * Stub, and Stub's onTransact checks the token, unpacks the array and calls uploadImage.
 */
package com.Calvibex.Teach.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteInterface extends IInterface {
    public void uploadImage(String[] uploadlist) throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteInterface {
        /**
         * The proxy writes this token and onTransact checks it, so both sides must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.Calvibex.Teach.services.IRemoteInterface";

        /**
         * Proxy and onTransact must agree on this transaction code.
         */
        static final int TRANSACTION_uploadImage = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from the same process yields the Stub itself, so calls skip Parcel
            // marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemoteInterface))) {
                return ((IRemoteInterface) iin);
            }
            return new com.Calvibex.Teach.services.IRemoteInterface.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_uploadImage: {
                // Throws SecurityException when the token differs, which rejects transactions
                // meant for another interface.
                data.enforceInterface(DESCRIPTOR);
                String[] _arg0;
                _arg0 = data.createStringArray();
                this.uploadImage(_arg0);
                // Lets the proxy's readException see that the call finished normally.
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.Calvibex.Teach.services.IRemoteInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void uploadImage(String[] uploadlist) throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, even when transact
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(uploadlist);
                    // Flags 0 make the call synchronous, so it blocks until the service replies.
                    mRemote.transact(Stub.TRANSACTION_uploadImage, _data, _reply, 0);
                    // Rethrows here any exception the service wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
