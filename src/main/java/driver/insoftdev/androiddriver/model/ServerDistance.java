/*
 * Gson-mapped route summary holding endpoints, via and route points, and leg strings, with
 * distance, previous distance and duration kept as strings.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class ServerDistance implements Serializable {
    @Expose
    public ServerCoord start, end;
    @Expose
    public ArrayList<ServerCoord> via, routePoints;
    @Expose
    public ArrayList<String> legs;
    @Expose
    public String distance, oldDistance, duration;
}
