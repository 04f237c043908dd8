/*
 * Callback that receives a fetched date, or null when fetching fails.
 */
package driver.insoftdev.androiddriver.ntp;

import java.util.Date;

public interface DateCallback {
    void onComplete(Date date);
}
