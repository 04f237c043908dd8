/*
 * Loads a driver's active jobs from booking/get_driver_jobs, restricted to the given shuttles and
 * a fixed set of booking statuses. getShuttles adds the query conditions, then startFetch installs
 * a finishCallback and starts the request. That callback turns each record into either a Shuttle
 * holding its own bookings or a single Booking_Obj, and appends both kinds to jobs. It then calls
 * the caller's callback.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.Job;
import driver.insoftdev.androiddriver.model.booking.Shuttle;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQGetJobs extends ServerQuery {
    /**
     * Holds Shuttle and Booking_Obj entries mixed, in the order the server returned them.
     */
    public ArrayList<Job> jobs = new ArrayList<>();

    public SQGetJobs(Context _context) {
        super(_context, 0);
    }

    public void getShuttles(Integer id_driver, List<Integer> id_shuttle, SQResult finishCallback) {
        // Only bookings in these five statuses are requested.
        ArrayList<String> statuses = new ArrayList<>();
        statuses.add("Allocated");
        statuses.add("Confirmed");
        statuses.add("DOW");
        statuses.add("DAP");
        statuses.add("POB");

        try {
            addQuery("Driver.id", id_driver, "=");
            // A list is passed to addQuery for the statuses and for the shuttle ids; how a list is
            // encoded with "=" is left to addQuery.
            addQuery("Booking.status", statuses, "=");
            addQuery("Shuttle.id", id_shuttle, "=");
        } catch (Exception e) {
            errorString = Localization.capitalizedSentence(R.string.get_jobs_request_failed) + "\n" + e.getLocalizedMessage();
            // On a setup failure the callback runs here, and the check below then skips the fetch,
            // so the caller is notified once.
            finishCallback.onComplete();
        }

        allowCache = true;

        if (errorString.equalsIgnoreCase(SQError.NoErr)) {
          startFetch(finishCallback);
        }
    }


    private void startFetch(SQResult finishCallback) {

        // The this. prefix sets the inherited field to the parsing wrapper; the parameter of the
        // same name still holds the caller's callback, which is called at the end.
        this.finishCallback = new SQResult() {


            @Override
            public void onComplete() {
                if (errorString.equalsIgnoreCase(SQError.NoErr)) {
                    try {

                        // A count of zero leaves jobs empty with no error.
                        if (serverResponse.getJSONObject("_meta").getInt("count") > 0) {
                            JSONArray records = serverResponse.getJSONArray("records");

                            Gson gson = new Gson();
                            for (int i = 0; i < records.length(); i++) {
                                JSONObject el_j = records.getJSONObject(i);

                                // A record with a non-null Shuttle becomes a Shuttle job with
                                // nested bookings; any other record is read as a single booking.
                                if (!el_j.isNull("Shuttle")) {
                                    JSONObject shuttle_j = el_j.optJSONObject("Shuttle");

                                    JSONArray bookings_j = shuttle_j.getJSONArray("Bookings");
                                    // Bookings is taken out before Gson runs, so Gson does not map
                                    // it; each booking is built with Booking_Obj.fromServerJson
                                    // instead. This also changes the stored serverResponse.
                                    shuttle_j.remove("Bookings");
                                    Shuttle sh = gson.fromJson(shuttle_j.toString(), Shuttle.class);
                                    sh.bookings = new ArrayList<>();
                                    if (sh != null) {
                                        for (int j = 0; j < bookings_j.length(); j++) {
                                            // Bookings for which fromServerJson returns null are
                                            // dropped from the shuttle.
                                            Booking_Obj bo = Booking_Obj.fromServerJson(bookings_j.getJSONObject(j));
                                            if (bo != null) {
                                                sh.bookings.add(bo);
                                            }
                                        }
                                        jobs.add(sh);
                                    }
                                } else {
                                    // The whole record, not a nested object, is read as the
                                    // booking.
                                    Booking_Obj bo = Booking_Obj.fromServerJson(el_j);
                                    if (bo != null) {
                                        jobs.add(bo);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any JSON error ends the loop; jobs keeps what was added before it, and
                        // the exception message becomes the error text.
                        errorString = e.getLocalizedMessage();
                    }
                }
                if (!errorString.equalsIgnoreCase(SQError.NoErr)) {
                    errorString = Localization.capitalizedSentence(R.string.get_jobs_request_failed) + "\n" + errorString;
                }

                // Runs after both success and failure, after the jobs-failure prefix has been
                // added to any error.
                finishCallback.onComplete();
            }
        };

        super.setPath("booking/get_driver_jobs");

        super.start();
    }
}
