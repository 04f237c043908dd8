/*
 * Driver availability schedule made of a date range, a daily time window and optional weekdays. It
 * is built from server JSON, copied, and turned into a localized sentence. fromJson returns null
 * on any parse failure, so callers must check for null. The date comparisons format each date to a
 * server date string and parse it back, which keeps only the day.
 */
package driver.insoftdev.androiddriver.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class Schedule {
    public Integer id_schedule, id_driver_to_car, status, id_company_settings_value, approved, id_driver;
    /**
     * Weekday numbers 1 to 7, read by userDescription as Monday to Sunday; the constructor and
     * fromJson keep this non-null.
     */
    public List<Integer> week_days;
    public String schedule_description;
    public Date time_from, time_to, date_from, date_to, created_at;

    public static final String Week = "week", Month = "month";

    public Schedule() {
        week_days = new ArrayList<>();
    }

    public static Schedule fromJson(JSONObject jo) {
        Schedule s = new Schedule();

        try {
            // id and status use getInt, so if either is missing the catch returns null; optInt
            // gives the other ids 0.
            s.id_schedule = jo.getInt("id");
            s.id_driver = jo.optInt("id_driver");
            s.id_driver_to_car = jo.optInt("id_driver_to_car");
            s.status = jo.getInt("status");
            s.id_company_settings_value = jo.optInt("id_company_settings_value");
            s.approved = jo.optInt("approved", 0);
            // When week_days is absent, optString returns an empty string and Gson parses it to
            // null, which the next check replaces with an empty list.
            s.week_days = new Gson().fromJson(jo.optString("week_days"), new TypeToken<List<Integer>>(){}.getType());
            if (s.week_days == null)
                s.week_days = new ArrayList<>();

            s.schedule_description = CustomGson.optString(jo, "description");
            s.created_at = Utilities.getDateFromString(jo.optString("created_at"));
            s.date_from = Utilities.getDateFromOnlyDateString(jo.optString("date_from"));
            s.date_to = Utilities.getDateFromOnlyDateString(jo.optString("date_to"));
            s.time_from = Utilities.getDateFromOnlyTimeString(jo.optString("time_from"));
            s.time_to = Utilities.getDateFromOnlyTimeString(jo.optString("time_to"));

            // A single unparsed date or time rejects the whole record, so callers never get a
            // half-filled schedule.
            if (s.date_from == null || s.date_to == null || s.time_from == null || s.time_to == null || s.created_at == null)
                return null;
        } catch (Exception e) {
            return null;
        }

        return s;
    }

    /**
     * Shallow copy: week_days and every Date are shared with the source, so changing the list in
     * one shows in both.
     */
    public Schedule copy() {
        Schedule s = new Schedule();

        s.id_schedule = id_schedule;
        s.id_driver = id_driver;
        s.id_driver_to_car = id_driver_to_car;
        s.status = status;
        s.id_company_settings_value = id_company_settings_value;
        s.approved = approved;
        s.week_days = week_days;
        s.schedule_description = schedule_description;
        s.created_at = created_at;
        s.date_from = date_from;
        s.date_to = date_to;
        s.time_from = time_from;
        s.time_to = time_to;

        return s;
    }

    public boolean dateIntervalContains(Date date) {
        // The round trip drops the time of day, so a schedule from 5 to 7 March contains any
        // moment on 5, 6 or 7 March.
        Date current = Utilities.getDateFromOnlyDateString(Utilities.getServerDateStringFromDate(date));
        Date from = Utilities.getDateFromOnlyDateString(Utilities.getServerDateStringFromDate(date_from));
        Date to = Utilities.getDateFromOnlyDateString(Utilities.getServerDateStringFromDate(date_to));

        return from.compareTo(current) <= 0 && to.compareTo(current) >= 0;
    }

    /**
     * True when the start and end dates differ to the millisecond.
     */
    public boolean repeats() {
        return date_from.compareTo(date_to) != 0;
    }

    /**
     * Counts calendar days inclusively: 5 to 7 March is a difference of 2 days, plus one, giving
     * 3. A missing date gives 0.
     */
    public int dayCount() {
        if (date_from == null || date_to == null)
            return 0;

        Date from = Utilities.getDateFromOnlyDateString(Utilities.getServerDateStringFromDate(date_from));
        Date to = Utilities.getDateFromOnlyDateString(Utilities.getServerDateStringFromDate(date_to));

        long difference = to.getTime() - from.getTime();
        Long daysDifference = difference / (1000 * 60 * 60 * 24);

        return daysDifference.intValue() + 1;
    }

    public String userDescription() {
        return userDescription(false);
    }

    /**
     * Joins a day-count sentence with an availability sentence. A single day shows only the time
     * window, while longer ranges also list the weekdays. Returns null when dayCount is not
     * positive or week_days is null.
     */
    public String userDescription(boolean includeDate) {
        int days = dayCount();
        if (days <= 0 || week_days == null)
            return null;

        // status 1 reads as available and any other value as unavailable.
        String availability = Localization.getString(status == 1 ? R.string.available : R.string.unavailable);

        String daysString = days == 1 ? Localization.getString(R.string.day) : Localization.getString(R.string.days);
        List<String> weekDays = new ArrayList<>();

        // Weekdays are added in Monday-to-Sunday order whatever their order in week_days, and
        // values outside 1 to 7 are ignored.
        if (week_days.contains(1))
            weekDays.add(Localization.capitalizedSentence(R.string.monday));
        if (week_days.contains(2))
            weekDays.add(Localization.capitalizedSentence(R.string.tuesday));
        if (week_days.contains(3))
            weekDays.add(Localization.capitalizedSentence(R.string.wednesday));
        if (week_days.contains(4))
            weekDays.add(Localization.capitalizedSentence(R.string.thursday));
        if (week_days.contains(5))
            weekDays.add(Localization.capitalizedSentence(R.string.friday));
        if (week_days.contains(6))
            weekDays.add(Localization.capitalizedSentence(R.string.saturday));
        if (week_days.contains(7))
            weekDays.add(Localization.capitalizedSentence(R.string.sunday));

        // Falls back to the generic word for day when no weekday or all seven are selected.
        String weekDayString = Localization.getString(R.string.day);
        if (weekDays.size() > 0 && weekDays.size() < 7)
            weekDayString = TextUtils.join(", ", weekDays);

        String firstLine = String.format(Localization.capitalizedSentence(R.string.interval_contains_X_X), days, daysString);

        // With includeDate, the date_from to date_to range is appended after the availability
        // word.
        if (includeDate)
            availability = String.format("%s %s", availability, String.format(Localization.getString(R.string.from_X_to_X), Utilities.getNiceDateStringFromDate(date_from), Utilities.getNiceDateStringFromDate(date_to)));

        // When days is 1, the plain time-window format is used. Otherwise the weekday list is
        // inserted, so 3 days with week_days [1, 5] names Monday and Friday.
        return String.format("%s, %s", firstLine, days == 1 ? String.format(Localization.capitalizedSentence(R.string.X_from_X_to_X), availability, Utilities.getTimeStringFromDate(time_from), Utilities.getTimeStringFromDate(time_to)) : String.format(Localization.capitalizedSentence(R.string.X_every_X_from_X_to_X), availability, weekDayString, Utilities.getTimeStringFromDate(time_from), Utilities.getTimeStringFromDate(time_to)));
    }
}
