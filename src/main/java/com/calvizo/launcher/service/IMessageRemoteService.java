/*
 * Defines a Binder interface with a single call that returns an int message count across
 * processes, following the same hand-written Stub and Proxy pattern. The Stub checks the interface
 * token, calls the implementation and writes a no-exception header followed by the int. The Proxy
 * writes the token, sends code 1, rethrows any remote exception and reads the int back.
 * asInterface returns the local object when the binder lives in this process and otherwise wraps
 * it in a Proxy.
 */
package com.calvizo.launcher.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMessageRemoteService extends IInterface {

    int getNewestMessageCount() throws RemoteException;

    abstract class Stub extends Binder implements IMessageRemoteService {

        /**
         * This is the only code besides the system INTERFACE_TRANSACTION; the Stub and the Proxy
         * must use the same value.
         */
        static final int TRANSACTION_getNewestMessageCount = 1;

        private static final String DESCRIPTOR = "com.calvizo.launcher.service.IMessageRemoteService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null; a binder registered under DESCRIPTOR in this process is
         * returned as is.
         */
        public static IMessageRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMessageRemoteService) {
                return (IMessageRemoteService) iin;
            }

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_getNewestMessageCount:
                    data.enforceInterface(DESCRIPTOR);
                    int result = getNewestMessageCount();
                    reply.writeNoException();
                    // A primitive needs no presence flag, so the reply holds the exception header
                    // followed by exactly one int.
                    reply.writeInt(result);
                    return true;

                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMessageRemoteService {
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
            public int getNewestMessageCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // The value is only returned when transact and readException succeed; on a
                // RemoteException the caller gets the exception instead.
                int result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getNewestMessageCount, _data, _reply, 0);
                    _reply.readException();
                    // This read must follow readException, matching the order in which the Stub
                    // wrote the header and then the count.
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }
        }

    }

}
