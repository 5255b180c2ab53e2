/*
 * Carries one weather report, the current conditions if any plus a list of day forecasts, as a
 * Parcelable. writeToParcel flattens it, and CREATOR rebuilds it through the Parcel constructor,
 * which must read the values in exactly the order they were written.
 */
package com.calvizo.launcher.service.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather at one point: now, and the coming days starting with today (the weather screen shows
 * the first six). Crosses the IWeatherRemoteService binder as a Parcelable.
 */
public class WeatherData implements Parcelable {
    public CurrentWeather now;
    public List<DayForecast> dayList = new ArrayList<>();

    public WeatherData() {
    }

    /**
     * Reads the layout that writeToParcel writes. A change to the order or types on one side must
     * be made on the other, or every later value is read from the wrong place.
     */
    protected WeatherData(Parcel in) {
        // A leading int of 0 means there is no current weather, so now stays null.
        if (in.readInt() != 0) {
            now = new CurrentWeather();
            now.temperature = in.readInt();
            now.weatherCode = in.readString();
            now.description = in.readString();
        }
        // Example: with no current weather and two days, the parcel holds 0, then 2, then date,
        // icon, high and low for each day; this rebuilds now as null and two entries in dayList.
        int days = in.readInt();
        for (int i = 0; i < days; i++) {
            DayForecast day = new DayForecast();
            day.date = in.readString();
            day.icon = in.readString();
            day.highTemp = in.readInt();
            day.lowTemp = in.readInt();
            dayList.add(day);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (now != null) {
            dest.writeInt(1);
            dest.writeInt(now.temperature);
            dest.writeString(now.weatherCode);
            dest.writeString(now.description);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(dayList.size());
        for (DayForecast day : dayList) {
            dest.writeString(day.date);
            dest.writeString(day.icon);
            dest.writeInt(day.highTemp);
            dest.writeInt(day.lowTemp);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeatherData> CREATOR = new Creator<WeatherData>() {
        @Override
        public WeatherData createFromParcel(Parcel in) {
            return new WeatherData(in);
        }

        @Override
        public WeatherData[] newArray(int size) {
            return new WeatherData[size];
        }
    };
}
