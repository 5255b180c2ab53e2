package com.calvizo.launcher.service.weather;

/**
 * One forecast day: date as "yyyy-MM-dd", icon as a WeatherResources condition code, and the day's
 * high and low in degrees Celsius.
 */
public class DayForecast {
    public String date;
    public String icon;
    public int highTemp;
    public int lowTemp;
}
