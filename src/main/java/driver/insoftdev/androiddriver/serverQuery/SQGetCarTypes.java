/*
 * Fetches the list of car types from the car_type path and parses each record with Gson into
 * carTypes. fetchCarTypes passes its completion handler straight to the base start overload. The
 * handler parses only after a successful request and turns parse failures into the
 * understand-response text. It then prefixes any error with the car-types-failed text and calls
 * the caller back if one was given.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.booking.CarType;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQGetCarTypes extends ServerQuery
{

    /**
     * Null until a successful response arrives. A fresh list is created before parsing, so a
     * failure part way through leaves only the entries read so far.
     */
    public ArrayList<CarType> carTypes;

    public SQGetCarTypes(Context context)
    {
        super(context, 0);
    }

    public void fetchCarTypes(SQResult finishCallback)
    {

        super.setPath("car_type");
        super.start(() ->
        {

            if (errorString.equalsIgnoreCase(SQError.NoErr))
            {
                carTypes = new ArrayList<>();
                try
                {
                    // getJSONArray throws if records is missing or not an array, which sends
                    // control to the catch and its understand-response text.
                    JSONArray list = serverResponse.getJSONArray("records");

                    Gson gson = new GsonBuilder().create();
                    for (int i = 0; i < list.length(); i++)
                    {
                        CarType carType;

                        JSONObject vehicleObj = list.getJSONObject(i);
                        carType = gson.fromJson(vehicleObj.toString(), CarType.class);

                        if (carType != null)
                            carTypes.add(carType);
                    }
                }
                catch (Exception ex)
                {
                    errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                }
            }

            if (!errorString.equalsIgnoreCase(SQError.NoErr))
            {
                errorString = Localization.capitalizedSentence(R.string.get_car_types_failed) + "\n" + errorString;
            }

            if (finishCallback != null)
                finishCallback.onComplete();
        });
    }
}
