/*
 * Checks that makeDate returns midnight of the given day in the calendar's zone, dropping the
 * calendar's time of day.
 */
package com.intellij.text.dates;

import org.junit.jupiter.api.Test;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DateUtilTest {
  @Test
  void makeDateIsMidnightOfThatDay() {
    Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    // Hour 17 is set so the result shows the time of day is dropped; month 0 is the first month,
    // as Calendar counts from zero.
    utc.set(Calendar.HOUR_OF_DAY, 17);
    assertEquals(1705276800000L, DateUtil.makeDate(2024, 0, 15, utc).getTime());
  }
}
