/*
 * Holds one booking as received from the server and answers the driver app's questions about it.
 * fromServerJson builds an instance in stages: it first rewrites string-encoded JSON inside the
 * Booking section, then lets Gson fill the exposed fields, then parses checkpoint details,
 * waypoints and charges separately. The status helpers all test Booking.status against fixed lists
 * of status codes, and compareRawStatus ranks those codes by a fixed priority list. Pricing,
 * payment text and driver checks combine these fields with values read, at call time, from the
 * AppSettings, AccountManager and PaymentManager singletons.
 */
package driver.insoftdev.androiddriver.model.booking;

import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.payment.PaymentManager;
import driver.insoftdev.androiddriver.model.ChargeRuleSet;
import driver.insoftdev.androiddriver.model.CompanyDocument;
import driver.insoftdev.androiddriver.model.PassengerDetails;
import driver.insoftdev.androiddriver.model.Voucher;
import driver.insoftdev.androiddriver.model.notenums.CSPaymentMethod;
import driver.insoftdev.androiddriver.model.notenums.CSPaymentStatus;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.NonNullDoubleTypeAdapter;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.NonNullIntegerTypeAdapter;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.NonNullLongTypeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends Job and overrides jobID, isOngoing, isPlanned and nextStatus, so shared job code can
 * handle bookings through the Job type.
 */
public class Booking_Obj extends Job {



    /**
     * Starts as an empty Booking, so status and id reads can dereference it before any server data
     * arrives; Gson replaces it when the JSON carries a Booking section.
     */
    @Expose
    public Booking Booking = new Booking();
    @Expose
    public Payment Payment = new Payment();
    @Expose
    public Client Client;
    @Expose
    public List<BookingNotes> BookingNotes;
    @Expose
    public ArrayList<CompanyDocument> Document = new ArrayList<>();
    @Expose
    public ChargeRuleSet ChargeRuleSet;
    @Expose
    public RouteInfo RouteInfo = new RouteInfo();
    @Expose
    public BookingCharge BookingCharge = new BookingCharge();
    /**
     * fromServerJson parses this from the journey_waypoints string and falls back to an empty
     * list, so it stays non-null after parsing.
     */
    @Expose
    public List<RouteCheckpoint> JourneyWaypoints = new ArrayList<>();
    @Expose
    public ShareDetails ShareDetails;
    @Expose
    public Voucher Voucher;
    /**
     * Set in fromServerJson from the optional_details string rather than from a key of this name;
     * getRouteCheckpointDetails tolerates it being null.
     */
    @Expose
    public ArrayList<RouteCheckpointDetails> RouteCheckpointDetails; //optional details
    @Expose
    public BookingCom BookingCom;

    public Boolean shouldUpdateStatus = false;
    public Boolean shouldUpdateJourney = false;
    public Boolean shouldUpdateDropoffAddress = false;
    public Boolean shouldUpdatePickupAddress = false;
    public Boolean shouldUpdateDropoffLocation = false;
    public Boolean shouldUpdatePickupLocation = false;
    public Boolean shouldUpdateWaypoints = false;
    public Boolean shouldUpdatePayment = false;
    public Boolean shouldUpdateExtraWaitingTime = false;
    public Boolean shouldUpdateBookingCharge = false;
    public Boolean shouldUpdatePassengerDetails = false;
    public Boolean flaggedForUpload = false;




    public Booking_Obj()
    {

    }

    //Return the display name if available, otherwise the booking passenger name
    public String getDisplayName()
    {
        // An empty display_name counts as missing and falls through to passenger_name; a null
        // result becomes an empty string, so callers never receive null.
        String name;
        if (Booking.display_name != null &&  !Booking.display_name.equals(""))
            name = Booking.display_name;
        else
            name = Booking.passenger_name;


        if (name == null)
            name = "";
        return name;
    }

    public PassengerDetails getDisplayedPassengerDetails()
    {
        // Builds a fresh PassengerDetails from this booking on each call.
        return new PassengerDetails(this);
    }


    /**********************************************************************************************/

    public RouteCheckpointDetails getRouteCheckpointDetails(int i)
    {
        // Returns null when the list is null or empty, or when i is at or past its end.
        if (RouteCheckpointDetails != null && RouteCheckpointDetails.size() > 0 && i < RouteCheckpointDetails.size())
        {
            RouteCheckpointDetails checkpointDetails = RouteCheckpointDetails.get(i);
            // && binds tighter than ||, so data is hidden for Done or Cancelled bookings when
            // CSGDPRHideHistory is on, and for planned or ongoing ones when CSGDPRHideAllocated is
            // on.
            boolean hidePersonalData = (AppSettings.getInstance().CSGDPRHideHistory && isHistory() || (AppSettings.getInstance().CSGDPRHideAllocated && (isPlanned() || isOngoing())));
            if (hidePersonalData)
            {
                // The fields are cleared on the element stored in the list, not on a copy, so
                // later reads of the same index also see them empty.
                checkpointDetails.phone_number = null;
                checkpointDetails.recipient_name = null;
            }
            return checkpointDetails;
        }
        return null;
    }

    /**********************************************************************************************/

    public Integer compareStatus(Booking_Obj other)
    {
        // A null other compares as equal; otherwise the order comes from compareRawStatus.
        if (other == null)
            return 0;
        else return compareRawStatus(other.Booking.status);
    }
    /**********************************************************************************************/

    public boolean statusIn(List<String> statuses)
    {
        // A null or empty list matches nothing, and matching is exact and case-sensitive.
        if (statuses == null || statuses.size() == 0)
            return false;

        for (String status : statuses)
        {
            if (status.equals(Booking.status))
                return true;
        }
        return false;

    }

    /**********************************************************************************************/

    public Integer compareRawStatus(String rawStatus)
    {

        // A status's position in this list is its rank; statuses not listed, such as PreAllocated,
        // get index -1 and so rank below Allocated.
        ArrayList<String> statusPriority = new ArrayList<>();
        statusPriority.add("Allocated");
        statusPriority.add("Confirmed");
        statusPriority.add("DOW");
        statusPriority.add("DAP");
        statusPriority.add("POB");
        statusPriority.add("Done");
        statusPriority.add("Cancelled");
        statusPriority.add("Unallocated");

        int s1index = statusPriority.indexOf(Booking.status);
        int s2index = statusPriority.indexOf(rawStatus);

        // Positive when this booking is further along: DAP (3) against Confirmed (1) gives 2, and
        // Allocated (0) against an unlisted status (-1) gives 1.
        return statusPriority.indexOf(Booking.status) - statusPriority.indexOf(rawStatus);

    }

    public boolean hasNoDropoff()
    {
        // No dropoff means both coordinates are null or exactly 0.0; one non-zero coordinate is
        // enough to count as having a dropoff.
        return ((Booking.dropoff_lng == null || Booking.dropoff_lng == 0.0) && (Booking.dropoff_lat == null || Booking.dropoff_lat == 0.0));

    }

    public boolean isASAP()
    {
        // Only a non-null service that reports asapAvailable can make a booking ASAP; otherwise
        // the result is false.
        TravelService travelService = AccountManager.getInstance().getTravelService(Booking.id_service);
        if (travelService != null && travelService.asapAvailable())

        {
            Date dateObj = pickupDate();
            Date now = new Date();
            int asapTreshold = travelService.asap_threshold;

            // The window is the service threshold plus two minutes, in milliseconds: with a
            // threshold of 10, any pickup earlier than now + 12 minutes counts as ASAP, including
            // pickups already in the past.
            Date asapDate = new Date(now.getTime() + ((asapTreshold + 2) * 60 * 1000));

            if (dateObj != null && dateObj.compareTo(asapDate) < 0) {
                return true;
            }
        }
        return false;

    }

    public Date pickupDate()
    {
        // A null pickup_time gives null without attempting to parse.
        if (Booking.pickup_time != null) {
            return Utilities.getDateFromString(Booking.pickup_time);
        }

        return null;
    }

    public Location pickupCoordinate()
    {
        Location loc = new Location("");
        // A null pickup_lat or pickup_lng fails on unboxing and the exception is swallowed, so the
        // Location keeps any coordinate set before the failure and its defaults for the rest.
        try {
            loc.setLatitude(Booking.pickup_lat);
            loc.setLongitude(Booking.pickup_lng);
        }
        catch (Exception e)
        {

        }
        return loc;
    }


    public boolean shouldComputePrice()
    {
        boolean shouldCompute = false;
        // A booking with a non-zero commission keeps its price and is never recomputed.
        if (BookingCharge.commission != 0)
            return false;

        else {
                // A booking without a dropoff always needs a computed price; one with a dropoff
                // needs an unpaid payment, the CSRecalculateBookingPrice setting and a Distance or
                // Duration price type.
                boolean priceIsNull = hasNoDropoff();
                shouldCompute = priceIsNull;
                if (!priceIsNull && !Payment.payment_status.equals(CSPaymentStatus.Paid) && AppSettings.getInstance().CSRecalculateBookingPrice && Booking.price_type != null && (Booking.price_type.equals(PriceType.Distance) || Booking.price_type.equals(PriceType.Duration))) {
                    shouldCompute = true;
                }
        }
        return shouldCompute;
    }

    public boolean canStartWaitingTime()
    {
        // A non-zero commission rules waiting time out; otherwise it needs the setting, no
        // id_shuttle, and a status at or past DAP that is also ongoing, which leaves DAP and POB.
        if (BookingCharge.commission != 0)
            return false;

        else return (AppSettings.getInstance().CSEnableWaitingTime && compareRawStatus("DAP") >= 0 && isOngoing() && Booking.id_shuttle == null);
    }

    @Override
    public boolean isOngoing()
    {
        // Ongoing covers the three in-progress statuses; a null status is not found in the list
        // and gives false.
        ArrayList<String> statuses = new ArrayList<>();
        statuses.add("DOW");
        statuses.add("DAP");
        statuses.add("POB");

        if (statuses.contains(Booking.status))
            return true;
        return false;
    }


    @Override
    public boolean isPlanned()
    {
        // PreAllocated counts as planned here, although compareRawStatus does not rank it.
        ArrayList<String> statuses = new ArrayList<>();
        statuses.add("Allocated");
        statuses.add("Confirmed");
        statuses.add("PreAllocated");

        if (statuses.contains(Booking.status))
            return true;
        return false;
    }






    @Override
    public String nextStatus()
    {
        // Steps one status forward along Allocated, Confirmed, DOW, DAP, POB, Done; Done,
        // Cancelled, Unallocated and any other code give null. Expects a non-null status.
        String nextStatus = null;

        if (Booking.status.equals("Allocated"))
            nextStatus = "Confirmed";

        else if (Booking.status.equals("Confirmed"))
            nextStatus = "DOW";

        else if (Booking.status.equals("DOW"))
            nextStatus = "DAP";

        else if (Booking.status.equals("DAP"))
            nextStatus = "POB";

        else if (Booking.status.equals("POB"))
            nextStatus = "Done";

        return nextStatus;

    }

    public String nextOngoingStatus()
    {
        // Same chain restricted to the in-progress statuses, so Allocated and Confirmed also give
        // null here.
        String nextStatus = null;

        if (Booking.status.equals("DOW"))
            nextStatus = "DAP";

        else if (Booking.status.equals("DAP"))
            nextStatus = "POB";

        else if (Booking.status.equals("POB"))
            nextStatus = "Done";

        return nextStatus;

    }
    @Override
    public Integer jobID()
    {
        // The booking id is what Job.isSameJobAs compares for bookings.
        return Booking.id_booking;
    }




    public boolean isDapOrHigher()
    {
        // Done counts as past DAP here while Cancelled does not, even though compareRawStatus
        // ranks Cancelled above DAP.
        ArrayList<String> statuses = new ArrayList<>();
        statuses.add("DAP");
        statuses.add("POB");
        statuses.add("Done");

        if (statuses.contains(Booking.status))
            return true;
        return false;

    }

    public boolean isHistory()
    {
        ArrayList<String> statuses = new ArrayList<>();

        // Done and Cancelled mark history; getRouteCheckpointDetails uses this for the history
        // hiding rule.
        statuses.add("Done");
        statuses.add("Cancelled");

        if (statuses.contains(Booking.status))
            return true;

        return false;


    }

    public String getNotesString()
    {
        String notes = null;

        // Collects driver_notes, then observations, then each note with visible_driver == 1 and
        // non-empty text, prefixed by its creation date in the default locale, e.g. (Mar 04);
        // empty strings are skipped.
        List<String> notesList = new ArrayList<>();
        if (Booking.driver_notes != null && !Booking.driver_notes.equals(""))
            notesList.add(Booking.driver_notes);

        if (Booking.observations != null && !Booking.observations.equals(""))
            notesList.add(Booking.observations);

        if (BookingNotes != null)
        {
            for (BookingNotes bookingNote : BookingNotes)
            {
                if (bookingNote.visible_driver != null && bookingNote.visible_driver == 1 && bookingNote.value != null && !bookingNote.value.equals(""))
                {
                    notesList.add(String.format("(%s) : %s", new SimpleDateFormat("MMM dd").format(Utilities.getDateFromString(bookingNote.created_at)), bookingNote.value));
                }
            }
        }

        // Lines are joined with newlines; when there is nothing to show the result is null, not an
        // empty string.
        if (notesList.size() > 0)
        {
            return TextUtils.join("\n", notesList);
        }
        else
            return null;


    }

    public static Booking_Obj fromServerJson(JSONObject json)
    {
        Booking_Obj bookingObj = null;

        // Any failure yields null, including a missing Booking object; the passed JSONObject is
        // edited in place, since WebBooker is removed and allocated_drivers is rewritten.
        try {

            Gson gson = CustomGson.get();
            json.remove("WebBooker");
            JSONObject bookingJson = json.getJSONObject("Booking");
            // allocated_drivers arrives as a string holding a JSON array, so it is parsed into a
            // real array Gson can map; an unparsable value becomes JSON null rather than failing
            // the whole booking.
            if (!bookingJson.isNull("allocated_drivers"))
            {
                try {
                    JSONArray allocatedDriversJSONArr = new JSONArray(bookingJson.getString("allocated_drivers"));
                    bookingJson.put("allocated_drivers", allocatedDriversJSONArr);
                }
                catch (Exception e)
                {
                    bookingJson.put("allocated_drivers", JSONObject.NULL);
                }
                json.put("Booking", bookingJson);

            }

            bookingObj = gson.fromJson(json.toString(), Booking_Obj.class);

            // A missing journey_distance defaults to 0.0, so later reads can unbox it without a
            // null check.
            if (bookingObj.Booking.journey_distance == null)
                bookingObj.Booking.journey_distance = 0.0;


            // optional_details and journey_waypoints also arrive as JSON text inside strings, so
            // each is parsed separately, with a plain Gson, into a typed list.
            if (!bookingJson.isNull("optional_details"))
                bookingObj.RouteCheckpointDetails = new Gson().fromJson(bookingJson.optString("optional_details"), new TypeToken<List<RouteCheckpointDetails>>() {}.getType());

            if (!bookingJson.isNull("journey_waypoints"))
                bookingObj.JourneyWaypoints = new Gson().fromJson(bookingJson.optString("journey_waypoints"), new TypeToken<List<RouteCheckpoint>>() {}.getType());
            // Keeps waypoints non-null when the key is absent or the string parses to null.
            if (bookingObj.JourneyWaypoints == null)
                bookingObj.JourneyWaypoints = new ArrayList<>();

            // BookingCharge is parsed a second time with adapters registered for Double, Long and
            // Integer, replacing the object from the first pass, but only when the key is present.
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Double.class, new NonNullDoubleTypeAdapter());
            builder.registerTypeAdapter(Long.class, new NonNullLongTypeAdapter());
            builder.registerTypeAdapter(Integer.class, new NonNullIntegerTypeAdapter());
            Gson gsonWithAdapters = builder.create();
            if (json.has("BookingCharge"))
                bookingObj.BookingCharge = gsonWithAdapters.fromJson(json.getJSONObject("BookingCharge").toString(), BookingCharge.class);


        }
        catch (Exception e) {

            // Any exception from JSON access or from Gson turns the whole result into null.
            bookingObj = null;

        }

        return bookingObj;
    }

    public static String properStatus(String status)
    {
        // Normalizes a status to the spelling in the list, ignoring case: dow gives DOW, while
        // null or an unlisted value such as PreAllocated gives null.
        String result = null;

        if (status == null)
            return result;

        ArrayList<String> acceptedStatuses = new ArrayList<>();
        acceptedStatuses.add("Allocated");
        acceptedStatuses.add("Confirmed");
        acceptedStatuses.add("DOW");
        acceptedStatuses.add("DAP");
        acceptedStatuses.add("POB");
        acceptedStatuses.add("Done");
        acceptedStatuses.add("Cancelled");
        acceptedStatuses.add("Unallocated");

        for (String properStatus : acceptedStatuses)
        {
            if (properStatus.toLowerCase().equals(status.toLowerCase()))
            {
                result = properStatus;
                break;
            }
        }

        return result;

    }



    public Booking_Obj copy()
    {
        Booking_Obj copy = null;
        // Copies through a JSON round trip, so the copy holds only what this serializer writes and
        // reads back; anything it skips takes the constructor defaults.
        Gson gson = CustomGson.get();
        try {
            String jsonStr = gson.toJson(this);
            copy = gson.fromJson(jsonStr, Booking_Obj.class);
        }
        catch (Exception e)
        {
            // If the round trip fails, the same instance is returned, so the caller then works on
            // the original.
            copy = this;
        }


        return copy;
    }

    /** STATUS STRING **/

    public String localizedStatus()
    {
        // Unrecognized codes are shown as the raw status; a non-null status is expected.
        String statusStr = Booking.status;
        if (Booking.status.equals("Allocated"))
            statusStr = Localization.capitalizeEachWord(R.string.allocated);

        else if (Booking.status.equals("Confirmed"))
            statusStr = Localization.capitalizeEachWord(R.string.confirmed);

        else if (Booking.status.equals("DOW"))
            statusStr = Localization.capitalizeEachWord(R.string.driver_on_the_way);

        else if (Booking.status.equals("DAP"))
            statusStr = Localization.capitalizeEachWord(R.string.driver_at_pickup);

        else if (Booking.status.equals("POB"))
            statusStr = Localization.capitalizeEachWord(R.string.passenger_on_board);

        else if (Booking.status.equals("Done"))
            statusStr = Localization.capitalizeEachWord(R.string.done);

        else if (Booking.status.equals("Cancelled"))
            statusStr = Localization.capitalizeEachWord(R.string.cancelled);

        else if (Booking.status.equals("Unallocated"))
            statusStr = Localization.capitalizeEachWord(R.string.unallocated);

        return statusStr;
    }

    public String shortLocalizedStatus()
    {
        // Same mapping as localizedStatus, except that DOW, DAP and POB use their short strings.
        String statusStr = Booking.status;
        if (Booking.status.equals("Allocated"))
            statusStr = Localization.capitalizeEachWord(R.string.allocated);

        else if (Booking.status.equals("Confirmed"))
            statusStr = Localization.capitalizeEachWord(R.string.confirmed);

        else if (Booking.status.equals("DOW"))
            statusStr = Localization.capitalizeEachWord(R.string.DOW);

        else if (Booking.status.equals("DAP"))
            statusStr = Localization.capitalizeEachWord(R.string.DAP);

        else if (Booking.status.equals("POB"))
            statusStr = Localization.capitalizeEachWord(R.string.POB);

        else if (Booking.status.equals("Done"))
            statusStr = Localization.capitalizeEachWord(R.string.done);

        else if (Booking.status.equals("Cancelled"))
            statusStr = Localization.capitalizeEachWord(R.string.cancelled);

        else if (Booking.status.equals("Unallocated"))
            statusStr = Localization.capitalizeEachWord(R.string.unallocated);

        return statusStr;

    }


    public String getPaymentString()
    {
        // Reads the CSDisplayCreditPrice setting at call time.
        return getPaymentString(AppSettings.getInstance().CSDisplayCreditPrice);
    }

    public String getPaymentString(boolean displayCreditPrice)
    {
        String paymentString = null;

        // Both prices are unboxed here, so total_journey and cash must be set.
        double creditPrice = BookingCharge.total_journey;
        double cashPrice = BookingCharge.cash;
        // Branch order matters: an Unallocated bid shows only the payment method name, a shared
        // ride shows only its total_journey, and everything else falls to the general case.
        if (Booking.bid != null && Booking.bid == 1 && Booking.status.equals("Unallocated"))
            paymentString = PaymentManager.getInstance().getFriendlyPaymentNameFor(Booking.payment_method);
        else if (ShareDetails != null)
            paymentString = Utilities.formatPrice(BookingCharge.total_journey);

        else
        {
            // Cash bookings, or any booking when displayCreditPrice is true, show one price
            // followed by method name and payment status; the price is total_journey when
            // displaying the credit price and cash otherwise.
            if (Booking.payment_method.equals(CSPaymentMethod.Cash) || displayCreditPrice)
            {
                // A zero total with no dropoff shows the localized dropoff word after @ instead of
                // a zero price.
                if (creditPrice == 0 && hasNoDropoff())
                    paymentString = String.format("@%s", Localization.capitalizedSentence(R.string.dropoff));
                else
                    paymentString = Utilities.formatPrice(displayCreditPrice ? BookingCharge.total_journey : BookingCharge.cash);
                paymentString += "  " + PaymentManager.getInstance().getFriendlyPaymentNameFor(Booking.payment_method);

                paymentString += "  " + Payment.payment_status;
            }
            else
            {
                // Other methods lead with the cash amount only when cash > 0, followed by the
                // upper-cased localized part label, then the main method name and status.
                String cashPortion = cashPrice > 0 ? Utilities.formatPrice(BookingCharge.cash) + "  " + PaymentManager.getInstance().getFriendlyPaymentNameFor(CSPaymentMethod.Cash) + "   |   " + Localization.getString(R.string.part).toUpperCase() + " : " : "";
                paymentString = cashPortion + PaymentManager.getInstance().getFriendlyPaymentNameFor(Booking.payment_method);
                paymentString += "  ";
                paymentString += Payment.payment_status;
            }
            // A positive parking amount is appended after a comma with the localized parking
            // label; this applies only in the general branch.
            if (BookingCharge.parking != null && BookingCharge.parking > 0)
                paymentString = String.format("%s, %s %s", paymentString, BookingCharge.parking, Localization.capitalizedSentence(R.string.parking));

        }
        return paymentString;
    }

    public boolean isSecondaryDriver()
    {

        // A driver-to-car id matching a logged-in car makes this driver primary, which rules out
        // secondary.
        boolean isPrimaryDriver = AccountManager.getInstance().getLoginCarDetails(Booking.id_driver_to_car) != null;
        if (isPrimaryDriver)
            return false;
        else
        {
            boolean resultSecondary = false;
            if (Booking.allocated_drivers != null)
            {
                for (AlternativeDriver alternativeDriver : Booking.allocated_drivers)
                {
                    // Otherwise secondary means driver_2's id appears among allocated_drivers; a
                    // null list gives false.
                    if (alternativeDriver.id_driver.equals(AccountManager.getInstance().driver_2.id_driver))
                    {
                        resultSecondary = true;
                        break;
                    }
                }
            }

            return resultSecondary;
        }
    }

    /*************************************************************************************************/


    public String getBookingExtraField(String fieldName)
    {
        if (fieldName == null)
            return null;

        String result = null;

        // serializeNulls writes null fields as keys, so a field that exists but is null still
        // appears in the JSON.
        Gson gson = new GsonBuilder().serializeNulls().create();
        try {

            // Turns Booking into a JSONObject so a field can be read by its JSON name; any failure
            // gives null.
            JSONObject bookingJsonObj = new JSONObject(gson.toJson(Booking));

            result = CustomGson.getString(bookingJsonObj, fieldName);


        }
        catch (Exception e)
        {
            result = null;


        }

        return result;

    }


}
