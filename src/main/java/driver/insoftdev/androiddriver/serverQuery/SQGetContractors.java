/*
 * Loads the full contractor list from the contractor path and replaces contractors with it. Unlike
 * the other queries, it is built without a Context. getContractors sets the path and credentials
 * and starts the base query. The handler parses the records array as a list of Contractor through
 * a Gson TypeToken and maps any parse failure to the understand-response text. It prefixes any
 * error with the contractors-failed text before the caller's callback runs.
 */
package driver.insoftdev.androiddriver.serverQuery;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.Contractor;
import driver.insoftdev.androiddriver.serverQuery.base.LoginCredentials;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SQGetContractors extends ServerQuery
{
    /**
     * Starts empty and is replaced as a whole by the parsed list; results are not appended.
     */
    public ArrayList<Contractor> contractors = new ArrayList<Contractor>();


    public SQGetContractors()
    {
        super(0);
    }

    public void getContractors(SQResult finishCallback)
    {

        this.setPath("contractor");

        setCredentials(LoginCredentials.smartCar("",""));

        super.start(()->
                {

                    if (errorString.equals(SQError.NoErr))
                    {
                        try
                        {
                            // optJSONArray gives null when records is missing, so data.toString()
                            // throws and the catch reports the understand-response text.
                            JSONArray data = this.serverResponse.optJSONArray("records");

                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the List<Contractor> element
                            // type at run time, so Gson builds Contractor objects rather than
                            // generic maps.
                            contractors = gson.fromJson(data.toString(), new TypeToken<List<Contractor>>()
                            {
                            }.getType());

                        }
                        catch (Exception eqe)
                        {


                            errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                        }

                    }


                    if (!errorString.equalsIgnoreCase(SQError.NoErr))
                    {
                        errorString = Localization.capitalizedSentence(R.string.get_contractors_failed) + "\n" + errorString;
                    }

                    finishCallback.onComplete();
                }
        );


    }
}
