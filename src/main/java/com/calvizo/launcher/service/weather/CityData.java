/*
 * Holds a named point in three public fields. The Parcel constructor reads name, latitude and
 * longitude in the same order writeToParcel writes them, and CREATOR rebuilds instances and arrays
 * from a Parcel on the receiving side.
 */
package com.calvizo.launcher.service.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city the weather service knows: its name and the point its weather is asked for. Crosses the
 * IWeatherRemoteService binder as a Parcelable.
 */
public class CityData implements Parcelable {
    public String name;
    public double latitude;
    public double longitude;

    public CityData(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The read order must match writeToParcel. Swapping the two doubles would silently swap
     * latitude and longitude.
     */
    protected CityData(Parcel in) {
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        // 0 means none of the fields holds a file descriptor.
        return 0;
    }

    public static final Creator<CityData> CREATOR = new Creator<CityData>() {
        @Override
        public CityData createFromParcel(Parcel in) {
            return new CityData(in);
        }

        @Override
        public CityData[] newArray(int size) {
            return new CityData[size];
        }
    };
}
