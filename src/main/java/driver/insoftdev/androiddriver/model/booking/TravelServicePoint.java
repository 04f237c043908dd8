/*
 * Settings for one kind of route point of a travel service, parsed from a JSON object. The address
 * comes from "value", either as plain text or as a JSON object with a description. The flags
 * arrive as 0/1 integers, and autocomplete sources, operational zones and per-zone restrictions
 * fall back to empty collections. If address, lat or lng is missing, all three are cleared, so a
 * null address means no preset location, and TravelService checks for that before building a
 * checkpoint.
 */
package driver.insoftdev.androiddriver.model.booking;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelServicePoint
{
    public String address;
    public Double lat;
    public Double lng;
    public Boolean editable;
    public Boolean required;
    public Boolean manualAirportDetails;
    public Boolean flightDetailsRequired;
    public Boolean validateFlightDetails;
    public Boolean manualZoneSelection;
    public List<String> autocompleteSource;
    public List<Integer> operationalZones;
    public Map<String, ArrayList<Integer>> zoneRestrictions;

    /**
     * Default with no location: editable, required and flight details required are true, the other
     * flags false, and the collections are empty so getAvailableZones can read zoneRestrictions
     * safely.
     */
    public static TravelServicePoint createDummy()
    {
        TravelServicePoint travelServicePoint= new TravelServicePoint();

        travelServicePoint.address= null;
        travelServicePoint.lat = null;
        travelServicePoint.lng = null;
        travelServicePoint.editable = true;
        travelServicePoint.required = true;
        travelServicePoint.manualAirportDetails = false;
        travelServicePoint.flightDetailsRequired = true;
        travelServicePoint.validateFlightDetails = false;
        travelServicePoint.manualZoneSelection = false;
        travelServicePoint.zoneRestrictions = new HashMap<>();
        travelServicePoint.autocompleteSource = new ArrayList<>();
        travelServicePoint.operationalZones = new ArrayList<>();

        return travelServicePoint;
    }

    /**
     * Only createDummy uses this constructor.
     */
    private TravelServicePoint()
    {

    }

    public TravelServicePoint(JSONObject jObj) throws Exception
    {
        JSONObject addressObject= null;
        String value= CustomGson.optString(jObj, "value", "");
        try
        {
            // Tries to parse value as JSON; plain text fails the parse, the error is swallowed,
            // and addressObject stays null.
            if (!value.equals(""))
            {
                addressObject = new JSONObject(value);
            }
        }
        catch (Exception ignored) {}

        if (addressObject != null)
        {
            // The JSON form must carry description, otherwise getString throws out of the
            // constructor.
            address = addressObject.getString("description");
        }
        else if (!value.equals(""))
        {
            address= value;
        }

        // An empty or missing lat or lng yields null; otherwise getDouble reads it and throws if
        // it is not numeric.
        lat = CustomGson.optString(jObj, "lat", "").equals("") ? null : jObj.getDouble("lat");
        lng = CustomGson.optString(jObj, "lng", "").equals("") ? null : jObj.getDouble("lng");
        // Writable when access is "w" or absent; any other value makes the point read-only.
        editable = CustomGson.optString(jObj, "access", "w").equals("w");
        // required and flightDetailsRequired default to 1 (true); the remaining flags default to 0
        // (false).
        required = jObj.optInt("required", 1) == 1;
        manualAirportDetails = jObj.optInt("manualAirportDetails", 0) == 1;

        flightDetailsRequired = jObj.optInt("flightDetailsRequired", 1) == 1;
        validateFlightDetails = jObj.optInt("validateFlightDetails", 0) == 1;
        manualZoneSelection = jObj.optInt("manualZoneSelection", 0) == 1;

        Gson gson= CustomGson.get();
        try
        {
            // A missing or malformed array leaves an empty list.
            autocompleteSource = gson.fromJson(jObj.getJSONArray("autocomplete").toString(), new TypeToken<ArrayList<String>>() {}.getType());
        }
        catch (Exception ex)
        {
            autocompleteSource = new ArrayList<>();
        }

        try
        {
            operationalZones = gson.fromJson(jObj.getJSONArray("operational_zones").toString(), new TypeToken<ArrayList<Integer>>() {}.getType());
        }
        catch (Exception ex)
        {
            operationalZones = new ArrayList<>();
        }

        zoneRestrictions = new HashMap<>();
        JSONObject zrObjj = jObj.optJSONObject("zoneRestrictions");
        if (zrObjj != null)
        {
            Iterator<?> keys = zrObjj.keys();
            while (keys.hasNext())
            {
                // Keys are zone ids as strings; entries whose value is not an array are skipped.
                String key = (String)keys.next();
                if (zrObjj.get(key) instanceof JSONArray)
                {
                    try
                    {
                        JSONArray zrObjArray = zrObjj.optJSONArray(key);
                        ArrayList<Integer> zrs= new ArrayList<>();
                        for (int i = 0; i < zrObjArray.length(); i++)
                        {
                            Integer idZone = zrObjArray.getInt(i);
                            // Keeps only zones that are also operational: with operational [1, 2],
                            // the restriction "5": [2, 3] is stored as "5" → [2].
                            if (operationalZones.contains(idZone))
                            {
                                zrs.add(idZone);
                            }
                        }
                        // A failure partway through an array skips that key entirely, because the
                        // put is never reached.
                        zoneRestrictions.put(key, zrs);
                    }
                    catch (Exception ignored){}
                }
            }
        }

        // Location is all or nothing: one missing part clears all three.
        if (lat == null || lng == null || address == null)
        {
            address = null;
            lat = null;
            lng = null;
        }
    }

    public List<Integer> getAvailableZones(Integer idZone)
    {
        if (idZone == null)
        {
            return operationalZones;
        }

        // Lookup uses the string form of the id. With the example above, idZone 5 returns [2],
        // while idZone 7 or null returns all operational zones [1, 2].
        if (zoneRestrictions.get(idZone.toString()) == null)
        {
            return operationalZones;
        }

        return zoneRestrictions.get(idZone.toString());
    }

    /**
     * The new checkpoint keeps RouteCheckpoint's defaults for index (-1) and address_details ("");
     * the location fields may be null if this point has no preset location.
     */
    public RouteCheckpoint routeCheckpoint(String type)
    {
        RouteCheckpoint routeCheckpoint= new RouteCheckpoint();

        routeCheckpoint.lat= lat;
        routeCheckpoint.lng = lng;
        routeCheckpoint.address = address;
        routeCheckpoint.type = type;

        return routeCheckpoint;
    }
}
