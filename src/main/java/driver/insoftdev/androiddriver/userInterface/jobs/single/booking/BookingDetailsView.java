/*
 * Renders one booking as a vertical stack of icon-and-text rows inside a RelativeLayout. update
 * clears the old rows and any running waiting timer, then builds a JobViewEntry for each section
 * it shows (status, flight, time, waiting, route, journey, passenger, luggage, car, custom fields,
 * extra minutes, payment, documents and notes) and passes each one to addEntry. addEntry turns an
 * entry into views and anchors it below the previous row's text through lastEntryTextView, so rows
 * appear in the order update adds them. The data comes from the booking plus lookups in
 * LocalJobManager, AccountManager and AppSettings. The owner sets callPassengerCallback to handle
 * taps on the passenger phone row, and the status row can carry a live waiting counter driven by a
 * self-restarting CountDownTimer.
 */
package driver.insoftdev.androiddriver.userInterface.jobs.single.booking;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.interfaces.MapCallback;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.managers.jobManagers.LocalJobManager;
import driver.insoftdev.androiddriver.model.BookingExtraField;
import driver.insoftdev.androiddriver.model.LoginCarDetails;
import driver.insoftdev.androiddriver.model.PassengerDetails;
import driver.insoftdev.androiddriver.model.booking.BookingDriverTrackingHistory;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.CarType;
import driver.insoftdev.androiddriver.model.booking.RouteCheckpoint;
import driver.insoftdev.androiddriver.model.booking.RouteCheckpointDetails;
import driver.insoftdev.androiddriver.model.booking.TravelService;
import driver.insoftdev.androiddriver.model.notenums.CSFlightType;
import driver.insoftdev.androiddriver.model.notenums.CSTransportType;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleProgressDialog;
import driver.insoftdev.androiddriver.userInterface.jobs.single.JobViewEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BookingDetailsView extends RelativeLayout {
    /**
     * Text view of the most recently added row; the next row's icon, phone icon and text are
     * positioned BELOW it, and while it is null a row aligns to the parent top instead.
     */
    private View lastEntryTextView = null;
    /**
     * Repeating timer that refreshes the live waiting counter; update cancels it before rebuilding
     * so a discarded counter view stops being updated.
     */
    private CountDownTimer waitingTimer = null;
    /**
     * Set by the owner; run when the phone icon or the text of an entry with phoneCallIcon is
     * tapped. While it is null those taps do nothing.
     */
    public SQResult callPassengerCallback;

    public BookingDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BookingDetailsView(Context context) {
        // Delegates to the three-argument constructor with no attributes and default style 0.
        this(context, null, 0);
        init();

    }

    public BookingDetailsView(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor with default style 0.
        this(context, attrs, 0);
        init();
    }

    private void init() {

    }

    /**
     * Rebuilds every row from the given booking; a null booking leaves the view empty. Entries
     * whose text ends up null or empty are dropped silently by addEntry, so each section may
     * disappear without a separate check.
     */
    public void update(Booking_Obj booking) {
        if(waitingTimer != null) {
            waitingTimer.cancel();
            waitingTimer = null;
        }
        this.removeAllViews();

        if(booking == null) {
            return;
        }

        // The tracking history may be null; every later use checks for that. The same history is
        // attached to the status row below to drive the waiting counter.
        BookingDriverTrackingHistory trackingHistory = LocalJobManager.getInstance().getBookingTrackingHistory(booking, false);
        TravelService travelService = AccountManager.getInstance().getTravelService(booking.Booking.id_service);

        // The wrong-way warning is added first, so it becomes the top row whenever the tracking
        // history flags it.
        if(trackingHistory != null && trackingHistory.wrongWay) {
            JobViewEntry wrongWayEntry = new JobViewEntry();
            wrongWayEntry.faIcon = R.string.fa_times_circle_solid;
            wrongWayEntry.iconDescription = Localization.capitalizedSentence(R.string.warning);
            wrongWayEntry.entryText = Localization.getString(R.string.wrong_way_check_your_direction).toUpperCase();;
            wrongWayEntry.isBold = true;
            wrongWayEntry.textColor = ColorManager.failColor;
            wrongWayEntry.iconColor = ColorManager.failColor;

            this.addEntry(wrongWayEntry);
        }


//      region Entry: Current status

        // Determine current task type

            JobViewEntry bookingEntry = new JobViewEntry();


        // Status strings are compared exactly and case-sensitively. DOW, DAP and POB share one
        // icon, and any status not listed here falls back to the clipboard icon.
        if(booking.Booking.status.equals("Allocated")) {
            bookingEntry.faIcon = R.string.fa_exclamation_solid;
        } else
        if(booking.Booking.status.equals("Confirmed")) {
                bookingEntry.faIcon = R.string.fa_forward_solid;
        } else
        if(booking.Booking.status.equals("DOW") ||
                booking.Booking.status.equals("DAP") ||
                booking.Booking.status.equals("POB")) {
            bookingEntry.faIcon = R.string.fa_angle_double_down_solid;
        } else
        if(booking.Booking.status.equals("Done")) {
            bookingEntry.faIcon = R.string.fa_check_solid;
        } else
        if(booking.Booking.status.equals("Cancelled")) {
            bookingEntry.faIcon = R.string.fa_times_solid;
        } else {
            bookingEntry.faIcon = R.string.fa_clipboard_solid;
        }

        bookingEntry.iconDescription = Localization.capitalizedSentence(R.string.current_status_and_ref_id);

        // For status Confirmed and booking id 42 this gives a first line like "<Current status>:
        // Confirmed | <id>: 42", followed by a service line when the travel service is known.
        String entryText = Localization.capitalizedSentence(R.string.current_status) + ": " + booking.Booking.status + " | " +
                Localization.getString(R.string.id) + ": " + booking.Booking.id_booking;

        if(travelService != null) {
            String serviceDetails = String.format("%s: %s", Localization.capitalizedSentence(R.string.service), travelService.name);
            entryText += "\n" + serviceDetails;
        }

        // Passing the tracking history here is what lets addEntry create the blinking waiting
        // counter, but only when the history has a waitingTimeTimestamp.
        bookingEntry.waitingDetails = LocalJobManager.getInstance().getBookingTrackingHistory(booking, false);
        bookingEntry.entryText = entryText;
        bookingEntry.isBold = true;
        addEntry(bookingEntry);

        // Secondary driver?
        if (booking.isSecondaryDriver()) {
            JobViewEntry secondaryDriverEntry = new JobViewEntry();
            secondaryDriverEntry.faIcon = R.string.fa_user_friends_solid;
            secondaryDriverEntry.iconDescription = Localization.capitalizedSentence(R.string.you_are_secondary_driver);
            secondaryDriverEntry.entryText = Localization.capitalizedSentence(R.string.you_are_secondary_driver);
            secondaryDriverEntry.isBold = true;
            addEntry(secondaryDriverEntry);
        }

//      endregion

//      region Entry: Flight info (if present)

        if(booking.Booking.landing_flight_number != null && !booking.Booking.landing_flight_number.equals("")) {
            JobViewEntry flightInfoEntry = new JobViewEntry();
            flightInfoEntry.iconDescription = Localization.capitalizedSentence(R.string.flight_information);
            String flightDetails = Localization.capitalizeEachWord(R.string.airline_name) + " : " + booking.Booking.airline_name;
            flightDetails += "\n" + Localization.capitalizeEachWord(R.string.flight_number)+ " : " + booking.Booking.landing_flight_number;

            if(booking.Booking.flight_type != null && booking.Booking.flight_type.equals(CSFlightType.Arrival)) {
                flightInfoEntry.faIcon = R.string.fa_plane_arrival_solid;

                flightDetails += "\n" + Localization.capitalizeEachWord(R.string.landing_time) + " : " + Utilities.getNiceStringFromDateString(booking.Booking.landing_flight_time);
                flightDetails += "\n" + Localization.capitalizeEachWord(R.string.departure_city) + " : " + booking.Booking.departure_city;
            } else {
                flightInfoEntry.faIcon = R.string.fa_plane_departure_solid;
            }
            // Icon size for this row only; other rows keep JobViewEntry's default size.
            flightInfoEntry.faIconSize = 20;
            flightInfoEntry.entryText = flightDetails;

            this.addEntry(flightInfoEntry);
        }

//      endregion


//      region Entry: Time info
        JobViewEntry timeEntry = new JobViewEntry();

        timeEntry.faIcon = R.string.fa_clock_solid;
        timeEntry.iconDescription = Localization.capitalizedSentence(R.string.pickup_time);


        // pickupDate is dereferenced without a null check, so booking.pickupDate() must return a
        // date here.
        Date pickupDate = booking.pickupDate();
        Date now = new Date();

        Date timeDiffStartDate = new Date();
        Date timeDiffEndDate = pickupDate;
        // The difference is pickup minus now in milliseconds, divided down to seconds. For
        // example, a pickup 90 s ahead gives 90000 ms and then 90, which feeds the "in X" text. A
        // pickup in the past gives a negative value.
        long diffInSecs = (int) (timeDiffEndDate.getTime() - timeDiffStartDate.getTime()) / 1000L;
        String timeDiffStr = Utilities.getCalendaristicDurationFromSeconds(diffInSecs);

        String timeText;
        // ASAP bookings whose pickup time has not yet passed show the pickup hour and the
        // countdown in red bold. Every other case, including an ASAP booking that is already past
        // its pickup time, takes the else branch.
        if(booking.isASAP() && now.compareTo(pickupDate) <= 0) {
            timeText = Localization.getString(R.string.ASAP) + " @ " + Utilities.getHourStringFromDate(pickupDate) + " " + String.format(Localization.getString(R.string.in_X_time), timeDiffStr);

            timeEntry.textColor = Color.RED;
            timeEntry.isBold = true;
        } else {
            timeText = "";
            // Is the driver late?
            if (now.compareTo(pickupDate) > 0 && booking.isPlanned()) {
                timeText = Localization.capitalizedSentence(R.string.you_are_late) + "\n";

                timeEntry.textColor = Color.RED;
                timeEntry.isBold = true;
            }
            timeText += Utilities.getNiceStringFromDateString(booking.Booking.pickup_time);
        }

        // Passenger ready?
        if(booking.Booking.passenger_ready != null && !booking.Booking.passenger_ready.equals("")) {
            Date passengerReadyDate = Utilities.getDateFromString(booking.Booking.passenger_ready);
            if(passengerReadyDate != null) {
                String passengerReadyDateStr = Utilities.getTimeStringFromDate(passengerReadyDate);
                if(passengerReadyDateStr != null) {
                    timeText += "\n(" + Localization.getString(R.string.ready) + " : " + passengerReadyDateStr + ")";
                }
            }
        }

        // For delivery services that have a dropoff time, the text built so far, including any
        // late or ready lines, is relabelled as the pickup time and the dropoff time is added
        // below it.
        if(travelService != null && travelService.transport_type.equals(CSTransportType.Delivery) && booking.Booking.dropoff_time != null) {
            String pickupTime = timeText;
            String dropoffTime = Utilities.getNiceStringFromDateString(booking.Booking.dropoff_time);

            timeText = Localization.capitalizeEachWord(R.string.pickup_time) + " : " + pickupTime + "\n" +
                                Localization.capitalizeEachWord(R.string.dropoff_time) + " : " + dropoffTime;
        }

        timeEntry.entryText = timeText;
        this.addEntry(timeEntry);
//      endregion

//      region Entry: Waiting time
        if(trackingHistory != null && trackingHistory.getTotalWaitingTime() > 0 || (booking.Booking.waiting_time != null && booking.Booking.waiting_time != 0)) {
            JobViewEntry waitingTimeAdded = new JobViewEntry();

            waitingTimeAdded.faIcon = R.string.fa_pause_solid;
            waitingTimeAdded.iconDescription = Localization.capitalizedSentence(R.string.waiting_time);

            // Tracked seconds take priority. Otherwise booking.waiting_time is treated as minutes
            // and multiplied by 60, so 5 becomes 300 seconds before formatting.
            if(trackingHistory != null && trackingHistory.getTotalWaitingTime() > 0) {
                waitingTimeAdded.entryText = Utilities.getCalendaristicDurationFromSeconds(trackingHistory.getTotalWaitingTime());
            } else {
                waitingTimeAdded.entryText = Utilities.getCalendaristicDurationFromSeconds(booking.Booking.waiting_time * 60L);
            }

            this.addEntry(waitingTimeAdded);
        }
//      endregion

//      region Entry: Locations
        if(!booking.isHistory() || !AppSettings.getInstance().CSGDPRHideHistory) {
            JobViewEntry startLocationEntry = new JobViewEntry();

            startLocationEntry.faIcon = R.string.fa_map_marker_alt_solid;
            startLocationEntry.iconDescription = Localization.capitalizedSentence(R.string.pickup_address);
            startLocationEntry.entryText = booking.Booking.pickup_address;

            // Checkpoint details are indexed along the route: 0 is pickup, 1 to n are the n
            // waypoints and n+1 is dropoff. With two waypoints the dropoff uses index 3.
            RouteCheckpointDetails checkpointDetails = booking.getRouteCheckpointDetails(0);
            if(checkpointDetails != null && checkpointDetails.address_details != null) {
                startLocationEntry.entryText += "\n" + Localization.capitalizedSentence(R.string.details) + " : " + checkpointDetails.address_details;
            } else if(booking.Booking.pickup_details != null && !booking.Booking.pickup_details.equals("")) {
                startLocationEntry.entryText += "\n" + booking.Booking.pickup_details;
            }

            if(checkpointDetails != null) {
                // A non-null phone number makes addEntry linkify the row text (Linkify.ALL), so
                // numbers, emails and web addresses in it become tappable.
                startLocationEntry.phoneNumber = checkpointDetails.phone_number;

                if(checkpointDetails.recipient_name != null) {
                    startLocationEntry.entryText += "\n" + Localization.capitalizedSentence(R.string.name) + " : " + checkpointDetails.recipient_name;
                }
                if(checkpointDetails.phone_number != null) {
                    startLocationEntry.entryText += "\n" + Localization.capitalizedSentence(R.string.phone_number) + " : " + checkpointDetails.phone_number;
                }
                if(checkpointDetails.address_details != null) {
                    startLocationEntry.entryText += "\n" + Localization.capitalizedSentence(R.string.details) + " : " + checkpointDetails.address_details;
                }
                if(checkpointDetails.observations != null) {
                    startLocationEntry.entryText += "\n" + Localization.capitalizedSentence(R.string.observations) + " : " + checkpointDetails.observations;
                }
            }

            this.addEntry(startLocationEntry);


            if(booking.JourneyWaypoints.size() > 0) {
                for (RouteCheckpoint checkpoint : booking.JourneyWaypoints) {
                    JobViewEntry stopEntry = new JobViewEntry();
                    stopEntry.faIcon = R.string.fa_map_marker_alt_solid;
                    stopEntry.iconDescription = Localization.capitalizedSentence(R.string.stop_on_the_way);
                    stopEntry.entryText = checkpoint.address;


                    // The +1 skips index 0, which belongs to pickup, so the first waypoint reads
                    // index 1.
                    RouteCheckpointDetails stopDetails = booking.getRouteCheckpointDetails(booking.JourneyWaypoints.indexOf(checkpoint) + 1);
                    if (stopDetails != null) {
                        stopEntry.phoneNumber = stopDetails.phone_number;
                        if (stopDetails.recipient_name != null) {
                            stopEntry.entryText += "\n" + Localization.capitalizedSentence(R.string.name) + " : " + stopDetails.recipient_name;
                        }
                        if (stopDetails.phone_number != null) {
                            stopEntry.entryText += "\n" + Localization.capitalizedSentence(R.string.phone_number) + " : " + stopDetails.phone_number;
                        }
                        if (stopDetails.address_details != null) {
                            stopEntry.entryText += "\n" + Localization.capitalizedSentence(R.string.details) + " : " + stopDetails.address_details;
                        }
                        if (stopDetails.observations != null) {
                            stopEntry.entryText += "\n" + Localization.capitalizedSentence(R.string.observations) + " : " + stopDetails.observations;
                        }
                    } else {
                        // Without checkpoint details, the waypoint's own address_details is shown
                        // when it is present and not empty.
                        if(checkpoint.address_details != null && !checkpoint.address_details.equals("")) {
                            stopEntry.entryText += "\n" + checkpoint.address_details;
                        }
                    }


                    this.addEntry(stopEntry);
                }
            }


            JobViewEntry endLocationEntry = new JobViewEntry();

            endLocationEntry.faIcon = R.string.fa_flag_checkered_solid;
            endLocationEntry.iconDescription = Localization.capitalizedSentence(R.string.dropoff_address);
            endLocationEntry.entryText = booking.Booking.dropoff_address;

            // Dropoff details sit after pickup and all waypoints, at index JourneyWaypoints.size()
            // + 1.
            RouteCheckpointDetails endDetails = booking.getRouteCheckpointDetails(booking.JourneyWaypoints.size() + 1);
            if(endDetails != null) {
                endLocationEntry.phoneNumber = endDetails.phone_number;
                if (endDetails.recipient_name != null) {
                    endLocationEntry.entryText += "\n" + Localization.capitalizedSentence(R.string.name) + " : " + endDetails.recipient_name;
                }
                if (endDetails.phone_number != null) {
                    endLocationEntry.entryText += "\n" + Localization.capitalizedSentence(R.string.phone_number) + " : " + endDetails.phone_number;
                }
                if (endDetails.address_details != null) {
                    endLocationEntry.entryText += "\n" + Localization.capitalizedSentence(R.string.details) + " : " + endDetails.address_details;
                }
                if (endDetails.observations != null) {
                    endLocationEntry.entryText += "\n" + Localization.capitalizedSentence(R.string.observations) + " : " + endDetails.observations;
                }
            } else if(booking.Booking.dropoff_details != null && !booking.Booking.dropoff_details.equals("")) {
                    endLocationEntry.entryText += "\n" + booking.Booking.dropoff_details;
            }
            this.addEntry(endLocationEntry);
        }
//      endregion



        JobViewEntry journeyInfoEntry = new JobViewEntry();

        journeyInfoEntry.faIcon = R.string.fa_route_solid;
        journeyInfoEntry.iconDescription = Localization.capitalizedSentence(R.string.journey_distance_and_duration);

        String entriesString = "";
        // Distance is omitted when it is null or when CSHideBookingDistance is on. Duration is
        // added regardless of that setting.
        if(booking.Booking.journey_distance != null && !AppSettings.getInstance().CSHideBookingDistance) {
            entriesString += Utilities.getDistanceStringFromMeters(booking.Booking.journey_distance);
        }
        if(booking.Booking.duration != null) {
            // The " | " separator is added only when a distance is already present. With neither
            // value the text stays empty and addEntry drops the row.
            if(!entriesString.equals("")) {
                entriesString += " | ";
            }
            entriesString += Utilities.getCalendaristicDurationFromSeconds(booking.Booking.duration);
        }

        journeyInfoEntry.entryText = entriesString;
        this.addEntry(journeyInfoEntry);


//      region Entry: Passenger details
        PassengerDetails passengerDetails = booking.getDisplayedPassengerDetails();
        // getDisplayedPassengerDetails is dereferenced without a null check, and the passenger row
        // is shown only when a name is present.
        if(passengerDetails.getName() != null) {
            JobViewEntry passengerInfoEntry = new JobViewEntry();
            passengerInfoEntry.faIcon = R.string.fa_user_solid;
            passengerInfoEntry.iconDescription = Localization.capitalizedSentence(R.string.passenger);


            String passengerDetailsText = passengerDetails.getName();
            if (passengerDetails.getPhone() != null) {
                passengerDetailsText += "\n" + passengerDetails.getPhone();

                // The call affordance is turned on only for a real phone number. addEntry then
                // adds the phone icon and routes taps on it and on the text to
                // callPassengerCallback.
                passengerInfoEntry.phoneCallIcon = !passengerDetails.getPhoneIsFake();
            }

            // The ready time is appended only when it formats to a non-null time string.
            if(passengerDetails.getReady() != null) {
                String passengerReadyTimeStr = Utilities.getTimeStringFromDate(passengerDetails.getReady());
                if(passengerReadyTimeStr != null) {
                    passengerDetailsText += "\n" + Localization.capitalizedSentence(R.string.ready_at) + " : " + passengerReadyTimeStr;
                }
            }

            passengerInfoEntry.entryText = passengerDetailsText;
            this.addEntry(passengerInfoEntry);
        }
//      endregion

//      region Entry: Luggage
        if(travelService != null && travelService.transport_type.equals(CSTransportType.Delivery) && booking.Booking.weight != null) {
                JobViewEntry welightentry = new JobViewEntry();

                String parcelsDetails = String.format(Localization.capitalizedSentence(R.string.X_parcels), booking.Booking.passengers_number) + "\n" +
                        String.format("%.02f %s", booking.Booking.weight, AppSettings.getInstance().CSWeightUnitSystemSymbol);

                welightentry.faIcon = R.string.fa_weight_hanging_solid;
                welightentry.iconDescription = Localization.capitalizeEachWord(R.string.weight);
                welightentry.entryText = parcelsDetails;

                this.addEntry(welightentry);
        } else if((booking.Booking.hand_luggage != null && booking.Booking.hand_luggage != 0) ||
                (booking.Booking.checkin_luggage != null && booking.Booking.checkin_luggage != 0)) {
            JobViewEntry luggageEntry = new JobViewEntry();

            luggageEntry.faIcon = R.string.fa_suitcase_solid;
            luggageEntry.iconDescription = Localization.capitalizeEachWord(R.string.luggage);

            String luggageDetails = "";
            // For two small bags and none checked in, this gives text like "<Small>: 2  <Big>: 0",
            // with two spaces between the parts.
            luggageDetails += Localization.capitalizeEachWord(R.string.small) + ": " + booking.Booking.hand_luggage + "  ";
            luggageDetails += Localization.capitalizeEachWord(R.string.big) + ": " + booking.Booking.checkin_luggage;

            luggageEntry.entryText = luggageDetails;

            this.addEntry(luggageEntry);
        }

//      region Entry: Car details
        JobViewEntry carInfoEntry = new JobViewEntry();
        carInfoEntry.faIcon = R.string.fa_car_alt_solid;
        carInfoEntry.iconDescription = Localization.capitalizeEachWord(R.string.car);

        // Both lookups may return null; each is checked before use below.
        CarType carType = AccountManager.getInstance().getCarType(booking.Booking.id_car_type);
        LoginCarDetails carDetails = AccountManager.getInstance().getLoginCarDetails(booking.Booking.id_driver_to_car);

        String detailsText = "";


        if(carDetails != null) {
            // This dereferences carDetails.car without a check, so a LoginCarDetails found by the
            // lookup must carry a car.
            detailsText += carDetails.car.model + " - " + carDetails.car.reg_number;
        }

        // Separators are added only after non-empty text so the row never starts with a blank
        // line.
        if(!detailsText.equals("")) {
            detailsText += "\n";
        }
        // The account's car type takes priority. The share details' car_type is used only when
        // that lookup gives no type.
        if (carType != null && carType.type != null) {
            detailsText += Localization.capitalizeEachWord(R.string.type) + ": " + carType.type;
        }
        else if(booking.ShareDetails != null && booking.ShareDetails.car_type != null) {
            detailsText += Localization.capitalizeEachWord(R.string.type) + ": " + booking.ShareDetails.car_type;
        }

        // Passenger and seat counts are skipped for delivery services, which show parcels in the
        // weight row instead.
        if(!(travelService != null && travelService.transport_type.equals(CSTransportType.Delivery))) {
            if (!detailsText.equals("")) {
                detailsText += "\n";
            }

        // Add passengers
        detailsText += Localization.capitalizedSentence(R.string.passengers) + ": " + booking.Booking.passengers_number;


        // Add seats (if presence)
        if((booking.Booking.infant_seats_number != null && booking.Booking.infant_seats_number != 0) ||
            (booking.Booking.child_seats_number != null && booking.Booking.child_seats_number != 0) ||
                (booking.Booking.booster_seats_number != null && booking.Booking.booster_seats_number != 0)) {
            String seatsString = "";
            if (booking.Booking.child_seats_number != null && booking.Booking.child_seats_number != 0) {
                seatsString += Localization.capitalizeEachWord(R.string.child_seats) + ": " + booking.Booking.child_seats_number;
            }

            if (booking.Booking.infant_seats_number != null && booking.Booking.infant_seats_number != 0) {
                if (!seatsString.equals("")) {
                    seatsString += "\n";
                }
                seatsString += Localization.capitalizeEachWord(R.string.infant_seats) + ": " + booking.Booking.infant_seats_number;
            }
            if (booking.Booking.booster_seats_number != null && booking.Booking.booster_seats_number != 0) {
                if (!seatsString.equals("")) {
                    seatsString += " \n";
                }
                seatsString += Localization.capitalizeEachWord(R.string.booster_seats) + ": " + booking.Booking.booster_seats_number;
            }

            detailsText += "\n" + seatsString;
        }
        }

        carInfoEntry.entryText = detailsText;

        this.addEntry(carInfoEntry);

//      endregion

        //region Entry: Custom Fields
        if(travelService != null) {
            ArrayList<String> extraFieldsStrings = new ArrayList<>();

            for(String fieldID : travelService.booking_extra_fields) {
                BookingExtraField extraField = AppSettings.getInstance().getCustomBookingField(fieldID);
                String bookingExtraField = booking.getBookingExtraField(fieldID);
                // A field is listed only when its settings entry is enabled and the booking has a
                // value for it. The settings lookup result is dereferenced without a null check.
                if(extraField.enabled != 0 && bookingExtraField != null) {
                    extraFieldsStrings.add(extraField.label + " : " + bookingExtraField);
                }
            }

            if(extraFieldsStrings.size() > 0) {
                JobViewEntry extraFieldsEntry = new JobViewEntry();

                extraFieldsEntry.faIcon = R.string.fa_plus_solid;
                extraFieldsEntry.iconDescription = Localization.capitalizeEachWord(R.string.details);

                extraFieldsEntry.entryText = TextUtils.join("\n", extraFieldsStrings);
                this.addEntry(extraFieldsEntry);
            }
        }
        //endregion

        // region Entry: Extra minutes
        if(booking.Booking.extra_duration_delay != null && !booking.Booking.extra_duration_delay.equals(0)) {
            JobViewEntry extraMinutesEntry = new JobViewEntry();

            extraMinutesEntry.faIcon = R.string.fa_pause_solid;
            extraMinutesEntry.iconDescription = Localization.capitalizeEachWord(R.string.extra_minutes);
            extraMinutesEntry.entryText = booking.Booking.extra_duration_delay + " " + Localization.capitalizedSentence(R.string.minutes);

            this.addEntry(extraMinutesEntry);
        }
//      endregion
        //region Entry: Payment details
        JobViewEntry paymentDetailsEntry = new JobViewEntry();

        paymentDetailsEntry.faIcon = R.string.fa_coins_solid;
        paymentDetailsEntry.iconDescription = Localization.capitalizeEachWord(R.string.payment);

        // getPaymentString may produce empty text, in which case addEntry returns null and the tap
        // handling below is skipped.
        paymentDetailsEntry.entryText = booking.getPaymentString();

        TextView paymentDetailsView = addEntry(paymentDetailsEntry);
        // Tapping the payment row to choose a dropoff is offered only when the booking has no
        // dropoff and its status is Confirmed, DOW, DAP or POB. The controls colour marks the row
        // as tappable.
        if(paymentDetailsView != null && booking.hasNoDropoff() &&
                (booking.Booking.status.equals("Confirmed")         ||
                 booking.Booking.status.equals("DOW")            ||
                 booking.Booking.status.equals("DAP")            ||
                 booking.Booking.status.equals("POB")) ) {
            paymentDetailsView.setTextColor(ColorManager.controlsColor);
            paymentDetailsView.setOnClickListener( v -> {
                // The progress dialog is shown before the request and closed in the callback
                // whatever the outcome.
                SimpleProgressDialog progressDialog = new SimpleProgressDialog();
                progressDialog.show();
                JobManager.getInstance().selectDropoffForBooking(booking, (result, error) -> {
                    // Cancellation is treated as silent; any other error besides NoErr is shown to
                    // the user.
                    if (!error.equals(SQError.NoErr) && !error.equals(SQError.CanceledError)) {
                        GlobalNotifier.displayUserMessage(error);
                    }

                    progressDialog.close();
                });
            });
        }
        //endregion


        if(booking.Booking.document_uploaded != null && booking.Booking.document_uploaded == 1) {
            JobViewEntry viewDocumentsEntry = new JobViewEntry();
            viewDocumentsEntry.faIcon = R.string.fa_file_alt_solid;
            viewDocumentsEntry.iconDescription = Localization.capitalizeEachWord(R.string.documents);
            viewDocumentsEntry.entryText = Localization.capitalizeEachWord(R.string.view_documents);
            TextView vireDocumentsView = addEntry(viewDocumentsEntry);

            // addEntry returns null only for empty text, so this depends on the view_documents
            // string not being empty.
            vireDocumentsView.setOnClickListener(v -> AccountManager.getInstance().viewBookingDocuments(booking.Booking.id_booking));
            vireDocumentsView.setTextColor(ColorManager.controlsColor);
        }

//      region Entry: Notes
        if(!booking.isHistory() || !AppSettings.getInstance().CSGDPRHideHistory) {
            String notesString = booking.getNotesString();
            if (notesString != null) {
                JobViewEntry notesEntry = new JobViewEntry();

                notesEntry.faIcon = R.string.fa_comment_alt_solid;
                notesEntry.iconDescription = Localization.capitalizeEachWord(R.string.driver_observations);

                notesEntry.entryText = notesString;

                this.addEntry(notesEntry);
            }
        }
//      endregion
    }

    /**
     * Method to dynamically add entries.
     *
     * Returns the TextView of the text.
     */
    private TextView addEntry(JobViewEntry entry) {
        // Entries with no text add no views and leave lastEntryTextView unchanged, so the next row
        // anchors to the last row that was actually added.
        if(entry.entryText == null || entry.entryText.equals("")) {
            return null;
        }

        View iconView = null;

        // A Font Awesome icon is used when faIcon is set. Otherwise an image resource is tried,
        // and with neither an invisible placeholder still takes up the icon column so the text
        // lines up.
        if(entry.faIcon != 0) {
            iconView = new FAIcon(AppSettings.getDefaultContext());
            ((FAIcon)iconView).setIcon(entry.faIcon, entry.faIconSize, entry.iconColor, entry.faIconType);
        } else {
            iconView = new ImageView(AppSettings.getDefaultContext());
            if(entry.iconResourceID != 0) {
                ((ImageView)iconView).setImageResource(entry.iconResourceID);
                ColorManager.setColorForImageView(((ImageView)iconView), entry.iconColor);
            } else {
                iconView.setVisibility(View.INVISIBLE);
            }
        }

        // The icon is a fixed square sized by Utilities.getDPFromPixels(25) and sits under the
        // previous row's text, or at the top for the first row.
        LayoutParams imageViewLp = new LayoutParams(Utilities.getDPFromPixels(25), Utilities.getDPFromPixels(25));
        if(lastEntryTextView != null) {
            imageViewLp.addRule(RelativeLayout.BELOW, lastEntryTextView.getId());
        } else {
            imageViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }

        imageViewLp.topMargin = Utilities.getDPFromPixels(5);
        imageViewLp.setMarginStart(Utilities.getDPFromPixels(5));

        // Tapping any icon shows its description to the user as a message.
        iconView.setOnClickListener( v -> GlobalNotifier.displayUserMessage(entry.iconDescription));
        // Fresh ids from Utilities.getNextViewID let RelativeLayout rules such as BELOW and END_OF
        // refer to these views.
        iconView.setId(Utilities.getNextViewID());

        ImageView phoneIconView = null;
        LayoutParams phoneImageViewLp = null;
        // The phone icon sits between the main icon and the text, a smaller square placed END_OF
        // the main icon.
        if(entry.phoneCallIcon) {
            phoneIconView = new ImageView(AppSettings.getDefaultContext());
            phoneIconView.setImageResource(R.drawable.phone_icon_simple);

            phoneIconView.setId(Utilities.getNextViewID());

            ImageView finalPhoneIconView = phoneIconView;
            phoneIconView.setOnClickListener( v ->{
                if(callPassengerCallback != null) {
                    callPassengerCallback.onComplete();
                }
            });
            ColorManager.setColorForImageView(finalPhoneIconView, ColorManager.controlsColor);

            // Sized by Utilities.getDPFromPixels(15), with a larger top margin than the main icon.
            phoneImageViewLp = new LayoutParams(Utilities.getDPFromPixels(15), Utilities.getDPFromPixels(15));
            if(lastEntryTextView != null) {
                phoneImageViewLp.addRule(RelativeLayout.BELOW, lastEntryTextView.getId());
            } else {
                phoneImageViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            phoneImageViewLp.addRule(RelativeLayout.END_OF, iconView.getId());
            phoneImageViewLp.topMargin = Utilities.getDPFromPixels(10);
            phoneImageViewLp.setMarginStart(Utilities.getDPFromPixels(5));
            phoneImageViewLp.setMarginEnd(Utilities.getDPFromPixels(5));
        }

        TextView entryText = new TextView(AppSettings.getDefaultContext());

        TextView waitingTimerTextView = null;
        LayoutParams waitingTimerViewLp = null;
        // The waiting counter is built only when the entry has tracking details with a
        // waitingTimeTimestamp; in update only the status row can carry them.
        if(entry.waitingDetails != null && entry.waitingDetails.waitingTimeTimestamp != null) {

            TextView finalWaitingTimerTextView = new TextView(AppSettings.getDefaultContext());
            finalWaitingTimerTextView.setId(Utilities.getNextViewID());
            finalWaitingTimerTextView.setTextColor(ColorManager.textColor);
            finalWaitingTimerTextView.setPadding(0, 0, 0, 0);
            finalWaitingTimerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);

            waitingTimerViewLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With no phone icon, the counter is top-aligned with the icon and placed to its end.
            // The row text is then pushed BELOW the counter.
            waitingTimerViewLp.addRule(ALIGN_PARENT_END);
            if(phoneIconView != null) {
                waitingTimerViewLp.addRule(END_OF, phoneIconView.getId());
            } else {
                waitingTimerViewLp.addRule(ALIGN_TOP, iconView.getId());
                waitingTimerViewLp.addRule(RelativeLayout.END_OF, iconView.getId());
            }
            waitingTimerViewLp.setMarginStart(Utilities.getDPFromPixels(10));
            waitingTimerViewLp.topMargin = Utilities.getDPFromPixels(0);

            // Writes "WAITING" and the digital duration of the total waiting time into the view
            // stored under "MapKeyView", and picks the text colour from the parity of that total.
            MapCallback updateBlock = (namedViews, error) -> {
                TextView waitingTimerText = (TextView)namedViews.get("MapKeyView");
                waitingTimerText.setText(Localization.getString(R.string.waiting).toUpperCase() + " " + Utilities.getDigitalDurationFromSeconds(entry.waitingDetails.getTotalWaitingTime()));

                // Blink the timer every other second
                if (entry.waitingDetails.getTotalWaitingTime() % 2 == 0) {
                    waitingTimerText.setTextColor(ColorManager.textColor);
                } else {
                    waitingTimerText.setTextColor(ColorManager.controlsColor);
                }
            };

            Map<String, View> namedViews = new HashMap<>();
            namedViews.put("MapKeyView", finalWaitingTimerTextView);

            // Runs once right away so the counter shows a value before the first timer cycle ends.
            updateBlock.onComplete(namedViews, SQError.NoErr);

            // Refresh the timer once per second for as long as waiting is in progress
            waitingTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // The loop ends on its own once the waiting details or their timestamp become
                    // null, because it returns without restarting.
                    if(finalWaitingTimerTextView == null || entry.waitingDetails == null || entry.waitingDetails.waitingTimeTimestamp == null) {
                        return;
                    }

                    if(finalWaitingTimerTextView == null) {
                        return;
                    }

                    Map<String, View> namedViews2 = new HashMap<>();
                    namedViews2.put("MapKeyView", finalWaitingTimerTextView);

                    updateBlock.onComplete(namedViews2, SQError.NoErr);
                    // Restarting here is what makes the one-second timer repeat.
                    start();
                }
            }.start();

            waitingTimerTextView = finalWaitingTimerTextView;
        }

        if(entry.isBold) {
            entryText.setTypeface(null, Typeface.BOLD);
        }
        entryText.setText(entry.entryText);
        entryText.setId(Utilities.getNextViewID());
        // Phone-call entries colour the text as a control and make the whole text tappable to
        // call. Their textColor field and linkification are ignored.
        if(entry.phoneCallIcon) {
            entryText.setTextColor(ColorManager.controlsColor);

            entryText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(callPassengerCallback != null) {
                        callPassengerCallback.onComplete();
                    }
                }
            });
        } else {
            entryText.setTextColor(entry.textColor);
            // Linkify.ALL turns phone numbers, emails and web addresses in the text into links,
            // but only for rows that carry a phoneNumber.
            if(entry.phoneNumber != null) {
                Linkify.addLinks(entryText, Linkify.ALL);
            }
        }
        if(entry.isBold) {
            entryText.setTypeface(null, Typeface.BOLD);
        }
        // Row text uses a fixed size of 16sp, while the counter above it uses 26sp.
        entryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // The text stretches toward the parent's end edge and starts after the phone icon if there
        // is one, otherwise after the main icon with an extra start margin.
        LayoutParams textViewLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLp.addRule(RelativeLayout.ALIGN_PARENT_END);
        // Vertically, text sits under the waiting counter when one exists, otherwise it is
        // top-aligned with the icon.
        if(waitingTimerTextView != null) {
            textViewLp.addRule(BELOW, waitingTimerTextView.getId());
        } else {
            textViewLp.addRule(ALIGN_TOP, iconView.getId());
        }
        if(phoneIconView != null) {
            textViewLp.addRule(END_OF, phoneIconView.getId());
        } else {
            textViewLp.addRule(END_OF, iconView.getId());
            textViewLp.setMarginStart(Utilities.getDPFromPixels(10));
        }
        textViewLp.setMarginEnd(Utilities.getDPFromPixels(5));
        textViewLp.topMargin = Utilities.getDPFromPixels(2);

        // Views are added with the layout params built above; their rules refer to ids set
        // earlier, so the ids must be assigned before this point.
        this.addView(iconView, imageViewLp);

        if(waitingTimerTextView != null) {
            this.addView(waitingTimerTextView, waitingTimerViewLp);
        }

        if(phoneIconView!= null) {
            this.addView(phoneIconView, phoneImageViewLp);
        }

        this.addView(entryText, textViewLp);

        // The text, not the icon, becomes the anchor for the next row, since multi-line text is
        // usually taller than the icon.
        lastEntryTextView = entryText;

        // Returned so callers can add tap handlers or recolour the text, as update does for the
        // payment and documents rows.
        return entryText;
    }
}
