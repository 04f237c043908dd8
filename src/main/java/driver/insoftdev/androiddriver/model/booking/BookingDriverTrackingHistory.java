/*
 * Records a driver's GPS trail for one booking. There is a list of points for each booking status
 * (Confirmed, DOW, DAP, POB, Done, Cancelled) plus a general history list, along with waiting time
 * and the cancel reason. trackingDetails holds the points as objects. prepareForPost turns them
 * into a JSON string in serverDetails, and createLocalDetails turns that string back into lists.
 * getServerPostJson works on a copy: it thins the history by the configured interval, serializes
 * it, and wraps it with ids, an account dump and the device id for upload. Several partial
 * histories can be merged, with duplicate timestamps removed.
 */
package driver.insoftdev.androiddriver.model.booking;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.jobManagers.GPSManager;
import driver.insoftdev.androiddriver.model.CancelReason;
import driver.insoftdev.androiddriver.model.TrackingPointTimestampComparator;
import driver.insoftdev.androiddriver.ntp.ServerDate;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingDriverTrackingHistory implements Serializable {
    /**
     * The JSON key "id" fills id_tracking.
     */
    @SerializedName("id")
    public Integer                          id_tracking                                         = null;
    public Integer                          id_company                                          = null;
    public Integer                          id_booking                                          = null;
    public Integer                          id_driver_to_car                                    = null;
    public Date                             dateCreated                                         = null;

    public Date                             waitingTimeTimestamp                                = null;
    public Long                             waitingTime                                         = 0l;
    public CancelReason                     cancelReason                                        = null;

    public Double                           journey_distance                                    = 0.0;
    public Long                             duration                                            = 0l;

    /**
     * Transient, so Java serialization skips it, and Gson skips it by default too.
     */
    transient public Integer  uploadInProgress                                                  = 0;

    public TrackingHistory                  trackingDetails                                     = null;

    /**
     * The string form of trackingDetails, exchanged under the key "details". It is only in sync
     * after prepareForPost or createLocalDetails.
     */
    @SerializedName("details")
    public String                           serverDetails                                       = null;

    /**
     * Builds each point list fresh, so trimming or replacing lists on the copy leaves the source
     * lists alone; the TrackingPoint objects themselves are shared. journey_distance and duration
     * are not copied and keep their defaults of 0.0 and 0.
     */
    public BookingDriverTrackingHistory(BookingDriverTrackingHistory another) {
        trackingDetails = new TrackingHistory();
        id_tracking = another.id_tracking;
        id_company = another.id_company;
        id_booking = another.id_booking;
        id_driver_to_car = another.id_driver_to_car;
        dateCreated = another.dateCreated;
        waitingTimeTimestamp = another.waitingTimeTimestamp;
        waitingTime = another.waitingTime;
        cancelReason = another.cancelReason;
        serverDetails = another.serverDetails;

        trackingDetails.Confirmed.addAll(another.trackingDetails.Confirmed);
        trackingDetails.DOW.addAll(another.trackingDetails.DOW);
        trackingDetails.POB.addAll(another.trackingDetails.POB);
        trackingDetails.DAP.addAll(another.trackingDetails.DAP);
        trackingDetails.Done.addAll(another.trackingDetails.Done);
        trackingDetails.Cancelled.addAll(another.trackingDetails.Cancelled);
        trackingDetails.history.addAll(another.trackingDetails.history);
    }

    /**
     * Appends every non-null list from each input, then removes duplicates by timestamp and sorts.
     * For example, two inputs that each hold a POB point with the same timestamp string end with
     * one POB point, the one from the earlier input. Ids come from the first input only, so an
     * empty input list leaves them null; waiting time and cancel reason are not merged.
     */
    public BookingDriverTrackingHistory(ArrayList<BookingDriverTrackingHistory> oldHistorys) {
        trackingDetails = new TrackingHistory();

        for(BookingDriverTrackingHistory helper : oldHistorys) {
            if (helper.trackingDetails.Confirmed!=null) trackingDetails.Confirmed.addAll(helper.trackingDetails.Confirmed);
            if (helper.trackingDetails.DOW!=null) trackingDetails.DOW.addAll(helper.trackingDetails.DOW);
            if (helper.trackingDetails.DAP!=null) trackingDetails.DAP.addAll(helper.trackingDetails.DAP);
            if (helper.trackingDetails.POB!=null) trackingDetails.POB.addAll(helper.trackingDetails.POB);
            if (helper.trackingDetails.Done!=null)trackingDetails.Done.addAll(helper.trackingDetails.Done);
            if (helper.trackingDetails.Cancelled!=null)trackingDetails.Cancelled.addAll(helper.trackingDetails.Cancelled);
            if (helper.trackingDetails.history!=null) trackingDetails.history.addAll(helper.trackingDetails.history);
        }

        trackingDetails.Confirmed = removeDuplicateTrackingPoints(trackingDetails.Confirmed);
        trackingDetails.DOW = removeDuplicateTrackingPoints(trackingDetails.DOW);
        trackingDetails.DAP = removeDuplicateTrackingPoints(trackingDetails.DAP);
        trackingDetails.POB = removeDuplicateTrackingPoints(trackingDetails.POB);
        trackingDetails.Done = removeDuplicateTrackingPoints(trackingDetails.Done);
        trackingDetails.Cancelled = removeDuplicateTrackingPoints(trackingDetails.Cancelled);
        trackingDetails.history = removeDuplicateTrackingPoints(trackingDetails.history);

        if (oldHistorys.size()>0) {
            id_booking = oldHistorys.get(0).id_booking;
            id_company = oldHistorys.get(0).id_company;
            id_driver_to_car = oldHistorys.get(0).id_driver_to_car;
            id_tracking = oldHistorys.get(0).id_tracking;
        }
    }

    /**
     * Starts a new history for a booking: the booking id comes from the booking object, and the
     * company and driver-to-car ids come from the logged-in account.
     */
    public BookingDriverTrackingHistory(Booking_Obj bookingObj) {
        id_booking = bookingObj.Booking.id_booking;
        dateCreated = new Date();
        id_company = AccountManager.getInstance().driver_2.id_company;
        id_driver_to_car = AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car;
        trackingDetails = new TrackingHistory();
    }

    public BookingDriverTrackingHistory() {
        trackingDetails = new TrackingHistory();
    }

    /**
     * Works on a copy so that trimming never shortens this object's live history. The copy's
     * serverDetails is parsed back into an object to add "info" and "cancel_reason", where an
     * explicit JSON null is used when there is no reason. "details" is sent as a string, not a
     * nested object. Any exception is swallowed, so the result may be missing keys or be empty.
     */
    public JSONObject getServerPostJson() {
        JSONObject postJson = new JSONObject();
        try {

            BookingDriverTrackingHistory mCopy = new BookingDriverTrackingHistory(this);
            mCopy.trimAllPointsForInterval(AppSettings.getInstance().CSGPSTrackingInterval);
            mCopy.prepareForPost();
            JSONObject detailsObj = new JSONObject(mCopy.serverDetails);
            detailsObj.put("info", AccountManager.getInstance().generateDumpJson());

            if(this.cancelReason != null)
                detailsObj.put("cancel_reason", new JSONObject(new Gson().toJson(mCopy.cancelReason)));
            else
                detailsObj.put("cancel_reason", JSONObject.NULL);

            postJson.put("id_booking", mCopy.id_booking);
            postJson.put("id_driver_to_car", mCopy.id_driver_to_car);
            postJson.put("id_company", mCopy.id_company);
            postJson.put("details", detailsObj.toString());
            postJson.put("ui_device", Utilities.getDeviceID(AppSettings.getDefaultContext()));

        } catch (Exception ex) {
        }

        return postJson;
    }

    /**
     * Only the general history list is thinned; the per-status lists keep every point.
     */
    public void trimAllPointsForInterval(double interval) {
        trackingDetails.history = trimTrackingArrayForInterval(trackingDetails.history, interval);
    }

    // Keeps normal points (type 5) only when at least "interval" seconds apart; other point types are always kept
    private ArrayList<TrackingPoint> trimTrackingArrayForInterval(List<TrackingPoint> source, double interval) {
        ArrayList<TrackingPoint> result = new ArrayList<TrackingPoint>();

        for(TrackingPoint current : source) {
            if (result.size() == 0) {
                result.add(current);
                continue;
            }
            // Each point is compared with the last point kept, not with the previous input point.
            // With an interval of 10, type-5 points at 0 s, 4 s, 8 s and 12 s keep 0 s and 12 s:
            // 4000 and 8000 ms are not above 10000, but 12000 is. The first point is always kept.
            TrackingPoint last = result.get(result.size() - 1);
            Date currentDate = Utilities.getDateFromString(current.timestamp);

            Date lastDate = Utilities.getDateFromString(last.timestamp);

            double delta = (currentDate.getTime() - lastDate.getTime());
            if (delta > interval * 1000 || !current.type.equals(5))
                result.add(current);
        }
        return result;
    }

    /**
     * Clears serverDetails, then rebuilds it from all seven lists. If a put fails, the keys
     * already added are still written.
     */
    public void prepareForPost() {

        serverDetails = "";
        JSONObject detailsJSON = new JSONObject();
        try {

            detailsJSON.put("Confirmed", getJsonTracking(trackingDetails.Confirmed));
            detailsJSON.put("DOW", getJsonTracking(trackingDetails.DOW));
            detailsJSON.put("DAP", getJsonTracking(trackingDetails.DAP));
            detailsJSON.put("POB", getJsonTracking(trackingDetails.POB));
            detailsJSON.put("Done", getJsonTracking(trackingDetails.Done));
            detailsJSON.put("Cancelled", getJsonTracking(trackingDetails.Cancelled));
            detailsJSON.put("history", getJsonTracking(trackingDetails.history));

        } catch (Exception ex) {
        }
        serverDetails = detailsJSON.toString();
    }

    /**
     * Uses a column layout: index i of each of the five arrays describes one point. Timestamps
     * become whole epoch seconds, so 90500 ms is written as 90. A timestamp that cannot be parsed
     * is written as "", so all arrays stay the same length.
     */
    private JSONObject getJsonTracking(List<TrackingPoint> sourceList) {
        JSONObject result = new JSONObject();

        JSONArray latJSON = new JSONArray();
        JSONArray lngJSON = new JSONArray();
        JSONArray speedJSON = new JSONArray();
        JSONArray timestampJSON = new JSONArray();
        JSONArray statusJSON = new JSONArray();

        for(TrackingPoint trackingPoint : sourceList) {
            latJSON.put(trackingPoint.lat);
            lngJSON.put(trackingPoint.lng);
            speedJSON.put(trackingPoint.speed);

            long seconds = 0;
            try {
                Date date = Utilities.getDateFromString(trackingPoint.timestamp);
                seconds = date.getTime()/1000;
                timestampJSON.put(seconds);
            } catch(Exception ex) {
                timestampJSON.put("");
            }

            statusJSON.put(trackingPoint.type);
        }

        try {
            result.put("lat", latJSON);
            result.put("lng", lngJSON);
            result.put("speed", speedJSON);
            result.put("timestamp", timestampJSON);
            result.put("status", statusJSON);
        } catch(Exception ex) {}

        return result;
    }

    /**
     * Reverses prepareForPost. On any exception, including a missing status key, trackingDetails
     * is reset to an empty TrackingHistory, so partly read lists are dropped.
     */
    public void createLocalDetails() {
        try {
            JSONObject detailsJSON = new JSONObject(serverDetails);

            trackingDetails = new TrackingHistory();

            trackingDetails.Confirmed = getTrackingArray(detailsJSON.getJSONObject("Confirmed"));
            trackingDetails.DOW = getTrackingArray(detailsJSON.getJSONObject("DOW"));
            trackingDetails.DAP = getTrackingArray(detailsJSON.getJSONObject("DAP"));
            trackingDetails.POB = getTrackingArray(detailsJSON.getJSONObject("POB"));
            trackingDetails.Done = getTrackingArray(detailsJSON.getJSONObject("Done"));
            trackingDetails.Cancelled = getTrackingArray(detailsJSON.getJSONObject("Cancelled"));
            trackingDetails.history = getTrackingArray(detailsJSON.getJSONObject("history"));

        } catch (Exception ex) {
            trackingDetails = new TrackingHistory();
        }
    }

    /**
     * The point count follows the lat array. A missing lat array throws out of the loop and is
     * handled by createLocalDetails. A missing other array makes each point throw, and that point
     * is skipped. Missing entries default to 0 for position and speed and to type 5.
     */
    private ArrayList<TrackingPoint> getTrackingArray(JSONObject arraySource) {
        ArrayList<TrackingPoint> result = new ArrayList<TrackingPoint>();

        JSONArray latArray = arraySource.optJSONArray("lat");
        JSONArray lngArray = arraySource.optJSONArray("lng");
        JSONArray speedArray = arraySource.optJSONArray("speed");
        JSONArray timestampArray = arraySource.optJSONArray("timestamp");
        JSONArray statusArray = arraySource.optJSONArray("status");

        for(int i=0; i< latArray.length(); i++) {
            try {
                TrackingPoint trackingPoint = new TrackingPoint();
                trackingPoint.lat = latArray.optDouble(i, 0);
                trackingPoint.lng = lngArray.optDouble(i, 0);
                trackingPoint.speed = speedArray.optInt(i, 0);

                Date date = ServerDate.getDate();
                // The Date from ServerDate is only a container and is overwritten here. The
                // seconds are multiplied by 1000L so the product is computed as a long: for
                // example, 2,000,000 × 1000 would overflow an int.
                date.setTime(timestampArray.optInt(i, 0)*1000L);
                trackingPoint.timestamp = Utilities.getServerStringFromDate(date);

                trackingPoint.type = statusArray.optInt(i, 5);

                result.add(trackingPoint);
            } catch(Exception ex) {}
        }

        return result;
    }

    /**
     * Runs asynchronously. A type-2 point is added to history only when the location fetch reports
     * NoErr, yet onComplete is called in both cases, so callers go on even when no point was
     * added.
     */
    public void addDeallocatedTrackingPoint(final SQResult result) {
        GPSManager.getInstance().fetchCurrentLocation((location, error) -> {
            if (error.equals(SQError.NoErr)) {
                TrackingPoint trackingPoint = new TrackingPoint(location, 2);
                trackingDetails.history.add(trackingPoint);
            }
            result.onComplete();
        });
    }

    /**
     * Keeps the first point seen for each timestamp string, then sorts the survivors with
     * TrackingPointTimestampComparator.
     */
    ArrayList<TrackingPoint> removeDuplicateTrackingPoints(List<TrackingPoint> trackingPoints) {
        ArrayList<TrackingPoint> result = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for(TrackingPoint trackingPoint : trackingPoints) {
            String id = trackingPoint.timestamp;
            if (ids.contains(id)) continue;

            result.add(trackingPoint);
            ids.add(id);
        }
        Collections.sort(result, new TrackingPointTimestampComparator());
        return result;
    }


    /**
     * Adds stored seconds to the seconds elapsed since waitingTimeTimestamp when a wait is
     * running. For example, waitingTime 120 with a wait started 30.9 s ago returns 150, because
     * the integer division drops the fraction.
     */
    public Long getTotalWaitingTime() {
        Long result = waitingTime;

        if (waitingTimeTimestamp != null ) {
            Long delta = ((new Date()).getTime() - waitingTimeTimestamp.getTime())/1000;
            result += delta;
        }
        return result;
    }

    /**
     * Matches the exact status name. "history", an unknown name or null all return null.
     */
    public List<TrackingPoint> getTrackingArrayForBookingStatus(String status) {
        if (status==null) return null;
        if (status.equals("Confirmed")) {
            return trackingDetails.Confirmed;
        } else if (status.equals("DOW")) {
            return trackingDetails.DOW;
        } else if (status.equals("DAP")) {
            return trackingDetails.DAP;
        } else if (status.equals("POB")) {
            return trackingDetails.POB;
        } else if (status.equals("Done")) {
            return trackingDetails.Done;
        } else if (status.equals("Cancelled")) {
            return trackingDetails.Cancelled;
        }
        return null;
    }

    /**
     * Returns the first point for the status, or null when the status is unknown or its list is
     * empty.
     */
    public TrackingPoint getTrackingPointForStatus(String status) {
        List<TrackingPoint> statusArray = getTrackingArrayForBookingStatus(status);
        if (statusArray!=null) {
            if (statusArray.size()>0) return statusArray.get(0);
        }
        return null;
    }

    /**
     * These wrong-way fields hold runtime state only; being transient, they are left out of
     * serialization.
     */
    transient public boolean wrongWay = false;
    transient public List<Double> wrongWayHistoryPoints;
    transient public Date lastWrongWayNotification = null;
}
