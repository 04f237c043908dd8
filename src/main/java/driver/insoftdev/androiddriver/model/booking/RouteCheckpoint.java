/*
 * One point of a route (pickup, dropoff or via) holding an address, coordinates and a one-letter
 * type code. Gson handles the exposed fields, while coords and index are only local. The validity
 * check, coordinate-based equality, localized title and scaled map icon all branch on these
 * values, and the type code picks the title and icon.
 */
package driver.insoftdev.androiddriver.model.booking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import com.google.gson.annotations.Expose;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.GeoPoint;

import java.io.Serializable;

public class RouteCheckpoint
    implements Serializable, Cloneable
{
    @Expose
    public String address;
    @Expose
    public String address_details;
    @Expose
    public Double lat;
    @Expose
    public Double lng;
    @Expose
    public String type;
    @Expose
    public Double id_zone;

    /**
     * Not exposed to Gson, and neither constructor sets it.
     */
    public Location coords;
    /**
     * Used only in the via title: index 2 gives "Via 2". The no-arg constructor sets it to -1.
     */
    public Integer index;

    public static String TypePickup = "p";
    public static String TypeDropoff = "d";
    public static String TypeVia = "w";

    public RouteCheckpoint()
    {
        // Zero coordinates and empty strings let isValid, getTitle and getIcon run on a fresh
        // checkpoint without dereferencing null.
        lng = lat = 0d;
        address = "";
        index = -1;
        type = "";

        address_details = "";
    }

    /**
     * Copies address, details, type and coordinates only, so index, coords and id_zone stay null
     * on the copy.
     */
    public RouteCheckpoint(RouteCheckpoint checkpoint)
    {
        address = checkpoint.address;
        address_details = checkpoint.address_details;
        type = checkpoint.type;
        lat = checkpoint.lat;
        lng = checkpoint.lng;
    }

    public GeoPoint getGeoPoint()
    {
        return new GeoPoint(lat, lng);
    }

    public boolean isValid()
    {
        // Needs a non-empty address and at least one non-zero coordinate, because (0,0) counts as
        // unset: lat 0, lng 5 is valid, but lat 0, lng 0 is not.
        return (!address.equals("")) && (getGeoPoint().latitude != 0 || getGeoPoint().longitude != 0);
    }

    public boolean isEqualToCheckpoint(RouteCheckpoint checkpoint)
    {
        if (checkpoint == null)
        {
            return false;
        }

        // Equality is by coordinates alone through Double.equals, so a pickup and a dropoff at the
        // same spot match whatever their address or type.
        if (checkpoint.lat.equals(lat) && checkpoint.lng.equals(lng))
        {
            return true;
        }

        return false;
    }

    public String getTitle()
    {
        if (type.equals(TypePickup))
        {
            return Localization.capitalizeEachWord(R.string.pickup);
        }
        else if (type.equals(TypeDropoff))
        {
            return Localization.capitalizeEachWord(R.string.dropoff);
        }
        else if (type.equals(TypeVia))
        {
            return Localization.capitalizeEachWord(R.string.via) + " " + index;
        }

        // Unknown type codes, including the empty default, give an empty title.
        return "";
    }

    public Bitmap getIcon(Context context)
    {
        // Picks the drawable that matches the type code; any other code yields null, and null is
        // returned unscaled.
        Bitmap icon = (type.equals(TypePickup)) ? BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_pickup_icon) : (type.equals(TypeDropoff)? BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_dropoff_icon) : (type.equals(TypeVia) ? BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_via_icon) : null));
        if (icon != null)
        {
            // Resized to a square whose side is Utilities.getDPFromPixels(40), with bilinear
            // filtering on.
            icon = Bitmap.createScaledBitmap(icon, Utilities.getDPFromPixels(40), Utilities.getDPFromPixels(40), true);
        }
        return icon;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Shallow copy: the clone shares the coords Location object with the original.
        return super.clone();
    }
}
