/*
 * Delivers an integer action code together with a list of string values.
 */
package driver.insoftdev.androiddriver.interfaces;

import java.util.List;

public interface SimpleMultiInputCallback
{
    void onComplete(int actionCode, List<String> values);
}
