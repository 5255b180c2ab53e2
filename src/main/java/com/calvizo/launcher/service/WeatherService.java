package com.calvizo.launcher.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.HttpUtils;
import com.calvizo.launcher.service.weather.CityData;
import com.calvizo.launcher.service.weather.CurrentWeather;
import com.calvizo.launcher.service.weather.DayForecast;
import com.calvizo.launcher.service.weather.WeatherData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Bound weather service; every weather view and screen reaches it through IWeatherRemoteService.
 * It runs in the app's process, so the callers' proxies are the stub itself and every call runs on
 * the caller's thread (the HTTP calls block it).
 *
 * It keeps the saved cities, the current one first, and the weather the refresher kept last, in its
 * own preferences file. The cities of a country and the weather at a point come from the weather
 * server over HTTP; the server's address is the weather_server_url setting.
 */
public class WeatherService extends Service {
    private static final String PREFS_NAME = "weather_service";
    private static final String KEY_CITIES = "cities";
    private static final String KEY_CURRENT_WEATHER = "current_weather";

    /**
     * Read from the weather_server_url setting in onCreate, e.g. "http://127.0.0.1:8765".
     */
    String serverUrl;

    private SharedPreferences prefs;

    /**
     * The saved cities, the current one first. Callers in this process get this list itself, and
     * a city they remove from it is stored removed; the next city is then the current one.
     */
    private final List<CityData> cities = new ArrayList<CityData>() {
        @Override
        public boolean remove(Object city) {
            boolean removed = super.remove(city);
            saveCities(this);
            return removed;
        }
    };

    private final IWeatherRemoteService.Stub binder = new IWeatherRemoteService.Stub() {

        @Override
        public void addCurrentWeatherDataData(WeatherData data) {
            synchronized (WeatherService.this) {
                if (data == null) {
                    prefs.edit().remove(KEY_CURRENT_WEATHER).apply();
                } else {
                    prefs.edit().putString(KEY_CURRENT_WEATHER, toJson(data).toString()).apply();
                }
            }
        }

        @Override
        public WeatherData getCurrentWeatherData() {
            String json = prefs.getString(KEY_CURRENT_WEATHER, null);
            return json == null ? null : parseWeather(json);
        }

        @Override
        public CityData getCurrentCityData() {
            return cities.isEmpty() ? null : cities.get(0);
        }

        /**
         * Makes the city current: it moves to the head of the saved cities, once.
         */
        @Override
        public void addCurrentCityData(CityData data) {
            if (data == null) {
                return;
            }
            synchronized (WeatherService.this) {
                for (int i = cities.size() - 1; i >= 0; i--) {
                    CityData city = cities.get(i);
                    if (TextUtils.equals(city.name, data.name)
                            && city.latitude == data.latitude && city.longitude == data.longitude) {
                        cities.remove(i);
                    }
                }
                cities.add(0, data);
                saveCities(cities);
            }
        }

        @Override
        public List<CityData> getCurrentCityDataList() {
            return cities;
        }

        /**
         * The cities of a country (ISO code) from the weather server; empty when it can't be asked.
         */
        @Override
        public List<CityData> getCityData(String countryCode) {
            List<CityData> cities = new ArrayList<>();
            String body = HttpUtils.get(serverUrl + "/cities?country=" + encode(countryCode));
            if (body != null) {
                try {
                    cities = parseCities(new JSONArray(body));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return cities;
        }

        /**
         * The weather now and the coming days at a point, from the weather server; null when it
         * can't be asked. Latitude first, as every caller passes it.
         */
        @Override
        public WeatherData getWeatherData(double lat, double lon) {
            String body = HttpUtils.get(String.format(Locale.US, "%s/weather?lat=%f&lon=%f",
                    serverUrl, lat, lon));
            return body == null ? null : parseWeather(body);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        serverUrl = getString(R.string.weather_server_url);
        prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        cities.addAll(loadCities());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private List<CityData> loadCities() {
        try {
            return parseCities(new JSONArray(prefs.getString(KEY_CITIES, "[]")));
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    private void saveCities(List<CityData> cities) {
        JSONArray array = new JSONArray();
        try {
            for (CityData city : cities) {
                array.put(new JSONObject().put("name", city.name)
                        .put("latitude", city.latitude).put("longitude", city.longitude));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs.edit().putString(KEY_CITIES, array.toString()).apply();
    }

    private static List<CityData> parseCities(JSONArray array) throws JSONException {
        List<CityData> cities = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject city = array.getJSONObject(i);
            cities.add(new CityData(city.getString("name"),
                    city.getDouble("latitude"), city.getDouble("longitude")));
        }
        return cities;
    }

    /**
     * Reads the server's weather answer, which is also the form the kept weather is stored in. The
     * city's name becomes the description of the weather now.
     */
    private static WeatherData parseWeather(String json) {
        try {
            JSONObject object = new JSONObject(json);
            WeatherData data = new WeatherData();
            JSONObject now = object.optJSONObject("now");
            if (now != null) {
                data.now = new CurrentWeather();
                data.now.temperature = now.getInt("temperature");
                data.now.weatherCode = now.getString("code");
                JSONObject city = object.optJSONObject("city");
                data.now.description = city == null ? null : city.optString("name", null);
            }
            JSONArray days = object.optJSONArray("days");
            for (int i = 0; days != null && i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                DayForecast forecast = new DayForecast();
                forecast.date = day.getString("date");
                forecast.icon = day.getString("code");
                forecast.highTemp = day.getInt("high");
                forecast.lowTemp = day.getInt("low");
                data.dayList.add(forecast);
            }
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static JSONObject toJson(WeatherData data) {
        JSONObject object = new JSONObject();
        try {
            if (data.now != null) {
                object.put("city", new JSONObject().put("name", data.now.description));
                object.put("now", new JSONObject().put("temperature", data.now.temperature)
                        .put("code", data.now.weatherCode));
            }
            JSONArray days = new JSONArray();
            for (DayForecast day : data.dayList) {
                days.put(new JSONObject().put("date", day.date).put("code", day.icon)
                        .put("high", day.highTemp).put("low", day.lowTemp));
            }
            object.put("days", days);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
