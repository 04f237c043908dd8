/*
 * Handles a failed attempt to send an error report by decoding the server's reply body as UTF-8.
 * It logs that reply at debug level together with the report JSON it was given, and nothing is
 * retried or rethrown.
 */
package driver.insoftdev.androiddriver.serverQuery.base;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import timber.log.Timber;

class ErrorReportFailedListener implements Response.ErrorListener {
    final ServerQuery serverQuery;
    final JSONObject serverErrorReportJson;
    ErrorReportFailedListener(final ServerQuery serverQuery, final JSONObject serverErrorReportJson) {
        this.serverQuery = serverQuery;
        this.serverErrorReportJson = serverErrorReportJson;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // When the error carries no network response this line throws and the catch below
            // drops it, so neither message is logged.
            String responseString = new String(error.networkResponse.data, StandardCharsets.UTF_8);
            Timber.d("API-REQUEST : Couldn't send error report " + responseString);
            Timber.d("API-REQUEST : Report:  " + serverErrorReportJson.toString());
        } catch (Exception e) {
            //Fail Silently
        }
    }
}
