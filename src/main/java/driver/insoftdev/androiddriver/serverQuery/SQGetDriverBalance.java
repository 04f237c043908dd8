/*
 * Requests one driver's balance and top-up history from the server. StartRequest first installs a
 * finishCallback that reads the reply, then sets the path from the driver id and starts the
 * request, so the callback is in place before the request starts. That callback fills balance and
 * history, prefixes any error, and then passes control to the caller's callback.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.TopupEntry;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQGetDriverBalance extends ServerQuery {

    /**
     * Null when records is missing; NaN when totalBalance is absent or not numeric, because
     * optDouble returns NaN.
     */
    public Double balance = null;
    /**
     * Appended to, never cleared, so reusing the instance adds to the earlier history.
     */
    public List<TopupEntry> history = new ArrayList<>();

    public SQGetDriverBalance(Context _context) {
        super(_context, 0);
    }

    public void StartRequest(Integer id_driver, SQResult finishCallbackRef) {
        finishCallback = new SQResult() {
            @Override
            public void onComplete() {

                if (errorString.equals(SQError.NoErr)) {

                    try {
                        // optJSONObject returns null for a missing records key; the call on it
                        // then throws, and balance stays null.
                        balance = serverResponse.optJSONObject("records").optDouble("totalBalance");
                    } catch (Exception e) {
                        balance = null;
                    }

                    // A missing or non-array results value leaves history empty.
                    JSONArray array = serverResponse.optJSONObject("records").optJSONArray("results");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i ++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                try {
                                    // Entries Gson cannot map are skipped silently, so history can
                                    // hold fewer items than results.
                                    TopupEntry te = new Gson().fromJson(obj.toString(), TopupEntry.class);
                                    history.add(te);
                                } catch (Exception e) {}
                            }
                        }
                    }
                }

                if (!errorString.equalsIgnoreCase(SQError.NoErr)) {
                    errorString = Localization.capitalizedSentence(R.string.get_balance_request_failed) + "\n" + errorString;
                }

                finishCallbackRef.onComplete();
            }
        };

        try {
            // The id goes into the path, e.g. driver 42 gives driver_balance/by_driver/42.
            super.setPath("driver_balance/by_driver/" + id_driver);
        } catch (Exception e) {
            errorString = Localization.capitalizedSentence(R.string.get_balance_request_failed) + "\n" + e.getLocalizedMessage();
        }

        // When setup failed, the caller is notified directly and no request is made; the installed
        // callback is not run, so its prefix is not added twice.
        if (errorString.equals(SQError.NoErr))
            super.start();
        else
            finishCallbackRef.onComplete();
    }

}
