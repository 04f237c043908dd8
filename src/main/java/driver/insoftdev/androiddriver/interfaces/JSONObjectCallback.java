/*
 * Delivers a JSONObject response together with an error code string.
 */
package driver.insoftdev.androiddriver.interfaces;

import org.json.JSONObject;

public interface JSONObjectCallback {
    void onComplete(JSONObject responseJSON, String errorCode);
}
