/*
 * Defines a Binder interface for reading user records across processes, written out by hand in the
 * AIDL style. Stub is the receiving side: onTransact checks the interface token, decodes the
 * arguments for each transaction code and calls the concrete implementation. Proxy is the calling
 * side: it packs the same calls into Parcels and sends them through the remote IBinder.
 * asInterface chooses between the two. Both sides must agree on the codes, the descriptor and the
 * Parcel layout. A single UserInfo is written after an int flag, 1 when present and 0 for null,
 * and lists are written with writeTypedList and read back with createTypedArrayList.
 */
package com.calvizo.launcher.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.calvizo.launcher.data.UserInfo;

import java.util.List;

public interface ILauncherRemoteService extends IInterface {

    List<UserInfo> getAllUsers() throws RemoteException;

    UserInfo getCurrentUser() throws RemoteException;

    UserInfo queryUserById(long id) throws RemoteException;

    abstract class Stub extends Binder implements ILauncherRemoteService {

        /**
         * These codes are the wire protocol. A Proxy and a Stub built with different numbers would
         * run the wrong method or fall through to the default case.
         */
        static final int TRANSACTION_getCurrentUser = 1;
        static final int TRANSACTION_getAllUsers = 2;
        static final int TRANSACTION_queryUserById = 3;

        /**
         * Serves as both the interface token that each call writes and enforces, and the key that
         * queryLocalInterface uses to find a local instance.
         */
        private static final String DESCRIPTOR = "com.calvizo.launcher.service.ILauncherRemoteService";

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface in the same process get this object
            // back directly instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder owned by this process gives the local object, so
         * calls skip parceling entirely. Any other binder is wrapped in a new Proxy.
         */
        public static ILauncherRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ILauncherRemoteService) {
                return (ILauncherRemoteService) iin;
            }

            return new ILauncherRemoteService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                // This is the standard descriptor query; it is answered without enforceInterface
                // because the caller sends no token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_getCurrentUser:
                    // enforceInterface consumes the token that the Proxy wrote first and throws
                    // SecurityException when it is not DESCRIPTOR, so argument reading starts
                    // right after it.
                    data.enforceInterface(DESCRIPTOR);
                    UserInfo currentUser = getCurrentUser();
                    // The no-exception header must come before the payload, because the Proxy
                    // calls readException before it reads any result.
                    reply.writeNoException();
                    // The presence flag lets a null user cross the boundary. For example, a reply
                    // of 0 makes the Proxy return null without reading a UserInfo.
                    if (currentUser != null) {
                        reply.writeInt(1);
                        currentUser.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_getAllUsers:
                    data.enforceInterface(DESCRIPTOR);
                    List<UserInfo> infos = getAllUsers();
                    reply.writeNoException();
                    // writeTypedList writes -1 for a null list, and createTypedArrayList on the
                    // Proxy turns that back into null.
                    reply.writeTypedList(infos);
                    return true;

                case TRANSACTION_queryUserById:
                    data.enforceInterface(DESCRIPTOR);
                    // The id is the only argument, read as a long to match the Proxy's writeLong.
                    UserInfo user = queryUserById(data.readLong());
                    reply.writeNoException();
                    if (user != null) {
                        reply.writeInt(1);
                        user.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;


                default:
                    // Codes not handled here go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Holds only the remote binder; each method is one synchronous round trip with flags 0, so
         * it blocks until the reply arrives.
         */
        private static class Proxy implements ILauncherRemoteService {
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
            public UserInfo getCurrentUser() throws RemoteException {
                // Parcels come from a pool and are recycled in finally, so they are returned even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                UserInfo result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentUser, _data, _reply, 0);
                    // Rethrows an exception that the remote side recorded in the reply header
                    // instead of writeNoException.
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = UserInfo.CREATOR.createFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public List<UserInfo> getAllUsers() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<UserInfo> result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAllUsers, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.createTypedArrayList(UserInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public UserInfo queryUserById(long id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                UserInfo result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order of token then id mirrors the Stub's enforceInterface
                    // followed by readLong.
                    _data.writeLong(id);
                    mRemote.transact(TRANSACTION_queryUserById, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = UserInfo.CREATOR.createFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }
        }

    }

}
