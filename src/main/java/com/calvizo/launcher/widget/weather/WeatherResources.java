/*
 * Maps weather condition codes to icon bitmaps and description strings from app resources,
 * converts Celsius to Fahrenheit, and loads localized month, weekday and AM/PM names. The icon and
 * text lookups are static. getScaledIcon and getSmallIcon decode through getWeatherIcon and then
 * resize to sizes taken from dimension resources. Unknown codes fall back to the "unavailable"
 * icon and string. The three name arrays hold nulls until loadStrings fills them from the given
 * context.
 */
package com.calvizo.launcher.widget.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvizo.launcher.R;

import junit.framework.Assert;

public final class WeatherResources {
    /**
     * Index 0 is January and index 11 is December once loadStrings has run.
     */
    public String[] monthNames = new String[12];
    /**
     * Index 0 is Sunday and index 6 is Saturday.
     */
    public String[] weekdayNames = new String[7];
    /**
     * Index 0 holds AM and index 1 holds PM.
     */
    public String[] amPmNames = new String[2];

    /**
     * Decodes a new bitmap on every call. Codes are matched exactly and case-sensitively, and a
     * null code throws NullPointerException from the string switch.
     */
    public static Bitmap getWeatherIcon(Context context, String code, int iconOffset) {
        Bitmap outputIcon = null;
        
        switch (code) {
        case "clear":
            // iconOffset matters only for "clear" and "cloudyday": 0 picks the first drawable and
            // any other value picks the alternate. Every other code ignores it.
            if(iconOffset == 0) {
                outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_clear);
            }else {
                outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_nightsunny);
            }
            
            break;
        // Several codes share a drawable: "mostly_sunny" uses the clear icon, "snow_and_rain"
        // shares the sleet icon, and "overcast" shares the fog icon.
        case "mostly_sunny":
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_clear);
            break;
        case "mostly_cloudy":
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_cloudytoclear);
            break;
        case "cloudyday":
            if(iconOffset == 0) {
                outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_cloudy);
            }else{
                outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_cloudylater);
            }
            break;
        case "lightrain":
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_lightrain);
            break;
        case "rain":
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_rain);
            break;
        case "showers_rain":
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_rain_showers);
            break;
        case "heavy_rain":
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_heavyrain);
            break;
        case "rain_thunderstorm":
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_thunderstorms);
            break;
        case "light_snow":
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_lightsnow);
            break;
        case "snow":
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_snow);
            break;
        case "heavysnow":
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_heavysnow);
            break;
        case "sleet":
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_sleet);
            break;
        case "snow_and_rain":
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_sleet);
            break;
        case "fog":
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_fog);
            break;
        case "overcast":
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_fog);
            break;
        case "thunder":
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_thunder);
            break;
        case "showers":
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_rain_scattered_showers);
            break;
        default:
            outputIcon = BitmapFactory.decodeResource(context.getResources(), com.calvizo.launcher.R.drawable.weather_icon_unavailable);
            break;
        }
        return outputIcon;
    }

    /**
     * Computes in double and truncates toward zero when cast. For example, 21 gives 37.8 + 32 =
     * 69.8, which becomes 69. -10 gives -18 + 32 = 14, and -40 stays -40.
     */
    public static int toFahrenheit(int intTempC) {
        return (int)((intTempC*(9.0/5.0))+32);
    }

    public static Bitmap getScaledIcon(Context context, String code, int iconOffset) {
        // getDimension returns pixels for the current density as a float, and the cast drops the
        // fraction. createScaledBitmap takes width before height and filters while scaling.
        int picHight = (int) (context.getResources().getDimension(com.calvizo.launcher.R.dimen.picHigth));
        int picWidth = (int) (context.getResources().getDimension(com.calvizo.launcher.R.dimen.picWidth));
        return Bitmap.createScaledBitmap(getWeatherIcon(context, code, iconOffset), picWidth, picHight, true);
    }

    /**
     * Same as getScaledIcon, but it reads the small width and height dimensions.
     */
    public static Bitmap getSmallIcon(Context context, String code, int iconOffset) {
        int small_picHight = (int) (context.getResources().getDimension(com.calvizo.launcher.R.dimen.spicHight));
        int small_picWidth = (int) (context.getResources().getDimension(com.calvizo.launcher.R.dimen.spicWight));
        return Bitmap.createScaledBitmap(getWeatherIcon(context, code, iconOffset), small_picWidth, small_picHight, true);
    }

    /**
     * Uses the same codes as getWeatherIcon, but the text is grouped differently. "snow_and_rain"
     * reads as snow although its icon is sleet, and "overcast" reads as fog. Day and night share
     * one text because there is no offset here.
     */
    public static String getWeatherDescription(Context context, String code) {
        String strWeatherDescription = null;
        
        switch (code) {
        case "clear":
            strWeatherDescription = context.getResources().getString(R.string.clear);
            break;
        case "mostly_sunny":
            strWeatherDescription = context.getResources().getString(R.string.clear);
            break;
        case "mostly_cloudy":
            strWeatherDescription = context.getResources().getString(R.string.cloudy);
            break;
        case "cloudyday":
            strWeatherDescription = context.getResources().getString(R.string.cloudy);
            break;
        case "lightrain":
            strWeatherDescription = context.getResources().getString(R.string.light_rain);
            break;
        case "rain":
            strWeatherDescription = context.getResources().getString(R.string.rain);
            break;
        case "showers_rain":
            strWeatherDescription = context.getResources().getString(R.string.rain_shower);
            break;
        case "heavy_rain":
            strWeatherDescription = context.getResources().getString(R.string.heavy_rain);
            break;
        case "rain_thunderstorm":
            strWeatherDescription = context.getResources().getString(R.string.rain_thunderstorm);
            break;
        case "light_snow":
            strWeatherDescription = context.getResources().getString(R.string.light_snow);
            break;
        case "snow":
            strWeatherDescription = context.getResources().getString(R.string.snow);
            break;
        case "heavysnow":
            strWeatherDescription = context.getResources().getString(R.string.heavy_snow);
            break;
        case "sleet":
            strWeatherDescription = context.getResources().getString(R.string.sleet);
            break;
        case "snow_and_rain":
            strWeatherDescription = context.getResources().getString(R.string.snow);
            break;
        case "fog":
            strWeatherDescription = context.getResources().getString(R.string.fog);
            break;
        case "overcast":
            strWeatherDescription = context.getResources().getString(R.string.fog);
            break;
        case "thunder":
            strWeatherDescription = context.getResources().getString(R.string.thunder);
            break;
        case "showers":
            strWeatherDescription = context.getResources().getString(R.string.rain_shower);
            break;
        default:
            strWeatherDescription = context.getResources().getString(R.string.unavailable);
            break;
        }
        return strWeatherDescription;
    }

    /**
     * Must run before the arrays are read. Calling it again refills every slot from the context's
     * current resources, for example after a locale change.
     */
    public void loadStrings(Context context) {
        loadMonthNames(context);
        loadWeekdayNames(context);
        loadAmPmNames(context);
    }

    /**
     * Fills the slots in calendar order. Assert throws AssertionFailedError on a null context
     * before any slot is written.
     */
    private void loadMonthNames(Context context) {
        // Sanity check!
        Assert.assertNotNull(context);

        monthNames[0] = context.getResources().getString(R.string.month_january);
        monthNames[1] = context.getResources().getString(R.string.month_february);
        monthNames[2] = context.getResources().getString(R.string.month_march);
        monthNames[3] = context.getResources().getString(R.string.month_april);
        monthNames[4] = context.getResources().getString(R.string.month_may);
        monthNames[5] = context.getResources().getString(R.string.month_june);
        monthNames[6] = context.getResources().getString(R.string.month_july);
        monthNames[7] = context.getResources().getString(R.string.month_august);
        monthNames[8] = context.getResources().getString(R.string.month_september);
        monthNames[9] = context.getResources().getString(R.string.month_october);
        monthNames[10] = context.getResources().getString(R.string.month_november);
        monthNames[11] = context.getResources().getString(R.string.month_december);
    }

    /**
     * Writes the weekdays in order, starting with Sunday.
     */
    private void loadWeekdayNames(Context context) {
        // Sanity check!
        Assert.assertNotNull(context);

        weekdayNames[0] = context.getResources().getString(R.string.week_sunday);
        weekdayNames[1] = context.getResources().getString(R.string.week_monday);
        weekdayNames[2] = context.getResources().getString(R.string.week_tuesday);
        weekdayNames[3] = context.getResources().getString(R.string.week_wednesday);
        weekdayNames[4] = context.getResources().getString(R.string.week_thursday);
        weekdayNames[5] = context.getResources().getString(R.string.week_friday);
        weekdayNames[6] = context.getResources().getString(R.string.week_saturday);
    }

    /**
     * Writes the two time-of-day labels, AM first.
     */
    private void loadAmPmNames(Context context) {
        // Sanity check!
        Assert.assertNotNull(context);

        amPmNames[0] = context.getResources().getString(R.string.time_am);
        amPmNames[1] = context.getResources().getString(R.string.time_pm);
    }
}
