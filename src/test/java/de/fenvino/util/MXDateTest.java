/*
 * Tests MXDate, a Calendar-backed date with a one-based month. Its adders carry into higher fields
 * and change the date in place. Its day comparisons ignore the time, today() falls at midnight,
 * and mergeTime and formatRange combine and print start and end times.
 */
package de.fenvino.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class MXDateTest {

  @Test
  public void monthIsOneBasedAndAddersCarry() {
    MXDate date = new MXDate(2026, 3, 5, 8, 0);
    assertEquals(Calendar.MARCH, date.get(Calendar.MONTH));
    assertEquals(3, date.month());
    // Dec 31 23:30 plus one month is Jan 31 2027 23:30; then +1 day gives Feb 1 23:30, +1 hour Feb
    // 2 00:30, and +45 minutes Feb 2 01:15.
    date = new MXDate(2026, 12, 31, 23, 30).addMonth(1);
    assertEquals(2027, date.year());
    assertEquals(1, date.month());
    // The returned values are dropped, yet the asserts read date, so the adders must change the
    // date itself.
    date.addDay(1).addHour(1).addMinute(45);
    assertEquals(2, date.month());
    assertEquals(2, date.dayOfMonth());
    assertEquals(1, date.hour());
    assertEquals(15, date.minute());
    // getTime() must stay in step with the underlying calendar after each change.
    assertEquals(date.getTime(), date.calendar.getTimeInMillis());
  }

  @Test
  public void dayComparisonsIgnoreTheTime() {
    MXDate evening = new MXDate(2026, 3, 5, 23, 0);
    assertTrue(evening.equalsDay(new MXDate(2026, 3, 5, 1, 0)));
    assertTrue(evening.beforeDay(new MXDate(2026, 3, 6, 0, 0)));
    assertTrue(evening.afterDay(new MXDate(2026, 3, 4, 23, 59)));
    assertFalse(evening.afterDay(new MXDate(2026, 3, 5, 1, 0)));
    MXDate today = MXDate.today();
    assertEquals(0, today.hour());
    assertEquals(0, today.minute());
    assertTrue(today.equalsDay(new Date()));
    assertTrue(MXDate.equalsToday(today));
  }

  @Test
  public void mergeTimeAndFormatRange() {
    MXDate start = new MXDate(2026, 3, 5, 8, 0);
    // Keeps start's day and takes the other's time, giving 05.03.2026 14:30; on the same day
    // formatRange prints only the end time.
    MXDate merged = start.mergeTime(new MXDate(2000, 1, 1, 14, 30));
    assertEquals("05.03.2026 08:00 - 14:30", start.formatRange(merged));
    // When the days differ, both ends are printed in full with Start and End labels.
    assertEquals("Start: 05.03.2026 08:00 - End: 06.03.2026 09:15",
        start.formatRange(new MXDate(2026, 3, 6, 9, 15)));
  }
}
