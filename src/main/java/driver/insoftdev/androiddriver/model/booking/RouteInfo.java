/*
 * Serializable route made of checkpoints plus a list of Double leg values; clone is shallow, so a
 * copy shares both lists with the original.
 */
package driver.insoftdev.androiddriver.model.booking;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class RouteInfo
    implements Serializable, Cloneable
{
    @Expose
    public ArrayList<RouteCheckpoint> points_list = new ArrayList<>();
    @Expose
    public ArrayList<Double> legs = new ArrayList<>();

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
