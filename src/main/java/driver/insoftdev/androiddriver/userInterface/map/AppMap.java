/*
 * Base layout for an in-app map, with a factory that picks a concrete map from the CSDisplayedMap
 * setting. The concrete maps are a Google Maps view and a WebView-based Leaflet map. Callers first
 * call setup with a completion callback, which subclasses fire once their map is ready, and then
 * use the drawing and camera methods. Here those methods are empty no-ops, so only overridden
 * behaviour has any effect. Two shared helpers convert coordinate lists: one into nested-array
 * text and one from LatLng objects.
 */
package driver.insoftdev.androiddriver.userInterface.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.ServerCoord;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;

import java.util.ArrayList;

public class AppMap extends RelativeLayout {

    /**
     * Map-provider values compared against the CSDisplayedMap setting; only TypeGoogle is checked
     * in create.
     */
    public static final String TypeGoogle = "google";
    public static final String TypeApple = "apple";
    public static final String TypeLeafLet = "openstreet";

    /**
     * Style values compared against the displayed-map-style setting; StyleStandard, or any
     * unmatched value, keeps the provider's default look.
     */
    public static final String StyleStandard = "standard";
    public static final String StyleSatellite = "satellite";
    public static final String StyledHybrid = "hybrid";
    public static final String StyleDark = "standardDark";

    /**
     * Marker type codes passed to addMarker; each subclass maps them to its own icon.
     */
    public static final int PICKUP_ICON = 1;
    public static final int DROPOFF_ICON = 2;
    public static final int VIA_ICON = 3;
    public static final int DRIVER_ICON = 4;
    public static final int DRIVER_ICON_RED = 5;

    public static final int PIN_1 = 7;
    public static final int PIN_2 = 8;
    public static final int PIN_3 = 9;
    public static final int PIN_4 = 10;
    public static final int PIN_5 = 11;
    public static final int PIN_6 = 12;
    public static final int PIN_7 = 13;

    /**
     * Completion callback set by setup; subclasses call it once and then set it to null.
     */
    protected SQResult onFinishLoading;


    /**
     * Any setting other than TypeGoogle, including TypeApple, yields the Leaflet map.
     */
    public static AppMap create(Context context){
        if (AppSettings.getInstance().CSDisplayedMap.equals(TypeGoogle)){
            return new GoogleAppMap(context);
        }else{
            return new LeafletAppMap(context);
        }
    }

    public AppMap(Context context) {
        super(context);
    }

    public AppMap(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public AppMap(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Subclasses call this first and then build their view; the callback fires later, when loading
     * finishes.
     */
    public void setup(SQResult onFinishLoading){
        this.onFinishLoading = onFinishLoading;
    }

    public void zoomToPosition(double lat, double lon){
    }

    public void zoomToPosition(double lat, double lon, int zoom){
    }

    public void flyToPosition(double lat, double lon){
    }

    public void flyToPosition(double lat, double lon, int zoom){
    }

    public void zoomToPolyline(){
    }

    public void addCurrentPosition(double lat, double lon, double angle){
    }

    public void addMarker(double lat, double lon, int type, String info, Boolean draggable, Boolean showInfo, double angle){
    }

    public void addPolyline(ArrayList<ServerCoord> array, int color){
    }

    public void addPolyline(ArrayList<ServerCoord> array, String color){
    }

    public void addPolygon(ArrayList<ServerCoord> array, int color, String info){
    }

    public void addPolygon(ArrayList<ServerCoord> array, String color, String info){
    }

    public void removeCurrentPosition(){
    }

    public void clearMap(){
    }

    public void removePolygons(){
    }

    public void removeMarkers(){
    }

    public void removePolylines(){
    }

    /**
     * Builds nested-array text of lat,lng pairs, adding a comma after every pair except the last.
     * For example, (1.5, 2.0) and (3.0, 4.0) give [[1.5,2.0],[3.0,4.0]], and an empty list gives
     * [].
     */
    protected String getArrayStringFromPoints(ArrayList<ServerCoord> array){
        String data = "[";

        for (int ind = 0; ind < array.size(); ind++) {
            ServerCoord point = array.get(ind);
            data = data + "[" + point.lat + "," + point.lng + "]";

            if (ind != array.size() - 1)
                data = data + ",";
        }

        data = data + "]";

        return data;
    }

    /**
     * A null input returns an empty list rather than null; each LatLng becomes a new ServerCoord
     * in the same order.
     */
    public static ArrayList<ServerCoord> latlngToSeverCoords(ArrayList<LatLng> latlng){
        ArrayList<ServerCoord> array = new ArrayList();

        if (latlng == null){
            return array;
        }

        for (LatLng point : latlng){
            ServerCoord coord = new ServerCoord();
            coord.lat = point.latitude;
            coord.lng = point.longitude;
            array.add(coord);
        }

        return array;
    }

}
