/*
 * String codes for the stages and end states of a booking, plus a check that a string is one of
 * them.
 */
package driver.insoftdev.androiddriver.model.notenums;

import java.util.Arrays;

public class CSBookingStatus {
    public static final String Unallocated = "Unallocated";
    public static final String PreAllocated = "PreAllocated";
    public static final String Allocated = "Allocated";
    public static final String Confirmed = "Confirmed";
    public static final String DOW = "DOW";
    public static final String DAP = "DAP";
    public static final String POB = "POB";
    public static final String Cancelled = "Cancelled";
    public static final String Done = "Done";

    public static boolean validStatus(String status) {
        if (status == null) {
            return false;
        } else {
            // The match is exact and case-sensitive, so "done" or " Done" returns false.
            return Arrays.asList(Unallocated, PreAllocated, Allocated, Confirmed, DOW, DAP, POB, Cancelled, Done).contains(status);
        }
    }
}
