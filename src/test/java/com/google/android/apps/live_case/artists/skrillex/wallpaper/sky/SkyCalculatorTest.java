/*
 * Checks the sky calculator against listed sunrise and sunset times for a few places, each run in
 * its own time zone, and checks that a southern location gets a non-empty constellation list. Each
 * PLACES row becomes two Date values through at(), which reads the JVM default zone, so a row's
 * zone must be set before its dates are built. restoreZone puts the captured default back after
 * every test.
 */
package com.google.android.apps.live_case.artists.skrillex.wallpaper.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkyCalculatorTest {

  /**
   * Captured when the class loads, before any test changes the default, so restoreZone can undo
   * the global change that each test makes.
   */
  private static final TimeZone PHONE_ZONE = TimeZone.getDefault();
  private static final long MINUTE = 60 * 1000L;

  // Place (in its own time zone, none with summer time), day of this year, and its published
  // sunrise and sunset as hour * 60 + minute.
  private static final Object[][] PLACES = {
      {"Asia/Tokyo", 35.68f, 139.69f, Calendar.JANUARY, 15, 6 * 60 + 51, 16 * 60 + 56},
      {"Asia/Tokyo", 35.68f, 139.69f, Calendar.JUNE, 21, 4 * 60 + 25, 19 * 60},
      {"America/Phoenix", 33.45f, -112.07f, Calendar.JANUARY, 15, 7 * 60 + 33, 17 * 60 + 44},
      {"Australia/Brisbane", -27.47f, 153.03f, Calendar.JANUARY, 15, 5 * 60 + 4, 18 * 60 + 46},
      {"Australia/Brisbane", -27.47f, 153.03f, Calendar.JUNE, 21, 6 * 60 + 38, 17 * 60 + 1},
      {"Africa/Nairobi", -1.29f, 36.82f, Calendar.MARCH, 10, 6 * 60 + 34, 18 * 60 + 41},
  };

  @After
  public void restoreZone() {
    TimeZone.setDefault(PHONE_ZONE);
  }

  @Test
  public void itIsDayFromSunriseToSunsetOfThatDay() {
    for (Object[] place : PLACES) {
      // Must come before at() runs, because Calendar.getInstance builds the day in the default
      // zone; for the first row, 411 becomes 06:51 Tokyo time.
      TimeZone.setDefault(TimeZone.getTimeZone((String) place[0]));
      float lat = (Float) place[1];
      float lng = (Float) place[2];
      Date sunrise = at(place, (Integer) place[5]);
      Date sunset = at(place, (Integer) place[6]);
      String where = place[0] + " " + sunrise;

      // The 15-minute tolerance covers both the calculation and the stray milliseconds from at().
      // Both calls get the sunrise instant, so the sunset is expected from that instant's calendar
      // day alone.
      assertEquals(where, sunrise.getTime(), SkyCalculator.getSunrise(lat, lng, sunrise).getTime(),
          15 * MINUTE);
      assertEquals(where, sunset.getTime(), SkyCalculator.getSunset(lat, lng, sunrise).getTime(),
          15 * MINUTE);
      // Half an hour either side of each event must land on the right side: night before sunrise,
      // day after it, day before sunset, night after it.
      assertEquals(where, false, SkyCalculator.isDaytime(minutes(sunrise, -30), lat, lng));
      assertEquals(where, true, SkyCalculator.isDaytime(minutes(sunrise, 30), lat, lng));
      assertEquals(where, true, SkyCalculator.isDaytime(minutes(sunset, -30), lat, lng));
      assertEquals(where, false, SkyCalculator.isDaytime(minutes(sunset, 30), lat, lng));
    }
  }

  @Test
  public void theSouthernNightSkyHasConstellations() {
    TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
    assertFalse(SkyCalculator.getVisibleConstellations(RuntimeEnvironment.getApplication(), -33.87f,
        151.21f).isEmpty());
  }

  private static Date at(Object[] place, int minuteOfDay) {
    Calendar day = Calendar.getInstance();
    // For 6 * 60 + 51 = 411, the hour is 411 / 60 = 6 and the minute is 411 % 60 = 51. The year is
    // the current one. Milliseconds keep getInstance's value, well inside the tolerance.
    day.set(day.get(Calendar.YEAR), (Integer) place[3], (Integer) place[4],
        minuteOfDay / 60, minuteOfDay % 60, 0);
    return day.getTime();
  }

  private static Date minutes(Date date, int minutes) {
    return new Date(date.getTime() + minutes * MINUTE);
  }
}
