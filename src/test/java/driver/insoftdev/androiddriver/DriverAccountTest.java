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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.account.LogoutReason;
import driver.insoftdev.androiddriver.model.CompanyDocument;
import driver.insoftdev.androiddriver.model.DriverToCar;
import driver.insoftdev.androiddriver.model.Earning;
import driver.insoftdev.androiddriver.model.Schedule;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;

@RunWith(RobolectricTestRunner.class)
public class DriverAccountTest {
    private final AccountManager account = AccountManager.getInstance();

    @Before
    public void logIn() {
        assertNotNull("login failed", AppHost.login("demotaxi", "anna@demotaxi.example", "anna-pass"));
    }

    /** The account manager outlives the test's application: log out locally so the next test's login screen asks again. */
    @After
    public void logOut() {
        account.logoutWithReason(new LogoutReason(LogoutReason.DEVICE_SWITCHED));
    }

    /** Runs a manager call that answers through a callback and returns the answer once it came. */
    private static <T> T await(Consumer<Consumer<T>> call) {
        Object[] answer = new Object[1];
        boolean[] done = {false};
        call.accept(value -> { answer[0] = value; done[0] = true; });
        assertTrue("no answer from the manager", AppHost.idleUntil(() -> done[0]));
        @SuppressWarnings("unchecked") T result = (T) answer[0];
        return result;
    }

    private Integer serverAvailability() {
        List<DriverToCar> cars = await(done -> account.fetchNearbyDrivers(true, (list, error) -> done.accept(list)));
        for (DriverToCar car : cars) if (car.id_driver_to_car == 21) return car.available;
        return null;
    }

    @Test
    public void goingAvailableAndAwayReachesTheServer() {
        assertEquals(SQError.NoErr, await(done -> account.updateDriverAvailability(true, done::accept)));
        assertEquals(Integer.valueOf(1), serverAvailability());
        assertEquals(SQError.NoErr, await(done -> account.updateDriverAvailability(false, done::accept)));
        assertEquals(Integer.valueOf(0), serverAvailability());
        assertEquals(false, account.isAvailable);
    }

    @Test
    public void plotZonesAreTheCompanysZones() {
        List<String> names = await(done -> account.getPlotZones((zones, error) -> done.accept(zones.stream().map(z -> z.id_plot_zone + " " + z.name + " " + z.coordinates.size()).collect(Collectors.toList()))));
        assertEquals(Arrays.asList("71 City 4", "72 Westminster 4"), names);
    }

    @Test
    public void profileAndRatingsAreTheDriversOwn() {
        assertEquals(SQError.NoErr, await(done -> account.getDriverProfile(true, done::accept)));
        assertEquals("Anna Ward D11 +447700900011 5 Elm Road, London", String.join(" ", account.driver_2.first_name, account.driver_2.last_name,
                account.driver_2.tag, account.driver_2.mobile_number, account.driver_2.full_address));
        assertEquals(Integer.valueOf(21), account.driver_2.driverToCar.id_driver_to_car);
        List<String> ratings = await(done -> account.getRatings((container, error) ->
                done.accept(Arrays.asList(container.count + " " + container.average, container.ratings.get(0).feed_back))));
        assertEquals(Arrays.asList("2 4.5", "Smooth ride, thank you"), ratings);
    }

    @Test
    public void companyAndPersonalDocumentsAreListedApart() {
        List<CompanyDocument> company = await(done -> account.getCompanyDocuments((list, error) -> done.accept(list)));
        List<CompanyDocument> personal = await(done -> account.getPersonalDocuments((list, error) -> done.accept(list)));
        assertEquals(Arrays.asList("Driver handbook"), company.stream().map(d -> d.name).collect(Collectors.toList()));
        assertEquals(Arrays.asList("Driving licence"), personal.stream().map(d -> d.name).collect(Collectors.toList()));
    }

    @Test
    public void earningsOfTheWeekIncludeYesterdaysDoneJob() {
        Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
        List<Earning> earnings = await(done -> account.fetchEarnings(Utilities.weekStart(yesterday), Utilities.weekEnd(yesterday), (result, error) -> done.accept(result.earnings)));
        assertEquals(1, earnings.size());
        assertEquals(Utilities.getServerDateStringFromDate(yesterday), earnings.get(0).day);
        assertEquals(Integer.valueOf(1), earnings.get(0).jobs_count);
        assertEquals(12.8, earnings.get(0).total, 0.001);
    }

    private static Schedule schedule(int fromDay) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromDay);
        Schedule schedule = new Schedule();
        schedule.status = 1;
        schedule.approved = 0;
        schedule.id_driver_to_car = 21;
        schedule.week_days = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7));
        schedule.date_from = day.getTime();
        day.add(Calendar.DAY_OF_MONTH, 2);
        schedule.date_to = day.getTime();
        schedule.time_from = Utilities.getDateFromOnlyTimeString("09:00");
        schedule.time_to = Utilities.getDateFromOnlyTimeString("17:00");
        return schedule;
    }

    private List<Integer> scheduleIds(Date date) {
        return await(done -> account.fetchSchedules(date, (list, error) -> done.accept(list.stream().map(s -> s.id_schedule).collect(Collectors.toList()))));
    }

    @Test
    public void aSubmittedScheduleIsListedUntilDeleted() {
        Schedule schedule = schedule(1);
        List<Integer> before = scheduleIds(schedule.date_from);
        assertEquals(SQError.NoErr, await(done -> account.submitSchedule(schedule, done::accept)));
        List<Integer> after = scheduleIds(schedule.date_from);
        after.removeAll(before);
        assertEquals("the new schedule is listed", 1, after.size());
        assertEquals(SQError.NoErr, await(done -> account.deleteSchedule(after.get(0), done::accept)));
        assertEquals(before, scheduleIds(schedule.date_from));
    }

    @Test
    public void aScheduleStartingInThePastIsRefusedBeforeTheServer() {
        Schedule schedule = schedule(-1);
        List<Integer> before = scheduleIds(schedule.date_from);
        assertNotEquals(SQError.NoErr, await(done -> account.submitSchedule(schedule, done::accept)));
        assertEquals(before, scheduleIds(schedule.date_from));
    }
}
