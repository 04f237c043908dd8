/*
 * Searches addresses by keyword and turns the reply into a list of HubblePlace entries. Start
 * installs the handler, sets the path and posts {"keyword": text}, starting the query only if
 * building the body succeeded. A record with a standardAddresses object yields places built from
 * each result's _source postcode, street, area and location, tagged place_type 1. Otherwise a
 * record with a customAddresses array yields places from name, lat and lng, tagged 2. Malformed
 * entries are skipped one at a time, so parsing never sets an error.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.GeoPoint;
import driver.insoftdev.androiddriver.model.mapData.HubblePlace;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQPlacesAutocomplete extends ServerQuery {

    /**
     * Filled in response order, with standard and custom results mixed as the records come. It is
     * not cleared between calls.
     */
    public ArrayList<HubblePlace> places = new ArrayList<>();
    /**
     * Neither set nor read in this class.
     */
    public int requestNumber;

    public SQPlacesAutocomplete(Context con) {
        super(con, 1);
    }

    public void Start(String text, final SQResult resultCallback) {

        finishCallback = new SQResult() {
            @Override
            public void onComplete() {
                if (errorString.equalsIgnoreCase(SQError.NoErr)) {

                    // The opt calls return null for absent keys, so a reply without records leaves
                    // places empty and raises no error.
                    JSONArray addresses = serverResponse.optJSONArray("records");

                    if ((addresses != null) && (addresses.length() > 0)) {
                        for (int i = 0; i < addresses.length(); i++) {
                            JSONObject itemInfo = addresses.optJSONObject(i);
                            if (itemInfo != null) {
                                // standardAddresses takes precedence: a record holding both keys
                                // contributes only its standard results.
                                if (itemInfo.optJSONObject("standardAddresses") != null) {
                                    JSONArray results = itemInfo.optJSONObject("standardAddresses").optJSONArray("results");
                                    if (results != null) {
                                        for (int i1 = 0; i1 < results.length(); i1++) {
                                            JSONObject apiAddress = results.optJSONObject(i1);
                                            try {
                                                // getString and getJSONArray throw when a field is
                                                // missing. A result lacking postcode, street, area
                                                // or location is therefore skipped by the outer
                                                // catch.
                                                String postcode = apiAddress.getJSONObject("_source").getString("postcode");
                                                String streetName = apiAddress.getJSONObject("_source").getString("street");
                                                String areaName = apiAddress.getJSONObject("_source").getString("area");
                                                JSONArray location = apiAddress.getJSONObject("_source").getJSONArray("location");
                                                HubblePlace hubblePlace = new HubblePlace();
                                                // At least two location values are required, and the
                                                // first two are passed to GeoPoint in order.
                                                if ((location != null) && (location.length() > 1))
                                                    try {
                                                        hubblePlace.coord = new GeoPoint(location.getDouble(0), location.getDouble(1));
                                                        // Joins the non-empty parts with ", ". For example,
                                                        // postcode "AB1", an empty street and area "Town"
                                                        // give "AB1, Town".
                                                        String addr = "";
                                                        if ((postcode != null) && (!postcode.equals("")))
                                                            addr += postcode;
                                                        if ((streetName != null) && (!streetName.equals(""))) {
                                                            if (addr.equals(""))
                                                                addr += streetName;
                                                            else
                                                                addr += ", " + streetName;
                                                        }
                                                        if ((areaName != null) && (!areaName.equals(""))) {
                                                            if (addr.equals(""))
                                                                addr += areaName;
                                                            else
                                                                addr += ", " + areaName;
                                                        }
                                                        // A result whose three parts are all empty is
                                                        // dropped.
                                                        if (!addr.equals("")) {
                                                            hubblePlace.name = addr;
                                                            hubblePlace.place_type = 1;
                                                            places.add(hubblePlace);
                                                        }
                                                    } catch (Exception ex) {
                                                    }
                                            } catch (Exception ex) {

                                            }
                                        }
                                    }
                                } else if (itemInfo.optJSONArray("customAddresses") != null) {
                                    JSONArray results = itemInfo.optJSONArray("customAddresses");
                                    if (results != null) {
                                        for (int i1 = 0; i1 < results.length(); i1++) {
                                            JSONObject apiAddress = results.optJSONObject(i1);
                                            String addressName = apiAddress.optString("name", null);
                                            double lat = apiAddress.optDouble("lat", 0.0);
                                            double lng = apiAddress.optDouble("lng", 0.0);
                                            // Zero serves as the missing marker, so a coordinate
                                            // of exactly 0.0 on either axis also excludes the
                                            // entry.
                                            if ((addressName != null) && (lat != 0.0) && (lng != 0.0))
                                                try {
                                                    HubblePlace hubblePlace = new HubblePlace();
                                                    hubblePlace.name = addressName;
                                                    hubblePlace.coord = new GeoPoint(lat, lng);
                                                    hubblePlace.place_type = 2;
                                                    places.add(hubblePlace);
                                                } catch (Exception ex) {
                                                }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
                // Only request errors reach this point, because parsing never writes errorString.
                if (!errorString.equalsIgnoreCase(SQError.NoErr))
                    errorString = Localization.capitalizedSentence(R.string.get_places_failed) + "\n" + errorString;

                resultCallback.onComplete();
            }
        };
        try {
            super.setPath("hubble/search_address");
            JSONObject json = new JSONObject();
            // A null text leaves the key out, because JSONObject.put with a null value removes the
            // name.
            json.put("keyword", text);
            super.setPostJson(json);
        } catch (Exception ex) {
            errorString = Localization.capitalizedSentence(R.string.get_places_failed) + "\n" + ex.getLocalizedMessage();
        }

        // On an error while building the body, the callback runs at once and no request is sent.
        if (errorString.equals(SQError.NoErr))
            super.start();
        else
            resultCallback.onComplete();
    }

}
