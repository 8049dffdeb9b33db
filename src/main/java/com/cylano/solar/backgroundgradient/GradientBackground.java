/*
 * Builds an Android RadialGradient background whose colors follow a location's temperature, time
 * of day, closeness to sunset and cloud cover. getColors turns one hour's forecast into five color
 * stops; with a null calendar it uses the current observation instead. drawGradient fetches the
 * stops for two hours, computing them and storing them on the hourly forecast when they are
 * absent, and mixes the two sets by a fraction. drawColors places the five stops on a gradient
 * centered at the bottom middle of the area given to setDimensions, so setDimensions must be
 * called first with a positive height. colorFromArray and blendColors do all the interpolation.
 */
package com.cylano.solar.backgroundgradient;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.Log;

import com.cylano.solar.enums.EOnOff;
import com.cylano.solar.enums.ETempType;
import com.cylano.solar.holders.AllHoursInDayForecast;
import com.cylano.solar.holders.Location;
import com.cylano.solar.holders.MoonPhase;

import java.util.Calendar;

public class GradientBackground {
    /**
     * Temperature range in Fahrenheit; getColors clamps the input to it before any table lookup.
     */
    private static double MAX_TEMPERATURE = 100;
    private static double MIN_TEMPERATURE = 0;
    /**
     * Minutes on either side of sunset during which the sunset tint is applied.
     */
    private static double SUNSET_PROXIMITY = 120;
    /**
     * Color tables are sampled by colorFromArray on a 0..105 scale. Temperatures are capped at
     * 100, so a table's last entry is only partly reached: for 8 entries the top index is
     * 100/105*7 ≈ 6.67.
     */
    private static Colors[] TEMP_COLORS_DAY = {new Colors(145, 170, 254), new Colors(177, 199, 237), new Colors(219, 234, 222), new Colors(254, 242, 191), new Colors(255, 232, 170), new Colors(255, 207, 105), new Colors(250, 126, 1), new Colors(238, 61, 1)};
    private static Colors[] TEMP_COLORS_NIGHT = {new Colors(112, 142, 241), new Colors(122, 175, 222), new Colors(119, 194, 203), new Colors(112, 142, 241), new Colors(113, 205, 189), new Colors(152, 215, 186), new Colors(183, 228, 127), new Colors(216, 223, 73), new Colors(225, 8, 16)};
    private static Colors[] SKY_COLORS_DAY = {new Colors(148, 218, 250), new Colors(140, 216, 250), new Colors(125, 212, 251), new Colors(110, 208, 251), new Colors(87, 201, 251), new Colors(69, 196, 251), new Colors(61, 192, 251), new Colors(61, 192, 251), new Colors(61, 192, 251), new Colors(61, 192, 251), new Colors(148, 218, 250), new Colors(230, 233, 249), new Colors(255, 232, 170), new Colors(253, 179, 54), new Colors(230, 43, 0)};
    private static Colors[] SKY_COLORS_NIGHT = {new Colors(20, 21, 23), new Colors(24, 40, 45), new Colors(8, 16, 39), new Colors(12, 9, 44), new Colors(33, 16, 47), new Colors(36, 11, 29), new Colors(52, 1, 0), new Colors(65, 1, 1)};
    /**
     * Indexed by the night share scaled to 0..105, from light daytime grey to near-black night
     * cloud.
     */
    private static Colors[] CLOUD_COLORS = {new Colors(189, 202, 215), new Colors(118, 117, 135), new Colors(43, 48, 60), new Colors(29, 29, 50)};
    private static Colors SUNSET_SKY_COLOR = new Colors(253, 92, 217);
    private static Colors SUNSET_TEMP_COLOR = new Colors(253, 170, 39);
    private Location location;
    /**
     * Width and height of the drawing area; they become the gradient center (width/2, height) and
     * its radius (height).
     */
    private int widthPredef = 0;
    private int heightPredef = 0;
    private Calendar cal;

    public GradientBackground(Context context, Location loc) {
        this.location = loc;
    }

    public void setDimensions(int w, int h) {
        widthPredef = w;
        heightPredef = h;
    }

    /**
     * Returns a gradient for a moment between two hours. percentStartToEnd is the weight of
     * calendarEnd: 0 gives the start hour's colors, 1 the end hour's and 0.25 a 75/25 mix.
     */
    public RadialGradient drawGradient(Calendar calendarStart, Calendar calendarEnd, float percentStartToEnd) {
        try {

            Log.e("RadialGradient", "cal: " + calendarStart.get(Calendar.HOUR_OF_DAY) + ":" + calendarStart.get(Calendar.MINUTE) + "---nextcal: " + calendarEnd.get(Calendar.HOUR_OF_DAY) + ":" + calendarEnd.get(Calendar.MINUTE) + "" +
                    "calPercent: " + percentStartToEnd);

            // The colors are cached on each hourly forecast entry, so each hour is computed once
            // and reused by later calls.
            Colors[] colorsStart = location.allHoursInDayForecast.getHourlyForecast(AllHoursInDayForecast.getChildKey(calendarStart)).colors;
            Colors[] colorsEnd = location.allHoursInDayForecast.getHourlyForecast(AllHoursInDayForecast.getChildKey(calendarEnd)).colors;
            Colors[] colorsBlended = new Colors[5];
            if (colorsStart == null) {
                colorsStart = getColors(calendarStart);
                location.allHoursInDayForecast.getHourlyForecast(AllHoursInDayForecast.getChildKey(calendarStart)).colors = colorsStart;
            }
            if (colorsEnd == null) {
                colorsEnd = getColors(calendarEnd);
                location.allHoursInDayForecast.getHourlyForecast(AllHoursInDayForecast.getChildKey(calendarEnd)).colors = colorsEnd;

            }
            // Mixes each of the five stops channel by channel with the same linear weight.
            for (int i = 0; i < 5; i++) {
                colorsBlended[i] = new Colors(colorsStart[i].red * (1 - percentStartToEnd) + colorsEnd[i].red * percentStartToEnd,
                        colorsStart[i].green * (1 - percentStartToEnd) + colorsEnd[i].green * percentStartToEnd,
                        colorsStart[i].blue * (1 - percentStartToEnd) + colorsEnd[i].blue * percentStartToEnd);

            }

            return drawColors(colorsBlended);
        } catch (Exception e) {
            Colors[] colorsPredef = new Colors[]{
                    new Colors(0.0f, 0.0f, 0.0f),
                    new Colors(0.0f, 0.0f, 0.0f),
                    new Colors(0.0f, 0.0f, 0.0f),
                    new Colors(0.0f, 0.0f, 0.0f),
                    new Colors(0.0f, 0.0f, 0.0f)
            };
            return drawColors(colorsPredef);
        }
    }

    /**
     * Returns five stops: horizon point, vivid temperature tint, two sky mixes and the vivid sky.
     * If anything throws, the all-black defaults are returned, and drawGradient then caches them.
     */
    public Colors[] getColors(Calendar cal){
        Colors[] colors = new Colors[]{
                new Colors(0.0f, 0.0f, 0.0f),
                new Colors(0.0f, 0.0f, 0.0f),
                new Colors(0.0f, 0.0f, 0.0f),
                new Colors(0.0f, 0.0f, 0.0f),
                new Colors(0.0f, 0.0f, 0.0f)
        };
        try {

            double tempFahrenheit;
            // Remembered so it can be read back through getCal.
            this.cal = cal;
            if (cal == null) {
                tempFahrenheit = Double.parseDouble(location.currentObservation.feelslike_f);
            } else {
                try {
                    // The hourly temperature is looked up by a key built from EOnOff.on and
                    // ETempType.F; a failed lookup or parse falls back to the current feels-like
                    // value.
                    tempFahrenheit = Double.parseDouble(location.allHoursInDayForecast.getHourlyForecast(AllHoursInDayForecast.getChildKey(cal)).temperatureMap.get("" + EOnOff.on + "_" + ETempType.F));
                } catch (Exception e) {
                    tempFahrenheit = Double.parseDouble(location.currentObservation.feelslike_f);
                }
            }
            tempFahrenheit = Math.max(MIN_TEMPERATURE, Math.min(MAX_TEMPERATURE, tempFahrenheit));
            Colors tempColorDay = colorFromArray(TEMP_COLORS_DAY, tempFahrenheit);
            Colors tempColorNight = colorFromArray(TEMP_COLORS_NIGHT, tempFahrenheit);
            // The day and night sky tables are also chosen by temperature, not by time. Time
            // enters only through the night and sunset blends below.
            Colors skyColorDay = colorFromArray(SKY_COLORS_DAY, tempFahrenheit);
            Colors skyColorNight = colorFromArray(SKY_COLORS_NIGHT, tempFahrenheit);
            // With a null calendar, both time helpers use the current time stored on the moon
            // phase data.
            double nightPercentage = nightPercentageFromMoonPhase(location.moonPhase, cal);
            Colors tempColor = blendColors(tempColorDay, tempColorNight, nightPercentage);
            Colors skyColor = blendColors(skyColorDay, skyColorNight, nightPercentage);

            double sunsetPercent = sunsetPercentageFromMoonPhase(location.moonPhase, cal);
            // The sunset share is at most 2/3, so the sunset colors never fully replace the base
            // colors.
            skyColor = blendColors(skyColor, SUNSET_SKY_COLOR, sunsetPercent);
            tempColor = blendColors(tempColor, SUNSET_TEMP_COLOR, sunsetPercent);

            // The night share (0 to 1) is spread over colorFromArray's 0..105 scale, so the
            // clouds darken into the night.
            Colors cloudColor = colorFromArray(CLOUD_COLORS, nightPercentage * 105);

            double cloudPercent;
            if (cal == null) {
                // firstone's sky value is the fallback cloud cover when there is no calendar or
                // the hourly lookup fails.
                cloudPercent = location.allHoursInDayForecast.firstone.sky;
            } else {
                try {
                    cloudPercent = location.allHoursInDayForecast.getHourlyForecast(AllHoursInDayForecast.getChildKey(cal)).sky;
                } catch (Exception e) {
                    cloudPercent = location.allHoursInDayForecast.firstone.sky;
                }
            }
            // Squaring makes light cover weak: 50% cover gives 0.25, 90% gives 0.81.
            cloudPercent = Math.pow(cloudPercent / 100, 2);
            skyColor = blendColors(skyColor, cloudColor, cloudPercent);
            Colors skyHighContrast = intensifyColor(skyColor);
            Colors tempHighContrast = intensifyColor(tempColor);
            // The outer stops lean toward the vivid colors: 20% of the vivid temperature tint,
            // then 40% of the vivid sky.
            Colors gradientSky1 = blendColors(skyColor, tempHighContrast, 0.2);
            Colors gradientSky2 = blendColors(skyColor, skyHighContrast, 0.4);


            colors = new Colors[] { // gradient temperature background
                    tempColor, // horizon point
                    tempHighContrast, // gradient
                    gradientSky1,
                    gradientSky2,
                    skyHighContrast // big horizon area
            };


        } catch (Exception e) {
        }
        return colors;
    }

    private RadialGradient drawColors(Colors[] colors) {
        // Stop positions in percent, divided by 100 and clamped to 0..1 below, giving 0.2, 0.4,
        // 0.7, 0.9 and 1.0.
        float points[] = {20,40,70,90,100};
        int color1 = Color.argb(250, Math.round(colors[0].red), Math.round(colors[0].green), Math.round(colors[0].blue));
        // The second stop is slightly more transparent (alpha 210) than the others (250).
        int color2 = Color.argb(210, Math.round(colors[1].red), Math.round(colors[1].green), Math.round(colors[1].blue));
        int color3 = Color.argb(250, Math.round(colors[2].red), Math.round(colors[2].green), Math.round(colors[2].blue));
        int color4 = Color.argb(250, Math.round(colors[3].red), Math.round(colors[3].green), Math.round(colors[3].blue));
        int color5 = Color.argb(250, Math.round(colors[4].red), Math.round(colors[4].green), Math.round(colors[4].blue));
        // Centered at the bottom middle with a radius equal to the height, so the gradient just
        // reaches the top edge above the center. CLAMP extends the last color into the corners.
        return new RadialGradient(
                widthPredef/2, heightPredef,
                heightPredef,
                new int[]{color1, color2, color3, color4, color5},
                new float[]{
                        Math.max(0.0f, Math.min(1.0f, points[0]/100.0f)),
                        Math.max(0.0f, Math.min(1.0f, points[1]/100.0f)),
                        Math.max(0.0f, Math.min(1.0f, points[2]/100.0f)),
                        Math.max(0.0f, Math.min(1.0f, points[3]/100.0f)),
                        Math.max(0.0f, Math.min(1.0f, points[4]/100.0f))
                },
                Shader.TileMode.CLAMP);
    }

    /**
     * Each channel is scaled to 0..1 and raised to the fifth power (the square root of the tenth),
     * then scaled back. For example, 204 gives 0.8^5 = 0.328, about 84. Only 0 and 255 are
     * unchanged, so mid tones darken and contrast grows.
     */
    private Colors intensifyColor(Colors color) {

        float percentRed = (float)Math.sqrt(Math.pow(color.red/255, 10));
        float percentGreen = (float)Math.sqrt(Math.pow(color.green/255, 10));
        float percentBlue = (float)Math.sqrt(Math.pow(color.blue/255, 10));
        return new Colors(percentRed * 255, percentGreen * 255, percentBlue * 255);
    }

    /**
     * Returns (120 - d) / 180 when the minutes d between the time and sunset are at most 120, else
     * 0. At sunset it gives 2/3; 30 minutes away gives 90/180 = 0.5. The distance is absolute, so
     * it applies before and after sunset.
     */
    private double sunsetPercentageFromMoonPhase(MoonPhase data, Calendar cal) {
        double sunsetHour = data.sunset_hour;
        double sunsetMinute = data.sunset_minute;
        double currentHour = data.current_time_hour;
        double currentMinute = data.current_time_minute;
        if (cal != null) {
            currentHour = cal.get(Calendar.HOUR_OF_DAY);
            currentMinute = cal.get(Calendar.MINUTE);
        }

        sunsetHour *= 60;
        currentHour *= 60;
        sunsetMinute += sunsetHour;
        currentMinute += currentHour;
        double proximityToSunset = Math.abs(sunsetMinute - currentMinute);
        return (proximityToSunset <= SUNSET_PROXIMITY) ? (SUNSET_PROXIMITY - proximityToSunset) / (3 * SUNSET_PROXIMITY / 2) : 0;
    }

    /**
     * Works in minutes since midnight. Night length is the time before sunrise plus the time after
     * sunset. Example: sunrise 6:00 (360) and sunset 18:00 (1080) give 720; at 3:00, sqrt(180/720)
     * = 0.5; at 22:00, sqrt(240/720) ≈ 0.58. Between sunrise and sunset the result is 0.
     */
    private double nightPercentageFromMoonPhase(MoonPhase data, Calendar cal) {
        double sunsetHour = data.sunset_hour;
        double sunsetMinute = data.sunset_minute;
        double sunriseHour = data.sunrise_hour;
        double sunriseMinute = data.sunrise_minute;
        double currentHour = data.current_time_hour;
        double currentMinute = data.current_time_minute;
        if (cal != null) {
            currentHour = cal.get(Calendar.HOUR_OF_DAY);
            currentMinute = cal.get(Calendar.MINUTE);
        }

        sunsetHour *= 60;
        sunriseHour *= 60;
        currentHour *= 60;
        sunsetMinute += sunsetHour;
        sunriseMinute += sunriseHour;
        currentMinute += currentHour;
        double fullDayMinutes = 24 * 60;
        double nightTimeMinutes = sunriseMinute + (fullDayMinutes - sunsetMinute);
        if (currentMinute <= sunriseMinute) {
            // Before sunrise the share grows with the distance to sunrise, so it reaches sqrt(0.5)
            // ≈ 0.71 at midnight in the example above.
            return Math.sqrt((sunriseMinute - currentMinute) / nightTimeMinutes);
        }

        if (currentMinute >= sunsetMinute) {
            return Math.sqrt((currentMinute - sunsetMinute) / nightTimeMinutes);
        }

        return 0;
    }

    /**
     * Clamps value to 0..105 and maps it to a fractional index across the table, then blends the
     * two neighboring entries. Example: 8 entries and value 50 give 50/105*7 ≈ 3.33, which is 2/3
     * of entry 3 and 1/3 of entry 4.
     */
    private Colors colorFromArray(Colors[] colorArray, double value) {
        int minT = 0;
        int maxT = 105;
        double percentT = Math.min(maxT, Math.max(minT, value)) / maxT;
        percentT = Math.min(1, Math.max(percentT, 0));
        double colorValue = percentT * (colorArray.length - 1);
        int beforeMixIdx = (int) Math.floor(colorValue);
        // At the top of the range both indices fall on the last entry, so the blend stays in
        // bounds.
        int afterMixIdx = Math.min(beforeMixIdx + 1, colorArray.length - 1);
        Colors beforeMixColor = (beforeMixIdx >= colorArray.length) ? colorArray[colorArray.length - 1] : colorArray[beforeMixIdx];
        Colors afterMixColor = (afterMixIdx >= colorArray.length) ? colorArray[colorArray.length - 1] : colorArray[afterMixIdx];
        double mixStrengthAfter = colorValue - beforeMixIdx;
        return blendColors(beforeMixColor, afterMixColor, mixStrengthAfter);
    }

    /**
     * percent is the weight of color2: 0 returns color1's values, and 1 returns color2's.
     */
    private Colors blendColors(Colors color1, Colors color2, double percent) {
        float newRed = (float)(color1.red * (1 - percent) + color2.red * percent);
        float newGreen = (float)(color1.green * (1 - percent) + color2.green * percent);
        float newBlue = (float)(color1.blue * (1 - percent) + color2.blue * percent);
        return new Colors(newRed, newGreen, newBlue);
    }

    public Calendar getCal() {
        return cal;
    }

    public void setCal(Calendar cal) {
        this.cal = cal;
    }
}
