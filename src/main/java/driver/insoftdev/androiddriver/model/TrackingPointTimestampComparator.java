/*
 * Orders tracking points by their parsed timestamps. Both strings are parsed on every comparison,
 * so sorting parses each timestamp many times.
 */
package driver.insoftdev.androiddriver.model;

import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.model.booking.TrackingPoint;

import java.util.Comparator;

public class TrackingPointTimestampComparator implements Comparator<TrackingPoint> {
    @Override
    public int compare(TrackingPoint first, TrackingPoint second) {
        return Utilities.getDateFromString(first.timestamp).compareTo(Utilities.getDateFromString(second.timestamp));
    }
}
