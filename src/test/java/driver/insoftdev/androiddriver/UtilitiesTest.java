/*
 * Checks the shared date, price, rounding and calendar helpers with the default time zone pinned
 * to Europe/London and the default locale to US for each test, because parsing and formatting
 * depend on both. The previous defaults are captured when the test instance is created and
 * restored after each test. Dates are built from and compared as server strings "yyyy-MM-dd
 * HH:mm:ss".
 */
package driver.insoftdev.androiddriver;

import static driver.insoftdev.androiddriver.Utilities.*;
import static org.junit.Assert.*;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;

/** The date, price and rounding rules that jobs, earnings and schedules rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * JUnit creates one instance per test, so these hold the defaults from before that test's
     * setUp.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @Before public void setUp() { TimeZone.setDefault(TimeZone.getTimeZone("Europe/London")); Locale.setDefault(Locale.US); }
    @After public void tearDown() { TimeZone.setDefault(zone); Locale.setDefault(locale); }

    private static Date at(String serverString) { return getDateFromString(serverString); }

    @Test public void serverDateStringsRoundTrip() {
        assertEquals("2024-03-05 07:08:09", getServerStringFromDate(at("2024-03-05 07:08:09")));
        assertEquals("2024-03-05", getServerDateStringFromDate(getDateFromOnlyDateString("2024-03-05")));
        // Formatting only the date drops the time, even one second before midnight.
        assertEquals("2024-03-05", getServerDateStringFromDate(at("2024-03-05 23:59:59")));
        assertEquals("07:08", getTimeStringFromDate(getDateFromOnlyTimeString("07:08:00")));
        assertNull(getDateFromString(null));
        // A string in any other layout parses to null rather than failing.
        assertNull(getDateFromString("05/03/2024"));
    }

    @Test public void formatPriceUsesTheCompanyCurrency() {
        String previous = AppSettings.getInstance().CSLocalizationCurrencyCode;
        // The currency lives in the shared settings singleton, so it is restored in finally even
        // when an assertion fails.
        try {
            AppSettings.getInstance().CSLocalizationCurrencyCode = "GBP";
            assertEquals("£12.50", formatPrice(12.5));
            // A "3.005" string is rounded half up to two places, to "£3.01".
            assertEquals("£3.01", formatPrice("3.005"));
            AppSettings.getInstance().CSLocalizationCurrencyCode = "JPY";
            // Yen is shown with no decimals and with a thousands separator, so 1234.5 becomes
            // "¥1,235".
            assertEquals("¥1,235", formatPrice(1234.5));
        } finally {
            AppSettings.getInstance().CSLocalizationCurrencyCode = previous;
        }
    }

    @Test public void roundingIsHalfUpToTheGivenStep() {
        // Rounding must work on the decimal value: in double arithmetic 2.675 * 100 is
        // 267.49999999999997, which a plain Math.round would turn into 2.67.
        assertEquals(2.68, roundDouble(2.675, 2), 0);
        // Ties round away from zero, so -1.45 becomes -1.5.
        assertEquals(-1.5, roundDouble(-1.45, 1), 0);
        assertEquals(48, roundUp(25, 24));
        assertEquals(15, roundUp(15, 15));
        // Any second past a step boundary moves the time up: 07:05:01 with a 5-minute step becomes
        // 07:10:00, while an exact boundary stays.
        assertEquals("2024-03-05 07:10:00", getServerStringFromDate(roundDateToMinute(at("2024-03-05 07:05:01"), 5)));
        assertEquals("2024-03-05 07:15:00", getServerStringFromDate(roundDateToMinute(at("2024-03-05 07:15:00"), 15)));
    }

    @Test public void weeksRunFromMondayToSunday() {
        // Monday at midnight, mid-week and late Sunday all resolve to the same Monday-to-Sunday
        // week.
        for (String day : new String[]{"2024-05-13 00:00:00", "2024-05-15 13:30:00", "2024-05-19 23:00:00"}) {
            assertEquals("2024-05-13 00:00:00", getServerStringFromDate(weekStart(at(day))));
            assertEquals("2024-05-19 23:59:59", getServerStringFromDate(weekEnd(at(day))));
        }
        assertEquals("2024-02-01 00:00:00", getServerStringFromDate(monthStart(at("2024-02-17 10:00:00"))));
        assertEquals("2024-02-29 23:59:59", getServerStringFromDate(monthEnd(at("2024-02-17 10:00:00"))));
    }

    @Test public void daysBetweenCountsStartedDays() {
        // In Europe/London this week is one hour short because clocks go forward on 31 March.
        Date wednesday = at("2024-03-27 12:00:00"); // the week in which the clocks go forward
        assertEquals(7, daysBetween(weekStart(wednesday), weekEnd(wednesday)));
        // Wednesday noon to Sunday 23:59:59 is four and a half days and counts as 5, because any
        // started day counts.
        assertEquals(5, daysBetween(wednesday, weekEnd(wednesday)));
        assertEquals(1, daysBetween(at("2024-03-31 22:00:00"), weekEnd(wednesday)));
        assertEquals(0, daysBetween(wednesday, wednesday));
        assertEquals(29, daysBetween(monthStart(at("2024-02-10 08:00:00")), monthEnd(at("2024-02-10 08:00:00"))));
    }
}
