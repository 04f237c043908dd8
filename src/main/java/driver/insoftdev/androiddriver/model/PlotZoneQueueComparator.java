/*
 * Orders plot zones by ascending queue; a null queue on either side throws NullPointerException.
 */
package driver.insoftdev.androiddriver.model;

import java.util.Comparator;

public class PlotZoneQueueComparator implements Comparator<PlotZone> {
    @Override
    public int compare(PlotZone first, PlotZone second) {
        return first.queue.compareTo(second.queue);
    }
}
