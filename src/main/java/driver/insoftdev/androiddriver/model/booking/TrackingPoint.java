/*
 * One recorded position with a server-clock timestamp, coordinates, speed and an integer type
 * code. Points are built from an Android Location, or from none at all. They turn into ServerCoord
 * objects to measure distance between points, and typeForStatus maps an operator status name to a
 * type code.
 */
package driver.insoftdev.androiddriver.model.booking;

import android.location.Location;

import com.google.gson.annotations.Expose;

import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.model.ServerCoord;
import driver.insoftdev.androiddriver.ntp.ServerDate;

import java.io.Serializable;

public class TrackingPoint
        implements Serializable
{
    /**
     * Codes travel as plain integers in the type field; 7 has no constant here.
     */
    public static final int TypeOperatorUpdate = 1;     //From dashboard
    public static final int TypeDeallocated = 2;        //Allocated for this trip, but got unallocated later
    public static final int TypeStart = 3;
    public static final int TypeWaitingStart = 4;
    public static final int TypeIntermediate = 5;       //Regular update
    public static final int TypeEnd = 6;
    public static final int TypeOperatorUpdateDOW = 8;  //From dashboard
    public static final int TypeOperatorUpdateDAP = 9;  //From dashboard
    public static final int TypeOperatorUpdatePOB = 10; //From dashboard
    public static final int TypeOperatorUpdateDone = 11;//From dashboard
    public static final int TypeWaitingStop = 12;       //Stop of an wait time

    /**
     * Exact, case-sensitive match: "DOW" gives 8 and "Done" gives 11, while anything else, such as
     * "Confirmed", falls back to 1.
     */
    public static int typeForStatus(String status) {
        switch (status) {
            case "DOW": return TypeOperatorUpdateDOW;
            case "DAP": return TypeOperatorUpdateDAP;
            case "POB": return TypeOperatorUpdatePOB;
            case "Done": return TypeOperatorUpdateDone;
            default: return TypeOperatorUpdate;
        }
    }


    @Expose
    public String timestamp;
    @Expose
    public Double lng;
    @Expose
    public Double lat;
    @Expose
    public Integer speed;
    @Expose
    public Integer type; //One of the Type* constants above

    /**
     * Default point: empty timestamp, (0,0), speed 0, intermediate type.
     */
    public TrackingPoint()
    {
        timestamp = "";
        lng = lat = 0d;
        speed = 0;
        type= TypeIntermediate;
    }

    public TrackingPoint(Location loc)
    {
        this(loc, TypeIntermediate);
    }

    public TrackingPoint(Location loc, int pointType)
    {
        super();

        // The time comes from ServerDate formatted by Utilities, not from the Location's own fix
        // time.
        timestamp = Utilities.getServerStringFromDate(ServerDate.getDate());

        if (loc != null)
        {
            lat = loc.getLatitude();
            lng = loc.getLongitude();
            // getSpeed is a float in meters per second; intValue truncates, so 4.9 becomes 4.
            speed= Double.valueOf(loc.getSpeed()).intValue();
        }
        else
        {
            // Without a location the point sits at (0,0) with speed 0 but still gets a timestamp
            // and the given type.
            lat = 0.0;
            lng = 0.0;
            speed = 0;
        }

        type= pointType;
    }

    public ServerCoord getServerCoord()
    {
        ServerCoord serverCoord = new ServerCoord();

        // If copying the coordinates throws, the coord falls back to (0,0).
        try
        {
            serverCoord.lat= lat;
            serverCoord.lng= lng;
        }
        catch (Exception ex)
        {
            serverCoord.lat= 0.0;
            serverCoord.lng= 0.0;
        }

        return serverCoord;
    }

    /**
     * Returns the distance in meters to target point
     */
    public float distanceTo(TrackingPoint point)
    {
        // Both points go through ServerCoord.getLocation, then Location.distanceTo measures
        // between them.
        return getServerCoord().getLocation().distanceTo(point.getServerCoord().getLocation());
    }

}
