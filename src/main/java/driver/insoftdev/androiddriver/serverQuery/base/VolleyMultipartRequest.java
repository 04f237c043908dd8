/*
 * Builds a multipart/form-data body by hand and passes the raw network response back unparsed.
 * Subclasses override getParams for text fields and getByteData for files. getBody writes each
 * non-null text field, then each file, between boundary lines, and getBodyContentType advertises
 * that same boundary so the server can split the parts. The delivered result is the
 * NetworkResponse itself, with cache headers taken from it.
 */
package driver.insoftdev.androiddriver.serverQuery.base;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request sending getParams() as text fields and getByteData() as file parts of a multipart/form-data body.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private static final String LINE = "\r\n";
    /**
     * One boundary per request object, built from the creation time; getBody and
     * getBodyContentType must use this same value or the server cannot find the parts.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Map<String, String> headers;
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Map<String, String> headers,
                                  Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's default headers.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Returns no files by default, so a subclass that does not override this sends text fields
        // only.
        return null;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null)
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Null values are skipped entirely; concatenation would otherwise send the
                    // text "null".
                    if (entry.getValue() == null) continue;
                    // For field "id" with value 7, this writes the boundary line, the
                    // Content-Disposition line and a blank line, then "7" and CRLF.
                    write(body, "--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE + LINE);
                    write(body, entry.getValue() + LINE);
                }
            Map<String, DataPart> files = getByteData();
            if (files != null)
                for (Map.Entry<String, DataPart> entry : files.entrySet()) {
                    DataPart part = entry.getValue();
                    write(body, "--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.fileName + "\"" + LINE);
                    if (part.type != null) write(body, "Content-Type: " + part.type + LINE);
                    write(body, LINE);
                    if (part.content != null) body.write(part.content);
                    write(body, LINE);
                }
            // The closing delimiter is the boundary followed by two dashes, marking the end of the
            // body.
            write(body, "--" + boundary + "--" + LINE);
        } catch (IOException e) {
            // write is declared to throw IOException, which ByteArrayOutputStream does not do; on
            // this path the request gets a null body.
            return null;
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // UTF-8 so non-ASCII field names, values and file names reach the server as typed.
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        if (listener != null) listener.onResponse(response);
    }
}
