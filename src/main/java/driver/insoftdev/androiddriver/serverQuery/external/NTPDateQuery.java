/*
 * Fetches the current time from an NTP server over UDP on a background thread and hands it back on
 * the UI thread of the default activity. The callback receives null when the host lookup or the
 * request fails.
 */
package driver.insoftdev.androiddriver.serverQuery.external;

import android.os.AsyncTask;

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.ntp.DateCallback;

import java.net.InetAddress;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class NTPDateQuery {

    public static final String TIME_SERVER = "time.google.com";

    public void fetchGMTDate(DateCallback callback) {
        AsyncTask.execute(() -> {
            Date date = null;
            try {
                NTPUDPClient timeClient = new NTPUDPClient();
                InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
                TimeInfo timeInfo = timeClient.getTime(inetAddress);
                // The server's transmit timestamp, converted to Java milliseconds. The resulting
                // Date is an instant, so no time zone is applied.
                long returnTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();
                date = new Date(returnTime);
            } catch (Exception ignored) { }
            Date finalDate = date;
            AppSettings.getDefaultActivity().runOnUiThread(() -> {
                if (callback != null)
                    callback.onComplete(finalDate);
            });
        });
    }

}
