/*
 * Integration tests of the driver account manager against a back-office reached through a real
 * login. Each test starts logged in, calls AccountManager methods that answer through callbacks,
 * and checks what they return or what the server reports afterwards. The await helper turns each
 * callback into a plain return value by idling the app until the first answer lands, so the steps
 * of a test run strictly in order. The schedule tests compare the server's listing before and
 * after a change and leave the listing as they found it.
 */
package driver.insoftdev.androiddriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.model.CompanyDocument;
import driver.insoftdev.androiddriver.model.DriverToCar;
import driver.insoftdev.androiddriver.model.Earning;
import driver.insoftdev.androiddriver.model.PlotZone;
import driver.insoftdev.androiddriver.model.Schedule;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;

@RunWith(RobolectricTestRunner.class)
public class DriverAccountTest {
    private final AccountManager account = AccountManager.getInstance();

    /**
     * Runs before every test, so each test starts logged in; a null result from AppHost.login
     * fails the test here.
     */
    @Before
    public void logIn() { assertNotNull("login failed", AppHost.login("demotaxi", "anna@demotaxi.example", "anna-pass")); }

    /** Runs a manager call that answers through a callback and returns the answer once it came. */
    private static <T> T await(Consumer<Consumer<T>> call) {
        // The list collects whatever the callback hands over; only the first entry is returned, so
        // any later answers to the same call are ignored.
        List<T> answer = new ArrayList<>();
        call.accept(answer::add);
        // Fails with this message if no answer arrives before AppHost.idleUntil gives up.
        assertTrue("no answer from the manager", AppHost.idleUntil(() -> !answer.isEmpty()));
        return answer.get(0);
    }

    /**
     * Reads car 21 back from the fetchNearbyDrivers listing and returns its available field, or
     * null when that car is not listed; the callback's error argument is dropped.
     */
    private Integer serverAvailability() {
        List<DriverToCar> cars = await(done -> account.fetchNearbyDrivers(true, (list, error) -> done.accept(list)));
        return cars.stream().filter(car -> car.id_driver_to_car == 21).map(car -> car.available).findFirst().orElse(null);
    }

    @Test
    public void goingAvailableAndAwayReachesTheServer() {
        // Each change is checked in the server's listing, not only locally: true must show as 1
        // for car 21, and false must show as 0.
        assertEquals(SQError.NoErr, await(done -> account.updateDriverAvailability(true, done::accept)));
        assertEquals(Integer.valueOf(1), serverAvailability());
        assertEquals(SQError.NoErr, await(done -> account.updateDriverAvailability(false, done::accept)));
        assertEquals(Integer.valueOf(0), serverAvailability());
        // The local flag must follow the last value sent, false.
        assertEquals(false, account.isAvailable);
    }

    @Test
    public void afterLoggingInAgainTheNetworkComingBackPutsTheDriverOnline() {
        AppHost.login("demotaxi", "anna@demotaxi.example", "anna-pass"); // a logout, then a login, in the same run
        // This wait makes sure the login has brought the account online before the flag is forced
        // off below.
        assertTrue(AppHost.idleUntil(() -> account.isOnline));
        account.isOnline = false; // as after the network went
        // Posting the network-connected notification must be enough for the account to go online
        // again.
        NotificationCenter.postNotification(NotificationCenter.CSNotificationNetworkConnected);
        assertTrue("the network coming back went unheard", AppHost.idleUntil(() -> account.isOnline));
    }

    @Test
    public void plotZonesAreTheCompanysZones() {
        List<PlotZone> zones = await(done -> account.getPlotZones((list, error) -> done.accept(list)));
        // Each zone is printed as its id, name and number of coordinates, so the check also fixes
        // the zones' order and that each zone has 4 points.
        assertEquals("71 City 4, 72 Westminster 4", zones.stream().map(z -> z.id_plot_zone + " " + z.name + " " + z.coordinates.size()).collect(Collectors.joining(", ")));
    }

    @Test
    public void profileAndRatingsAreTheDriversOwn() {
        // The profile call fills account.driver_2, and the fields are read from there rather than
        // from the callback.
        assertEquals(SQError.NoErr, await(done -> account.getDriverProfile(true, done::accept)));
        assertEquals("Anna Ward D11 +447700900011 5 Elm Road, London", String.join(" ", account.driver_2.first_name, account.driver_2.last_name,
                account.driver_2.tag, account.driver_2.mobile_number, account.driver_2.full_address));
        assertEquals(Integer.valueOf(21), account.driver_2.driverToCar.id_driver_to_car);
        // The ratings container is reduced to two strings, the count with the average and the
        // first rating's feedback; the seeded values give '2 4.5'.
        List<String> ratings = await(done -> account.getRatings((container, error) ->
                done.accept(Arrays.asList(container.count + " " + container.average, container.ratings.get(0).feed_back))));
        assertEquals(Arrays.asList("2 4.5", "Smooth ride, thank you"), ratings);
    }

    @Test
    public void companyAndPersonalDocumentsAreListedApart() {
        List<CompanyDocument> company = await(done -> account.getCompanyDocuments((list, error) -> done.accept(list)));
        List<CompanyDocument> personal = await(done -> account.getPersonalDocuments((list, error) -> done.accept(list)));
        // Collectors.joining() adds no separator, so each list must hold exactly one document for
        // the names to match, and neither call may return the other's document.
        assertEquals("Driver handbook / Driving licence", company.stream().map(d -> d.name).collect(Collectors.joining()) + " / "
                + personal.stream().map(d -> d.name).collect(Collectors.joining()));
    }

    @Test
    public void earningsOfTheWeekIncludeYesterdaysDoneJob() {
        // Yesterday is taken as exactly 86400000 ms (24 hours) before now, and the week around it
        // is the range that gets fetched.
        Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
        List<Earning> earnings = await(done -> account.fetchEarnings(Utilities.weekStart(yesterday), Utilities.weekEnd(yesterday), (result, error) -> done.accept(result.earnings)));
        // Exactly one day with earnings is expected: yesterday's server date string, with one job
        // totalling 12.8.
        assertEquals(Arrays.asList(Utilities.getServerDateStringFromDate(yesterday) + " 1 12.8"),
                earnings.stream().map(e -> e.day + " " + e.jobs_count + " " + e.total).collect(Collectors.toList()));
    }

    /**
     * Builds a schedule for car 21 that starts fromDay days from now and covers every week day,
     * 09:00 to 17:00.
     */
    private static Schedule schedule(int fromDay) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromDay);
        Schedule schedule = new Schedule();
        schedule.status = 1; // available, as the dialog starts
        schedule.id_driver_to_car = 21;
        schedule.week_days = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7));
        schedule.date_from = day.getTime();
        // date_to is 2 × 86400000 ms after date_from, two days later at the same time of day.
        schedule.date_to = new Date(day.getTimeInMillis() + 2 * 86400000L);
        schedule.time_from = Utilities.getDateFromOnlyTimeString("09:00");
        schedule.time_to = Utilities.getDateFromOnlyTimeString("17:00");
        return schedule;
    }

    /** The schedules listed for the date, as "id time_from-time_to week_days". */
    private List<String> schedules(Date date) {
        // Each schedule becomes one string, so listings taken before and after a change can be
        // compared with equals and removeAll.
        return await(done -> account.fetchSchedules(date, (list, error) -> done.accept(list.stream().map(s -> s.id_schedule + " "
                + Utilities.getTimeStringFromDate(s.time_from) + "-" + Utilities.getTimeStringFromDate(s.time_to) + " " + s.week_days).collect(Collectors.toList()))));
    }

    @Test
    public void aSubmittedScheduleIsListedUntilDeleted() {
        Schedule schedule = schedule(1);
        // The server may already hold schedules for this date, so only what appears after the
        // submit is examined.
        List<String> before = schedules(schedule.date_from);
        assertEquals(SQError.NoErr, await(done -> account.submitSchedule(schedule, done::accept)));
        List<String> added = schedules(schedule.date_from);
        // removeAll keeps only entries that were not listed before; an entry identical to an older
        // one would also be removed, and the size check would then fail.
        added.removeAll(before);
        assertEquals(1, added.size());
        assertTrue(added.get(0), added.get(0).endsWith(" 09:00-17:00 [1, 2, 3, 4, 5, 6, 7]"));
        // The id is the first space-separated token of the string built by schedules: '37
        // 09:00-17:00 [...]' gives 37.
        Integer id = Integer.valueOf(added.get(0).split(" ")[0]);
        assertEquals(SQError.NoErr, await(done -> account.deleteSchedule(id, done::accept)));
        // Deleting must restore the listing taken before the submit, so the test leaves no
        // schedule behind.
        assertEquals(before, schedules(schedule.date_from));
    }

    @Test
    public void aScheduleStartingInThePastIsRefusedBeforeTheServer() {
        // The schedule starts one day in the past.
        Schedule schedule = schedule(-1);
        List<String> before = schedules(schedule.date_from);
        // Any result other than NoErr passes; the listing check below confirms that nothing was
        // stored.
        assertNotEquals(SQError.NoErr, await(done -> account.submitSchedule(schedule, done::accept)));
        assertEquals(before, schedules(schedule.date_from));
    }
}
