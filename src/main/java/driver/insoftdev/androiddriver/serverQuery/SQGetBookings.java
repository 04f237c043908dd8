/*
 * Loads bookings from the booking/complex endpoint, filtered by driver and by booking ids,
 * statuses, a one-day pickup window or a passenger mobile. Each public method adds its filters
 * through addQuery and then calls startFetch. startFetch installs the completion handler, sets the
 * path and sort order and starts the base query. The handler rebuilds bookings from the records
 * array and reads the page count into maxPages. sortField and sortOrder must be set before a fetch
 * starts, because startFetch reads them when building the URL.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQGetBookings extends ServerQuery
{
    /**
     * Replaced with a new list each time a successful response arrives. Entries for which
     * Booking_Obj.fromServerJson returns null are left out.
     */
    public ArrayList<Booking_Obj> bookings = new ArrayList<Booking_Obj>();
    /**
     * Total pages from the response paginator. It is updated only when count is positive and the
     * paginator is present; otherwise it keeps its previous value, which is 0 on a new instance.
     */
    public int maxPages;

    public SQGetBookings(Context context)
    {
        super(context, 0);

    }

    /**
     * Together with sortOrder this becomes the order URL parameter, by default
     * (Booking.pickup_time ASC). Setting either field to null drops the parameter.
     */
    public String sortField = "Booking.pickup_time";
    public String sortOrder = "ASC";

    public void getBookings(Integer driverId, List<Integer> bookingIds, ArrayList<String> statuses, SQResult finishCallback)
    {

        addQuery("Booking.id_booking", bookingIds, "=");
        addQuery("Driver.id", driverId, "=");
        // A null or empty statuses list adds no status filter, so bookings of every status match.
        if (statuses != null && statuses.size() > 0)
            addQuery("Booking.status", statuses, "=");

        startFetch(finishCallback);
    }

    public void getBookings(Integer driverId, List<Integer> bookingIds, SQResult finishCallback)
    {

        addQuery("Booking.id_booking", bookingIds, "=");
        addQuery("Driver.id", driverId, "=");

        startFetch(finishCallback);
    }

    /**
     * Limits results to bookings whose pickup time runs from midnight of startTime's day in the
     * default time zone, inclusive, to 24 hours later, exclusive.
     */
    public void getBookings(Integer driverId, Date startTime, ArrayList<String> statuses, SQResult finishCallback)
    {

        ArrayList<Integer> driverIds = new ArrayList<Integer>();
        driverIds.add(driverId);
        try
        {

            Calendar cal = Calendar.getInstance();
            cal.setTime(startTime);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DATE);
            int hour = 0;
            int min = 0;
            int sec = 0;

            // Keeps the date and sets hour, minute and second to zero; for example, a startTime of
            // 14:35:10 becomes 00:00:00 of the same day.
            cal.set(year, month, day, hour, min, sec);

            Date date1 = cal.getTime();

            Date date2 = new Date();
            // 24 * 60 * 60 * 1000 is 86,400,000 milliseconds. That fits in an int without
            // overflow, so date2 is date1 plus exactly 24 hours.
            date2.setTime(date1.getTime() + 24 * 60 * 60 * 1000);

            String date1String = Utilities.getServerStringFromDate(date1);
            String date2String = Utilities.getServerStringFromDate(date2);

            ArrayList<String> list1 = new ArrayList<String>();
            list1.add(date1String);
            ArrayList<String> list2 = new ArrayList<String>();
            list2.add(date2String);

            // The two pickup_time filters on the same field, >= date1 and < date2, form the
            // half-open window.
            addQuery("Booking.pickup_time", list1, ">=");
            addQuery("Booking.pickup_time", list2, "<");
            addQuery("Driver.id", driverId, "=");

            if (statuses != null && statuses.size() > 0)
                addQuery("Booking.status", statuses, "=");
        }
        catch (Exception ex)
        {
            this.errorString = Localization.capitalizedSentence(R.string.get_bookings_failed) + "\n" + ex.getLocalizedMessage();
            // The caller is notified here directly. startFetch below is then skipped, because
            // errorString no longer equals SQError.NoErr.
            finishCallback.onComplete();

        }

        if (this.errorString.equalsIgnoreCase(SQError.NoErr))
            startFetch(finishCallback);
    }

    /**
     * Uses the same one-day window as the method above, but only when beginDate is non-null. With
     * a null beginDate, every pickup time matches for the given driver and mobile.
     */
    public void getBookingsWithMobile(Integer driverId, Date beginDate, String mobile, SQResult finishCallback)
    {

        ArrayList<Integer> driverIds = new ArrayList<Integer>();
        driverIds.add(driverId);
        try
        {
            if (beginDate != null)
            {
                Calendar cal = Calendar.getInstance();
                cal.setTime(beginDate);

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DATE);
                int hour = 0;
                int min = 0;
                int sec = 0;

                cal.set(year, month, day, hour, min, sec);

                Date date1 = cal.getTime();

                Date date2 = new Date();
                date2.setTime(date1.getTime() + 24 * 60 * 60 * 1000);

                String date1String = Utilities.getServerStringFromDate(date1);
                String date2String = Utilities.getServerStringFromDate(date2);

                ArrayList<String> list1 = new ArrayList<String>();
                list1.add(date1String);
                ArrayList<String> list2 = new ArrayList<String>();
                list2.add(date2String);

                addQuery("Booking.pickup_time", list1, ">=");
                addQuery("Booking.pickup_time", list2, "<");
            }
            addQuery("Driver.id", driverId, "=");

            addQuery("Booking.passenger_mobile", mobile, "=");
        }
        catch (Exception ex)
        {
            this.errorString = Localization.capitalizedSentence(R.string.get_bookings_failed) + "\n" + ex.getLocalizedMessage();
            finishCallback.onComplete();

        }

        if (this.errorString.equalsIgnoreCase(SQError.NoErr))
            startFetch(finishCallback);
    }

    /**
     * finishCallback inside the handler is this method's parameter, which shadows the inherited
     * field. It is invoked without a null check, so callers must pass one.
     */
    private void startFetch(SQResult finishCallback)
    {
        this.finishCallback = () ->
        {

            if (SQGetBookings.this.errorString.equalsIgnoreCase(SQError.NoErr))
            {
                bookings = new ArrayList<Booking_Obj>();
                try
                {
                    // count comes from _meta. When it is 0 the records array is not read, so
                    // bookings stays empty while errorString stays at NoErr.
                    JSONObject meta = SQGetBookings.this.serverResponse.getJSONObject("_meta");

                    int count = meta.getInt("count");

                    if (count > 0)
                    {
                        // A missing paginator leaves maxPages untouched rather than failing the
                        // whole fetch.
                        try
                        {
                            maxPages = SQGetBookings.this.serverResponse.getJSONObject("_meta").getJSONObject("paginator").getInt("total_pages");
                        }
                        catch (Exception ex)
                        {

                        }
                        JSONArray list = SQGetBookings.this.serverResponse.getJSONArray("records");
                        for (int i = 0; i < list.length(); i++)
                        {
                            Booking_Obj booking = Booking_Obj.fromServerJson(list.getJSONObject(i));

                            if (booking != null)
                                bookings.add(booking);
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Any failure reading _meta or records replaces the error with the
                    // understand-response text, and the next step adds the bookings-failed prefix.
                    SQGetBookings.this.errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                }
            }

            if (!SQGetBookings.this.errorString.equalsIgnoreCase(SQError.NoErr))
            {
                SQGetBookings.this.errorString = Localization.capitalizedSentence(R.string.get_bookings_failed) + "\n" + SQGetBookings.this.errorString;
            }

            finishCallback.onComplete();

        };
        try
        {
            super.setPath("booking/complex");

            if (this.sortField != null && this.sortOrder != null)
                super.addURLParam("order", "(" + sortField + " " + sortOrder + ")");
        }
        catch (Exception ex)
        {
            this.errorString = Localization.capitalizedSentence(R.string.get_bookings_failed) + "\n" + ex.getLocalizedMessage();
        }

        // On a setup failure the caller is notified directly and the handler's prefix is never
        // applied, so the catch above adds it.
        if (this.errorString.equals(SQError.NoErr))
        {
            super.start();
        }
        else
        {
            finishCallback.onComplete();
        }
    }
}
