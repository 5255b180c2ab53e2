package com.calvizo.launcher.service.weather;

/**
 * The weather now at the asked point. weatherCode is a condition code of WeatherResources
 * ("clear", "rain", ...); temperature is in degrees Celsius. description names the place the
 * reading is for: the city nearest the asked point.
 */
public class CurrentWeather {
    public int temperature;
    public String weatherCode;
    public String description;
}
