/*
 * String codes for asap, later and airport journeys, compared case-sensitively.
 */
package driver.insoftdev.androiddriver.model.notenums;

public class CSJourneyType {
    public static String Asap = "asap";
    public static String Later = "later";
    public static String Airport = "airport";
}
