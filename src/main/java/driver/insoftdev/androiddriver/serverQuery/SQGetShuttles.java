/*
 * Fetches shuttles filtered by shuttle ids and a driver id and collects them into jobs. The public
 * getShuttles adds two equality filters and delegates to the protected overload, which installs
 * the completion handler, sets the path and starts the query. On success with a positive
 * _meta.count, each record is turned into a Shuttle with Gson. The error text is passed through
 * without an added heading.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.booking.Shuttle;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;
import java.util.List;

public class SQGetShuttles extends ServerQuery {

    /**
     * Only appended to, never cleared, so repeated calls on one instance accumulate shuttles.
     */
    public ArrayList<Shuttle> jobs = new ArrayList<>();

    public SQGetShuttles(Context con) {
        super(con, 0);
    }

    public void getShuttles(Integer driverID, List<Integer> shuttleIDs, SQResult SQR)
    {
        // The whole id list is passed as one value; addQuery decides how it becomes a filter.
        super.addQuery("Shuttle.id",shuttleIDs,"=");
        // String concatenation turns a null driverID into the text "null" instead of throwing.
        super.addQuery("Driver.id",driverID+"","=");
        getShuttles(SQR);
    }


    /**
     * Runs with whatever filters have already been added through addQuery.
     */
    protected void getShuttles(final SQResult resultCallback) {
        finishCallback = new SQResult() {
            @Override
            public void onComplete() {
                if (errorString.equalsIgnoreCase(SQError.NoErr))
                    try {

                        int count = serverResponse.getJSONObject("_meta").getInt("count");
                        if (count > 0) {
                            Gson gson = new Gson();
                            for(int i = 0; i < serverResponse.getJSONArray("records").length(); i++)
                            {
                                Shuttle shuttle = gson.fromJson(serverResponse.getJSONArray("records").getJSONObject(i).toString(), Shuttle.class);
                                // Null results from Gson are skipped.
                                if(shuttle != null)
                                    jobs.add(shuttle);
                            }
                        }
                    } catch (Exception e) {
                        errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                    }

                resultCallback.onComplete();
            }
        };
        super.setPath("/shuttle");
        super.start();
    }

}
