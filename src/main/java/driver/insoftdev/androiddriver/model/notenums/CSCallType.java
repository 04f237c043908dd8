/*
 * String labels telling incoming calls from outgoing calls.
 */
package driver.insoftdev.androiddriver.model.notenums;

public class CSCallType {
    public static final String Incoming = "Incoming";
    public static final String Outgoing = "Outgoing";
}
