/*
 * A travel service configuration built from a server JSON object whose "config" field is itself a
 * JSON string. The constructor reads service limits, the pickup, via and dropoff point settings,
 * car types and hourly durations. It also reads extra charges and extra fields, keeping only those
 * that AppSettings marks as enabled. The pickup-window values, all in minutes, then decide which
 * booking modes are offered and give the earliest, later and latest pickup dates, each passed
 * through Utilities.roundDateToMinute with 5.
 */
package driver.insoftdev.androiddriver.model.booking;

import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelService
{
    public Integer id_travel_service;
    public String name;
    public String service_description;
    public String transport_type;
    public Integer max_via;
    public TravelServicePoint pickup;
    public TravelServicePoint dropoff;
    public TravelServicePoint via;
    public Integer pickup_from;
    public Integer pickup_to;
    public Integer asap_threshold;
    public Integer enable_automatic_dispatch;

    public ArrayList<Integer> available_car_types;
    public List<String> custom_charges;
    public List<String> booking_extra_fields;
    public ArrayList<Integer> available_hourly_durations;

    /**
     * Private and unused here, so outside code can only build an instance from JSON.
     */
    private TravelService()
    {

    }

    public TravelService(JSONObject jObj) throws Exception
    {
        // config arrives as a string that is parsed again; if it is missing or malformed, the
        // constructor throws.
        JSONObject config= new JSONObject(jObj.getString("config"));

        JSONObject options = config.getJSONObject("options");
        // Prefers mobileCarTypeList and falls back to carTypeList; with neither,
        // available_car_types stays empty.
        JSONArray cTypes = options.optJSONArray("mobileCarTypeList");
        if (cTypes == null)
        {
            cTypes = options.optJSONArray("carTypeList");
        }

        id_travel_service = jObj.getInt("id");
        name= jObj.getString("name");
        service_description = CustomGson.optString(config, "description");

        // transportType is required, since getString throws if it is absent; the numeric
        // thresholds default to 0 and automatic dispatch to 1.
        transport_type = config.getString("transportType");
        max_via = config.optInt("maxVia", 0);

        pickup_from = config.optInt("pickupTimeThresholdFrom", 0);
        pickup_to = config.optInt("pickupTimeThresholdTo", 0);
        asap_threshold = config.optInt("asapThreshold", 0);

        enable_automatic_dispatch = config.optInt("enable_automatic_dispatch", 1);

        pickup = new TravelServicePoint(options.getJSONObject("pickUp"));
        // Via reuses the pickUp settings when options has no via object.
        via = new TravelServicePoint(options.has("via") ? options.getJSONObject("via") : options.getJSONObject("pickUp"));
        dropoff = new TravelServicePoint(options.getJSONObject("dropOff"));


        available_car_types = new ArrayList<>();
        if (cTypes != null)
        {
            for (int i= 0; i < cTypes.length(); i++)
            {
                Integer carType= cTypes.getInt(i);

                available_car_types.add(carType);
            }
        }

        custom_charges = new ArrayList<>();
        // Any exception inside ends the loop silently, keeping only the charges added before it.
        try
        {
            JSONArray chArray = options.optJSONArray("extraChargesList");
            if (chArray != null)
            {
                for (int i = 0; i < chArray.length(); i++)
                {
                    String charge = chArray.getString(i);

                    if (charge != null)
                    {
                        // A charge is kept only when its AppSettings entry has enabled equal to 1.
                        if (AppSettings.getInstance().getCharge(charge).enabled.intValue() == 1)
                        {
                            custom_charges.add(charge);
                        }

                    }
                }
            }
        }
        catch (Exception ignored){}

        available_hourly_durations = new ArrayList<>();
        JSONArray hArray = options.optJSONArray("hoursList");
        if (hArray != null)
        {
            for (int i = 0; i < hArray.length(); i++)
            {
                int hour = hArray.getInt(i);
                // Hours become minutes, so [1, 2, 4] is stored as [60, 120, 240].
                available_hourly_durations.add(hour * 60);
            }
        }
        // A missing or empty hours list defaults to 1 through 24 hours, stored as 60 to 1440
        // minutes.
        if (available_hourly_durations.size() == 0)
        {
            for (int i = 1; i <= 24; i++)
            {
                available_hourly_durations.add(i * 60);
            }
        }

        booking_extra_fields = new ArrayList<>();
        try
        {
            // getJSONArray throws when the key is missing; the catch below then leaves the field
            // list empty.
            JSONArray clArray = options.getJSONArray("extraFieldsList");
            for (int i = 0; i < clArray.length(); i++)
            {
                String field = clArray.getString(i);

                if (field != null)
                {
                    if (AppSettings.getInstance().getCustomBookingField(field).enabled.intValue() == 1)
                    {
                        booking_extra_fields.add(field);
                    }

                }
            }
        }
        catch (Exception ignored){}
    }

    public RouteCheckpoint pickupRouteCheckpoint()
    {
        // TravelServicePoint clears the address whenever its location is incomplete, so null here
        // means no preset pickup.
        if (pickup.address == null)
        {
            return null;
        }

        return pickup.routeCheckpoint(RouteCheckpoint.TypePickup);
    }

    public RouteCheckpoint dropoffRouteCheckpoint()
    {
        if (dropoff.address == null)
        {
            return null;
        }

        return dropoff.routeCheckpoint(RouteCheckpoint.TypeDropoff);
    }

    public RouteCheckpoint viaRouteCheckpoint()
    {
        if (via.address == null)
        {
            return null;
        }

        return via.routeCheckpoint(RouteCheckpoint.TypeVia);
    }

    public boolean asapAvailable()
    {
        // ASAP is offered only when asap_threshold exceeds pickup_from: from 10 with threshold 30
        // gives true, and threshold 10 gives false.
        return  asap_threshold - pickup_from > 0;
    }

    public boolean laterAvailable()
    {
        // pickup_to 0 means no upper bound, so later booking is always offered.
        if (pickup_to == 0)
        {
            return true;
        }
        else
        {
            // Otherwise the window must reach past both bounds: from 10, threshold 30, to 120
            // gives true, while to 30 gives false.
            return pickup_to > pickup_from && ((pickup_to - asap_threshold) > 0);
        }
    }

    public Date getAsapPickupDate()
    {
        Date currDate= new Date();
        // Now plus pickup_from minutes, at least 3: pickup_from 0 gives now + 3 minutes,
        // pickup_from 15 gives now + 15, and then the date is rounded.
        Date asapPickupDate = new Date(currDate.getTime() + (Math.max(pickup_from, 3) * 60000));

        return Utilities.roundDateToMinute(asapPickupDate, 5);
    }

    public Date getLaterPickupDate()
    {
        Date currDate= new Date();

        // Same as the ASAP date, but offset by asap_threshold with the same 3-minute floor.
        Date laterPickupDate = new Date(currDate.getTime() + (Math.max(asap_threshold, 3) * 60000));
        return Utilities.roundDateToMinute(laterPickupDate, 5);
    }

    public Date getMaximumPickupDate()
    {
        // Null when there is no positive upper bound; otherwise now plus pickup_to minutes,
        // rounded.
        if (pickup_to > 0)
        {
            Calendar calendar= Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.MINUTE, pickup_to);

            return Utilities.roundDateToMinute(calendar.getTime(), 5);
        }

        return null;
    }
}
