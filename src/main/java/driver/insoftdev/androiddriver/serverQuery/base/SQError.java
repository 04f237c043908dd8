/*
 * Holds the error strings that server queries compare against: NoErr marks success and the others
 * are localized messages, built once when the class loads.
 */
package driver.insoftdev.androiddriver.serverQuery.base;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;

public class SQError {
    
    /**
     * This sentinel is compared by equality across all queries, so errorString must hold exactly
     * this value on success.
     */
    public static String NoErr                  = "Nothing to do here, move along";
    
    public static String VersionError           = Localization.capitalizedSentence(R.string.update_application_to_latest_version);
    public static String NoConnectionError      = Localization.capitalizedSentence(R.string.no_internet);
    public static String CanceledError          = Localization.capitalizedSentence(R.string.you_canceled);
}
