package driver.insoftdev.androiddriver.serverQuery.base.gsonUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains a Factory for generating configured Gson instances.
 */
public class CustomGson {

    /**
     * Returns a basic configured Gson instance.
     */
    public static Gson get() {
        final GsonBuilder builder = new GsonBuilder();
        // Only the boxed Double, Long and Integer types get these adapters; primitive double, long
        // and int fields keep Gson's default handling.
        builder.registerTypeAdapter(Double.class, new DoubleTypeAdapter());
        builder.registerTypeAdapter(Long.class, new LongTypeAdapter());
        builder.registerTypeAdapter(Integer.class, new IntegerTypeAdapter());
        return builder.create();
    }

    /**
     * Helper to throw more useful exceptions on missing values
     */
    public static String getString(JSONObject jsonObject, String name) throws JSONException {
        // The key must be present and not JSON null, so a null value is rejected with the key name
        // rather than read as text.
        if (jsonObject == null || !jsonObject.has(name) || jsonObject.isNull(name))
            throw new JSONException("missing value for key " + name);
        return jsonObject.getString(name);
    }

    /**
     * Avoids errors on null values
     */
    public static String optString(JSONObject jsonObject, String name) {
        return optString(jsonObject, name, null);
    }

    /**
     * Avoids errors on null values
     */
    public static String optString(JSONObject jsonObject, String name, String fallback) {
        // isNull is true for an absent key as well as JSON null, so both give the fallback instead
        // of the text "null".
        if (jsonObject == null || jsonObject.isNull(name)) {
            return fallback;
        }
        return jsonObject.optString(name, fallback);
    }

    /**
     * Puts a value into the given JSONObject if it isn't null
     *
     * Otherwise it puts it as {@link JSONObject#NULL}
     */
    public static void safePut(JSONObject jsonObject, String key, Object value) {
        // If put throws (for example on a non-finite number), the key is left unset and nothing is
        // reported.
        try {
            if (value != null) {
                jsonObject.put(key, value);
            } else {
                jsonObject.put(key, JSONObject.NULL);
            }
        } catch (Exception e) {
        }
    }
}
