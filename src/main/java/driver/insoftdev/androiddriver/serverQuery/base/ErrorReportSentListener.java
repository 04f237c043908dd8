/*
 * Volley response listener for JSON replies that writes a debug log line once an error report
 * request has been answered; it keeps the ServerQuery it was built with.
 */
package driver.insoftdev.androiddriver.serverQuery.base;

import com.android.volley.Response;

import org.json.JSONObject;

import timber.log.Timber;

class ErrorReportSentListener implements Response.Listener<JSONObject> {
    final ServerQuery serverQuery;
    ErrorReportSentListener(final ServerQuery serverQuery) {
        this.serverQuery = serverQuery;
    }
    @Override
    public void onResponse(JSONObject jsonObject) {
        Timber.d("API-REQUEST : Error report was sent");
    }
}
