/*
 * Serializable set of tracking point lists keyed by status name (Cancelled, Done, DAP, DOW,
 * Confirmed, POB), plus a general history list, each starting empty so a payload lacking a key
 * leaves an empty list.
 */
package driver.insoftdev.androiddriver.model.booking;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrackingHistory
        implements Serializable
{
    @Expose
    public List<TrackingPoint> Cancelled = new ArrayList<>();
    @Expose
    public List<TrackingPoint> Done = new ArrayList<>();
    @Expose
    public List<TrackingPoint> DAP = new ArrayList<>();
    @Expose
    public List<TrackingPoint> DOW = new ArrayList<>();
    @Expose
    public List<TrackingPoint> Confirmed = new ArrayList<>();
    @Expose
    public List<TrackingPoint> POB = new ArrayList<>();
    @Expose
    public List<TrackingPoint> history = new ArrayList<>();
}
