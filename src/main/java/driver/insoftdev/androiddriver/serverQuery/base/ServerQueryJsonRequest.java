/*
 * Volley JSON request tied to a ServerQuery. Method, URL, body and listeners go straight to
 * JsonObjectRequest, and only the headers come from the owning query.
 */
package driver.insoftdev.androiddriver.serverQuery.base;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

class ServerQueryJsonRequest extends JsonObjectRequest {
    final ServerQuery serverQuery;
    ServerQueryJsonRequest(final ServerQuery serverQuery, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.serverQuery = serverQuery;
    }
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley asks for headers while performing the request, so the query's header state at
        // send time, not at construction, is what goes out.
        return serverQuery.getHeader();
    }
}
