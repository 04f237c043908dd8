/*
 * String codes choosing between the email and fingerprint login screens.
 */
package driver.insoftdev.androiddriver.model.notenums;

public class CSLoginScreenType {
    public static final String Email = "email";
    public static final String Fingerprint = "fingerprint";
}
