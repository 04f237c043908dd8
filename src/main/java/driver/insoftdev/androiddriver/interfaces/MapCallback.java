/*
 * Delivers an untyped Map with an error code, and declares two string key constants.
 */
package driver.insoftdev.androiddriver.interfaces;

import java.util.Map;

public interface MapCallback
{
    String MapKeyTracking = "MapKeyTracking";
    String MapKeyView = "MapKeyView";

    void onComplete(Map mapObj, String errorCode);
}
