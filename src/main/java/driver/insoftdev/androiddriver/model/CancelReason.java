/*
 * Holds one cancellation reason with its numeric key and its visibility and enabled flags.
 */
package driver.insoftdev.androiddriver.model;

public class CancelReason {
    public String reason;
    public Integer key;
    public Boolean driver_invisible;
    public Boolean enabled;
}
