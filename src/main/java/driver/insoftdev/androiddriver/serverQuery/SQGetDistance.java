/*
 * Requests route distance details from the hubble path for an ordered list of route checkpoints.
 * start turns the checkpoints into a direction request, with the pickup as startPoint, the dropoff
 * as endPoint and via points as wayPoints. It starts the base query only if building that body
 * succeeded. The handler reads the last element of the records array and parses its details object
 * into serverDistance. Failures are turned into the directions-failed text before the caller's
 * callback, which must not be null, runs.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.ServerDistance;
import driver.insoftdev.androiddriver.model.booking.RouteCheckpoint;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQGetDistance extends ServerQuery
{

    /**
     * Set only when a response parses; it is left unchanged on any failure.
     */
    public ServerDistance serverDistance;

    public SQGetDistance(Context context)
    {
        super(context, 1);
    }

    public void start(List<RouteCheckpoint> routePoints, SQResult finishCallback)
    {


        try
        {
            super.setPath("hubble");
            JSONObject json = new JSONObject();

            json.put("name", "direction");


            JSONArray wayPoints = new JSONArray();

            // Checkpoints are handled in list order, so via points keep their order in wayPoints.
            // A second pickup or dropoff overwrites the earlier one, because put replaces an
            // existing key.
            for (RouteCheckpoint rp : routePoints)
            {
                JSONObject pointObject = new JSONObject();
                pointObject.put("lat", rp.lat);
                pointObject.put("lng", rp.lng);
                pointObject.put("address", rp.address);

                // Types other than via, dropoff and pickup are not sent. A checkpoint with a null
                // type throws here, and the catch reports it as a failed distance request.
                if (rp.type.equals(RouteCheckpoint.TypeVia))
                    wayPoints.put(pointObject);
                else if (rp.type.equals(RouteCheckpoint.TypeDropoff))
                    json.put("endPoint", pointObject);
                else if (rp.type.equals(RouteCheckpoint.TypePickup))
                    json.put("startPoint", pointObject);
            }

            json.put("wayPoints", wayPoints);
            json.put("app", "backoffice");


            super.setPostJson(json);
        }
        catch (Exception ex)
        {
            this.errorString = Localization.capitalizedSentence(R.string.distance_request_failed) + "\n" + ex.getLocalizedMessage();
        }

        if (this.errorString.equals(SQError.NoErr))
        {

            super.start(() ->
            {




                if (!errorString.equalsIgnoreCase(SQError.NoErr))
                    errorString = Localization.capitalizedSentence(R.string.directions_request_failed) + errorString;
                else
                {
                    try
                    {
                        JSONArray list = this.serverResponse.getJSONArray("records");

                        // Only the last record is used. With an empty records array the index is
                        // -1, so getJSONObject throws and the catch reports the
                        // understand-response text.
                        JSONObject lastObj = list.getJSONObject(list.length() - 1);

                        JSONObject details = lastObj.getJSONObject("details");


                        Gson gson = new Gson();
                        serverDistance = gson.fromJson(details.toString(), ServerDistance.class);

                    }
                    catch (Exception ex)
                    {
                        errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                    }


                }


                if (!errorString.equalsIgnoreCase(SQError.NoErr))
                    errorString = Localization.capitalizedSentence(R.string.directions_request_failed) + "\n" + errorString;

                finishCallback.onComplete();
            });
        }
        else
        {
            // Setup failures skip the handler and reach the caller directly, with the
            // distance-failed prefix already added in the catch above.
            finishCallback.onComplete();
        }
    }
}
