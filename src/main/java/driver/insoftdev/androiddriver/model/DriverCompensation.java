/*
 * Records a driver compensation for a booking together with a local file, checks whether that file
 * exists and builds a short description.
 */
package driver.insoftdev.androiddriver.model;

import java.io.File;

/**
 * Object holding information of a driver compensation
*/
public class DriverCompensation {
    public final static String Parking = "parking";

    public Integer id_booking;
    public String filePath;
    public Double value;
    public String type;
    public Boolean uploaded = false;

    /**
     * False for a missing file or a null filePath, because new File(null) throws and the exception
     * is swallowed.
     */
    public boolean hasValidFile() {
        File f = null;
        try {
            f = new File(this.filePath);
        } catch (Exception e) {}

        return f != null && f.exists();
    }

    public String description() {
        if (id_booking == null) {
            return "compensation";
        }

        // Once id_booking is set, type must be non-null. A parking claim for booking 42 gives
        // "Parking fee for booking 42"; other types give just "42".
        if (type.equals(DriverCompensation.Parking)) {
            return String.format("Parking fee for booking %s", id_booking);
        }

        return id_booking.toString();
    }
}
