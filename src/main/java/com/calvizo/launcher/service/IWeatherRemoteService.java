/*
 * Defines a Binder interface for weather and city data across processes. It covers the current
 * city and weather, storing a new current value of either, listing cities, a string lookup and
 * weather at a coordinate pair. Stub decodes each transaction code in onTransact and calls the
 * implementation, and Proxy encodes the same calls into Parcels. Every nullable parcelable,
 * whether an argument or a return value, goes after an int flag of 1 when present or 0 when null.
 * Lists use writeTypedList and createTypedArrayList. The transaction numbers do not follow the
 * order of declaration; only the constants define the wire meaning.
 */
package com.calvizo.launcher.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.calvizo.launcher.service.weather.CityData;
import com.calvizo.launcher.service.weather.WeatherData;

import java.util.List;

public interface IWeatherRemoteService extends IInterface {
    /**
     * A null argument is allowed; the Proxy sends flag 0 and the Stub passes null on to the
     * implementation.
     */
    void addCurrentWeatherDataData(WeatherData data) throws RemoteException;

    WeatherData getCurrentWeatherData() throws RemoteException;

    // ************** CITY ********************

    CityData getCurrentCityData() throws RemoteException;

    /**
     * Null is accepted as well; the argument travels behind the same presence flag as the weather
     * data.
     */
    void addCurrentCityData(CityData data) throws RemoteException;

    /**
     * The list comes back through createTypedArrayList, so a null list on the remote side arrives
     * as null.
     */
    List<CityData> getCurrentCityDataList() throws RemoteException;

    /**
     * The string is sent as is, so null is possible, and the result list may likewise be null.
     */
    List<CityData> getCityData(String cityName) throws RemoteException;

    // Latitude first, as all four callers pass it (it was declared longitude first).
    WeatherData getWeatherData(double lat, double lon) throws RemoteException;

    abstract class Stub extends Binder implements IWeatherRemoteService {

        /**
         * Seven fixed codes. Reordering the interface methods is harmless, but renumbering these
         * breaks any peer built with the old values.
         */
        static final int TRANSACTION_getCurrentCityData = 1;
        static final int TRANSACTION_addCurrentCityData = 2;
        static final int TRANSACTION_getCurrentCityDataList = 3;
        static final int TRANSACTION_getCityData = 4;
        static final int TRANSACTION_getWeatherData = 5;
        static final int TRANSACTION_addCurrentWeatherDataData = 6;
        static final int TRANSACTION_getCurrentWeatherData = 7;

        /**
         * Doubles as the token that every call writes and enforces, and as the key for finding a
         * local instance in queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.calvizo.launcher.service.IWeatherRemoteService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWeatherRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // When the binder belongs to this process, the implementation is used directly and
            // nothing is parceled.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IWeatherRemoteService) {
                return (IWeatherRemoteService) iin;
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

                // This descriptor query carries no token, so it is answered before any
                // enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_getCurrentCityData:
                    data.enforceInterface(DESCRIPTOR);
                    CityData cityData = getCurrentCityData();
                    reply.writeNoException();
                    if (cityData != null) {
                        reply.writeInt(1);
                        cityData.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_addCurrentCityData:
                    data.enforceInterface(DESCRIPTOR);
                    CityData _data1;
                    // Reads the presence flag written by Proxy.addCurrentCityData; a 0 means no
                    // CityData follows and the implementation receives null.
                    if (data.readInt() != 0) {
                        _data1 = CityData.CREATOR.createFromParcel(data);
                    } else {
                        _data1 = null;
                    }
                    this.addCurrentCityData(_data1);
                    // Void calls still write the no-exception header, which the Proxy's
                    // readException expects before it returns.
                    reply.writeNoException();
                    return true;

                case TRANSACTION_getCurrentCityDataList:
                    data.enforceInterface(DESCRIPTOR);
                    List<CityData> _result2 = this.getCurrentCityDataList();
                    reply.writeNoException();
                    reply.writeTypedList(_result2);
                    return true;

                case TRANSACTION_getCityData:
                    data.enforceInterface(DESCRIPTOR);
                    // The string is the only argument after the token, and readString can return
                    // null when the Proxy wrote null.
                    List<CityData> _result3 = this.getCityData(data.readString());
                    reply.writeNoException();
                    reply.writeTypedList(_result3);
                    return true;

                case TRANSACTION_getWeatherData:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readDouble receives the
                    // first double the Proxy wrote, lat, and the second receives lon. Example:
                    // Proxy writes 48.1 then 11.6, so getWeatherData(48.1, 11.6) runs here.
                    WeatherData _result1 = this.getWeatherData(data.readDouble(), data.readDouble());
                    reply.writeNoException();
                    // A null result is sent as flag 0, so the Proxy returns null without reading a
                    // WeatherData.
                    if (_result1 != null) {
                        reply.writeInt(1);
                        _result1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_addCurrentWeatherDataData:
                    data.enforceInterface(DESCRIPTOR);
                    WeatherData _data2;
                    // This mirrors the city case: flag 0 means no WeatherData follows and null is
                    // passed on.
                    if (data.readInt() != 0) {
                        _data2 = WeatherData.CREATOR.createFromParcel(data);
                    } else {
                        _data2 = null;
                    }
                    this.addCurrentWeatherDataData(_data2);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_getCurrentWeatherData:
                    data.enforceInterface(DESCRIPTOR);
                    WeatherData _result4 = this.getCurrentWeatherData();
                    reply.writeNoException();
                    // The same presence-flag layout as the other single-object replies, written
                    // with PARCELABLE_WRITE_RETURN_VALUE because it is a return value.
                    if (_result4 != null) {
                        reply.writeInt(1);
                        _result4.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;

                default:
                    // Any unrecognized code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Each method performs one blocking transact with flags 0 and recycles both Parcels in
         * finally, even when the call throws.
         */
        private static class Proxy implements IWeatherRemoteService {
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
            public CityData getCurrentCityData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                CityData result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentCityData, _data, _reply, 0);
                    _reply.readException();
                    // A flag of 0 leaves result null, which is what a null remote value reads back
                    // as.
                    if (_reply.readInt() != 0) {
                        result = CityData.CREATOR.createFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public void addCurrentCityData(CityData data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (data != null) {
                        _data.writeInt(1);
                        // Arguments are written with flags 0 rather than the return-value flag
                        // used on the Stub's replies.
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_addCurrentCityData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<CityData> getCurrentCityDataList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<CityData> result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentCityDataList, _data, _reply, 0);
                    _reply.readException();
                    // Reading must come after readException, which consumes the header that the
                    // Stub wrote first.
                    result = _reply.createTypedArrayList(CityData.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public List<CityData> getCityData(String country) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<CityData> result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token and this string are sent; the Stub reads them back in the
                    // same order.
                    _data.writeString(country);
                    mRemote.transact(TRANSACTION_getCityData, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.createTypedArrayList(CityData.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public WeatherData getWeatherData(double lat, double lon) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                WeatherData result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Latitude is written first and longitude second, the order that the Stub's
                    // two readDouble calls rely on.
                    _data.writeDouble(lat);
                    _data.writeDouble(lon);
                    mRemote.transact(TRANSACTION_getWeatherData, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = WeatherData.CREATOR.createFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public void addCurrentWeatherDataData(WeatherData data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The call is synchronous even though it returns nothing, so a failure on the
                    // remote side still reaches the caller through readException.
                    mRemote.transact(TRANSACTION_addCurrentWeatherDataData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public WeatherData getCurrentWeatherData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                WeatherData result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentWeatherData, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag means the remote side had no current weather, and the caller gets
                    // null.
                    if (_reply.readInt() != 0) {
                        result = WeatherData.CREATOR.createFromParcel(_reply);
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
