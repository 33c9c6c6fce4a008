/*
 * Works out sunrise and sunset times for a latitude, longitude and day, and picks which
 * constellations from a JSON asset can be seen tonight. Every method is static, and no state is
 * kept between calls. getVisibleConstellations reads each entry's declination and right ascension
 * and passes them to isConstellationVisible. That method takes today's sunset and tomorrow's
 * sunrise from getSunset and getSunrise, which call sunsetTime and sunriseTime, themselves built
 * on hourAngle and sunAngleOffset. It then steps hour by hour, testing each hour against a window
 * around local sidereal time and a declination limit set by latitude and solarDeclination.
 */
package com.google.android.apps.live_case.artists.skrillex.wallpaper.sky;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Utility for looking at what's visible in the sky. 
 */
public class SkyCalculator {

    /* Utility functions that abstract degrees. */

    /*
     * Sin of degrees
     */
    private static float sinDegrees (double degree) {
        // Degrees are turned into radians first, so sinDegrees(90) gives 1.
        return (float) (Math.sin((degree / 180.0) * Math.PI));
    }

    /*
     * Approximate declination of the Sun, signed according to the hemisphere.
     */
    private static float solarDeclination (Calendar time, boolean isNorthernHemisphere) {
        // Today's day of the year is used when time is null.
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (time != null) {
            dayOfYear = time.get(Calendar.DAY_OF_YEAR);
        }

        // On day 172, (172 + 284) * 360 / 365 is about 449.75 degrees, so the sine is near 1 and
        // the result is near 23.45.
        float declination = 23.45f * sinDegrees((dayOfYear + 284) * (360.0 / 365.0));

        // On days 79 to 264 the sign is forced positive in the north and negative in the south,
        // and the other way round for the rest of the year.
        if (dayOfYear >= 79 && dayOfYear <= 264) { // between mid-March and mid-September
            if (isNorthernHemisphere)
                declination = Math.abs(declination);
            else if (declination > 0)
                declination *= -1;
        } else {
            if (isNorthernHemisphere) {
                if (declination > 0)
                    declination *= -1;
            } else {
                declination = Math.abs(declination);
            }
        }

        return declination;
    }

  /*
   * Sidereal time is a "time-scale that is based on Earth's rate of rotation measured against the fixed stars".
   * Returns the sidereal time in hours for the given longitude and time.
   */
    private static float siderealHours (float lng, Calendar time) {
        int currentYear = time.get(Calendar.YEAR);
        int currentMonth = time.get(Calendar.MONTH) + 1;
        int currentDay = time.get(Calendar.DAY_OF_MONTH);
        int currentHour = time.get(Calendar.HOUR_OF_DAY);
        int currentMinute = time.get(Calendar.MINUTE);
        int currentSecond = time.get(Calendar.SECOND);

        // January and February are counted as months 13 and 14 of the year before.
        if (currentMonth == 1 || currentMonth == 2) {
            currentYear -= 1;
            currentMonth += 12;
        }

    /* Julian centuries and days from epoch. */
    float T1 = (float) (Math.floor(currentYear / 100));
    // For the year 2024, T1 is 20 and T2 is 5 + (2 - 20) = -13.
    float T2 = (float) (Math.floor(T1 / 4) + (2 - T1));
    float T = (float) Math.floor(365.25 * currentYear);
    float T3 = (float) Math.floor(30.6001 * (currentMonth + 1)) + (T + T2);
    // The clock's zone offset is taken off, since sidereal time counts from universal time.
    float T4 = (float) (T3 - 730550.5 + currentDay + ((currentHour + (currentMinute / 60.0) + (currentSecond / 3600.0)) / 24.0)
        - (time.get(Calendar.ZONE_OFFSET) + time.get(Calendar.DST_OFFSET)) / 86400000.0);
    // T4 counts days from an epoch, and T5 turns that count into centuries of 36525 days.
    float T5 = T4 / 36525;
    // Adding lng gives the sidereal angle for that longitude, in degrees.
    float meanSiderealTime = (float) (280.46061837 + (360.98564736629 * T4) + (0.000387933 * T5 * T5) - (T5 * T5 * T5 / 38710000) + lng);

    // Brings the angle into the range 0 to 360, so 725 becomes 5. An angle of exactly 0 is left as
    // it is.
    if (meanSiderealTime > 0.0) {
      while (meanSiderealTime > 360.0)
        meanSiderealTime -= 360.0;
    } else {
      while (meanSiderealTime < 0.0)
        meanSiderealTime += 360.0;
    }

    // The angle is turned into hours at 15 degrees an hour, so 90 degrees gives 6.
    return meanSiderealTime / 15f;
  }

    /*
     * Hours between timestamps 
     */
    private static long hoursBetween (Calendar start, Calendar end) {
        long startTime = start.getTimeInMillis();
        long endTime = end.getTimeInMillis();
        // The difference is taken as an absolute value and cut to whole hours, so 9.5 hours gives
        // 9.
        return TimeUnit.MILLISECONDS.toHours(Math.abs(endTime - startTime));
    }

    /*
     * Uses the right ascension, declination, longitude and latitude to calculate if a constellation is visible
     */
    private static boolean isConstellationVisible (float dec, float ra, float lng, float lat) {
        // The night runs from today's sunset to tomorrow's sunrise.
        Date sunset = getSunset(lat, lng, new Date()); // sunset today
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(sunset);

    Calendar tomorrowCal = Calendar.getInstance();
        tomorrowCal.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow = tomorrowCal.getTime();
    
        Date sunrise = getSunrise(lat, lng, tomorrow); // sunrise tomorrow
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(sunrise);

        long hours = hoursBetween(startTime, endTime);
        // Stepping back one hour lets the first pass of the loop land on sunset itself.
        startTime.add(Calendar.HOUR_OF_DAY, -1);
        // When the night is under one hour long the loop does not run and the result is false.
        for (int i = 0; i < hours; i++) { // checks each hour between sunset and sunrise
            startTime.add(Calendar.HOUR_OF_DAY, 1);

            // A window of 3 hours either side of local sidereal time, wrapping past 0 and 24. ra is
            // compared in hours.
            float siderealStart = siderealHours(lng, startTime) - 3;
            float siderealEnd = siderealHours(lng, startTime) + 3;

            // A latitude of exactly 0 counts as southern.
            boolean isNorthernHemisphere = lat > 0 ? true : false;

            // At latitude 40 with a solar declination of 20, the threshold is 90 - 40 + 20 = 70.
            float isVisibleDeclinationThreshold = 90f - Math.abs(lat) + solarDeclination(startTime, isNorthernHemisphere);

            // The shifted copies ra - 24 and ra + 24 let a window cross 0 or 24. A window of 22 to
            // 28 holds ra 2, because ra + 24 is 26.
            if ((ra > siderealStart) && (ra < siderealEnd) || (ra - 24 > siderealStart) && (ra - 24 < siderealEnd)
                    || (ra + 24 > siderealStart) && (ra + 24 < siderealEnd)) {
                if (isNorthernHemisphere) {
                    // Counted as visible when dec is above -threshold and no higher than
                    // threshold. With a threshold of 70, that is -70 < dec <= 70.
                    if (!((dec > isVisibleDeclinationThreshold) && (dec < 90f))
                            && (dec > -isVisibleDeclinationThreshold) && (dec <= isVisibleDeclinationThreshold)) {
                        return true;
                    }
                } else { // in southern hemisphere
                    // When the threshold is no more than 90, dec must lie from -threshold up to,
                    // but not including, threshold.
                    if (!((dec < isVisibleDeclinationThreshold) && (dec > 90f))
                            && (dec < isVisibleDeclinationThreshold) && (dec >= -isVisibleDeclinationThreshold)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns no more than 30 Latin names, in the order they appear in the asset. An entry with no
     * coordinates is checked at 0, 0. Any exception, a parse failure included, gives null rather
     * than an empty list.
     */
    public static ArrayList<String> getVisibleConstellations (Context context, float lat, float lng) {
        ArrayList<String> constellations = new ArrayList<>();

        try {
            StringBuilder buf = new StringBuilder();
            InputStream json = context.getAssets().open("constellations.json");
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();

            String constellationsJSON = buf.toString();

            JSONArray constellationObjects = new JSONArray(constellationsJSON);

            for (int i = 0; i < constellationObjects.length(); i++) {
                JSONObject currentConstellation = constellationObjects.getJSONObject(i);
                double declination = currentConstellation.optDouble("declination", 0.0);
                double rightAscension = currentConstellation.optDouble("right_ascension", 0.0);

                currentConstellation.optString("latin", "NO NAME");

                boolean visible = isConstellationVisible((float)declination, (float)rightAscension, lng, lat);
                if (visible) {
                    constellations.add(currentConstellation.optString("latin", "NO NAME"));
                }

                // The scan stops as soon as 30 names have been found.
                if(constellations.size () == 30) {
                    return constellations;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            constellations = null;
        }

        return constellations;
    }

    private static float sunriseFraction (int day, float lng) {
        // Longitude is turned into hours and added to the day number. Day 100 at longitude 30
        // gives 100 + (6 - 2) / 24, about 100.167.
        return day + ((6f - (lng / 15f)) / 24f);
    }

    private static float sunsetFraction (int day, float lng) {
        return day + ((18f - (lng / 15f)) / 24f);
    }

    private static float meanAnomaly (float fraction) {
        // A fraction of 100.167 gives 0.9856 * 100.167 - 3.289, about 95.43 degrees.
        return (float) ((0.9856 * fraction) - 3.289);
    }

    private static float sinDeg (float deg) {
        return (float) Math.sin(deg * (Math.PI / 180));
    }

    private static float tanDeg (float deg) {
        return (float) Math.tan(deg * (Math.PI / 180));
    }

    private static float cosDeg (float deg) {
        return (float) Math.cos(deg * (Math.PI / 180));
    }

    private static float eclipticLongitude (float meanAnomaly) {
        // The sum is wrapped into 0 to 360 only once in each direction.
        double result = meanAnomaly
                + (1.916 * sinDeg(meanAnomaly))
                + (0.020 * sinDeg(2 * meanAnomaly))
                + 282.634;
        if (result < 0)
            result += 360;
        if (result > 360)
            result -= 360;
        return (float) result;
    }

    private static float rightAscension (float eclLng) {
        // Math.atan gives results only from -90 to 90, so the quadrant is fixed later in
        // sunAngleOffset.
        return (float) ((Math.atan(0.91764f * tanDeg(eclLng))) * (180 / Math.PI));
    }

    private static float floorToQuadrant (float angle) {
        return 90f * (float) Math.floor(angle / 90f);
    }

    private static float floorToNinety (float angle) {
        return 90f * (float) Math.floor(angle / 90f);
    }

    private static float sunAngleOffset (boolean rising, int dayOfYear, float lng) {
        float meanAnom;
    if (rising)
      meanAnom = meanAnomaly(sunriseFraction(dayOfYear, lng));
    else
      meanAnom = meanAnomaly(sunsetFraction(dayOfYear, lng));
    float eclLng = eclipticLongitude(meanAnom);
    float rightAsc = rightAscension(eclLng);

        // move the right ascension into the same quadrant as the ecliptic longitude
        float quadrantShift = floorToQuadrant(eclLng) - floorToNinety(rightAsc);

        return quadrantShift + rightAsc;
    }

    private static float hourAngle (float zenith, float latitude, float longitude, boolean rising, int dayOfYear) {
        float t, meanAnom = 0f;
    if (rising)
      meanAnom = meanAnomaly(sunriseFraction(dayOfYear, longitude));
    else
      meanAnom = meanAnomaly(sunsetFraction(dayOfYear, longitude));
    float eclLng = eclipticLongitude(meanAnom);
    float sinDec = 0.39782f * sinDeg(eclLng);
    // The cosine of the declination is found from its sine through asin.
    float cosDec = (float) Math.cos(Math.asin(sinDec));
        float num = cosDeg(zenith) - (sinDec * sinDeg(latitude));
        float denom = cosDec * cosDeg(latitude);
        // If cosH falls outside -1 to 1, Math.acos returns NaN and so does the returned time.
        float cosH = num / denom;

        // An angle of 90 degrees from acos gives 18 hours for rising and 6 hours for setting.
        if (rising)
            t = (float) (360.0 - Math.acos(cosH) * (180 / Math.PI)) / 15f;
        else
            t = (float) (Math.acos(cosH) * (180 / Math.PI)) / 15f;
        return t;
    }

    private static Date sunriseTime (float zenith, float latitude, float longitude, int dayOfYear) {
        float computedSunrise = hourAngle(zenith, latitude, longitude, true, dayOfYear);
        float offset = sunAngleOffset(true, dayOfYear, longitude);
        // The quadrant-fixed ascension is added, turned into hours.
        computedSunrise += (offset / 15f);
        computedSunrise = (float) (computedSunrise - (0.06571 * sunriseFraction(dayOfYear, longitude)) - 6.622);
        // Subtracting longitude in hours moves the local time to universal time.
        computedSunrise -= (longitude / 15f);
        // Only values above 24 are wrapped here, and negative ones are brought into range by the
        // modulo below.
        if (computedSunrise > 24f)
            computedSunrise -= 24f;

        long t = new Date().getTime();
        // The offset is taken for the current instant, in hours: 3,600,000 ms gives 1. The local
        // hour is brought into 0 to 24, on the given day.
        float timezoneOffset = TimeZone.getDefault().getOffset(t) / (1000f * 60f * 60f);
        // An offset of 3,600,000 ms gives 1 hour. A raw value of -1 with offset 0 becomes 23.
        float sunHours = ((computedSunrise + timezoneOffset) % 24f + 24f) % 24f;

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // The year comes from the current date, so a day number from another year lands in this
        // year.
        c.set(Calendar.DAY_OF_YEAR, dayOfYear);
        // The hour is rounded and the minute can come out negative. 6.75 gives hour 7 and minute
        // -15, which Calendar rolls back to 6:45. Seconds and milliseconds keep their values from
        // the current time.
        c.set(Calendar.HOUR_OF_DAY, Math.round(sunHours));
        c.set(Calendar.MINUTE, (int) ((sunHours - Math.round(sunHours)) * 60));

        return c.getTime();
    }

    public static Date getSunrise (float latitude, float longitude, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
    int dayOfYear = c.get(Calendar.DAY_OF_YEAR);
    // Only the day of the year is taken from date.
    return sunriseTime(90.50f, latitude, longitude, dayOfYear);
    }

    private static Date sunsetTime (float zenith, float latitude, float longitude, int dayOfYear) {
        float computedSunset = hourAngle(zenith, latitude, longitude, false, dayOfYear);
        float offset = sunAngleOffset(false, dayOfYear, longitude);
        computedSunset += (offset / 15f);
        computedSunset = (float) (computedSunset - (0.06571 * sunsetFraction(dayOfYear, longitude)) - 6.622);
        computedSunset -= (longitude / 15f);
        long t = new Date().getTime();
        float timezoneOffset = TimeZone.getDefault().getOffset(t) / (1000f * 60f * 60f);
        // One wrapping step brings the sunset hour into 0 to 24 after the zone offset is added.
        computedSunset = ((computedSunset + timezoneOffset) % 24f + 24f) % 24f;

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.DAY_OF_YEAR, dayOfYear);
        c.set(Calendar.HOUR_OF_DAY, Math.round(computedSunset));
        c.set(Calendar.MINUTE, (int) ((computedSunset - Math.round(computedSunset)) * 60));

        return c.getTime();
    }

    public static Date getSunset (float latitude, float longitude, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
    int dayOfYear = c.get(Calendar.DAY_OF_YEAR);
    return sunsetTime(90.50f, latitude, longitude, dayOfYear);
    }

    /**
     * True only strictly between sunrise and sunset on date's day of the year, worked out for the
     * current year.
     */
    public static boolean isDaytime (Date date, float lat, float lng) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
    int dayOfYear = c.get(Calendar.DAY_OF_YEAR);
    Date sunrise = sunriseTime(90.50f, lat, lng, dayOfYear);
    Date sunset = sunsetTime(90.50f, lat, lng, dayOfYear);

    if (date.after(sunrise) && date.before(sunset))
      return true;

    return false;
    }
}
