/*
 * Google Maps implementation of AppMap. setup embeds a MapView and receives the GoogleMap
 * asynchronously; until then the map field is null and drawing and camera calls quietly do
 * nothing. Each created polygon, polyline and marker is kept in a list so the remove methods can
 * delete it from the map. Polygons and their popup texts sit in two parallel lists that share an
 * index, which the polygon click listener relies on. The current-location marker is tracked on its
 * own field.
 */
package driver.insoftdev.androiddriver.userInterface.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.ServerCoord;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;

import java.util.ArrayList;

public class GoogleAppMap extends AppMap{

    /**
     * Null until getMapAsync delivers the map, so every method that uses it checks for null first.
     */
    private GoogleMap map;

    /**
     * Same index as polygonsPopups; the entries must be added and cleared together.
     */
    private ArrayList<Polygon> polygons = new ArrayList();
    private ArrayList<String> polygonsPopups = new ArrayList();
    private ArrayList<Polyline> polylines = new ArrayList();
    private ArrayList<Marker> markers = new ArrayList();
    /**
     * Kept outside markers, so removeMarkers leaves it on the map; only removeCurrentPosition or
     * clearMap removes it.
     */
    private Marker currentLocationMarker;

    public GoogleAppMap(Context context) {
        super(context);
    }

    public GoogleAppMap(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public GoogleAppMap(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public void setup(SQResult onFinish){
        super.setup(onFinish);

        MapView basicMap = new MapView(AppSettings.getDefaultContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The value -1 equals RelativeLayout.TRUE, so the map is pinned to all four parent edges.
        layoutParams.addRule(ALIGN_PARENT_TOP, -1);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM, -1);
        layoutParams.addRule(ALIGN_PARENT_START, -1);
        layoutParams.addRule(ALIGN_PARENT_END, -1);
        addView(basicMap,layoutParams);
        // A MapView needs these lifecycle calls forwarded before it draws; the saved state comes
        // from AppSettings.
        basicMap.onCreate(AppSettings.getSavedInstanceState());
        basicMap.onResume();

        // Called once the map is ready; the listeners and the completion callback are only set up
        // from here.
        basicMap.getMapAsync(googleMap -> {
            if (googleMap  == null)
                return;

            map = googleMap;


            // Satellite and hybrid switch the map type. The dark style loads a raw JSON style
            // resource, and if that fails the default look is kept.
            if (AppSettings.getInstance().CSDisplayedMapStyle.equals(StyleSatellite)){
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }else if(AppSettings.getInstance().CSDisplayedMapStyle.equals(StyledHybrid)){
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }else if (AppSettings.getInstance().CSDisplayedMapStyle.equals(StyleDark)){
                try {
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(AppSettings.getDefaultContext(), R.raw.google_map_night_style));
                } catch (Exception e) { }
            }

            setListeners();

            // Fires the completion callback at most once, then clears it.
            if (onFinishLoading != null)
                onFinishLoading.onComplete();
            onFinishLoading = null;
        });
    }

    private void setListeners(){
        // indexOf returns -1 for a polygon not held in polygons; that index and any index past the
        // popup list are ignored, so no message is shown.
        map.setOnPolygonClickListener(polygon -> {
            int index = polygons.indexOf(polygon);

            if (index >= polygonsPopups.size() || index < 0)
                return;

            GlobalNotifier.displayInfoMessage(polygonsPopups.get(index));
        });
    }

    public void zoomToPolyline(){

    }

    public void zoomToPosition(double lat, double lon){
        // Default zoom level 13, also used by flyToPosition.
        zoomToPosition(lat, lon, 13);
    }

    /**
     * moveCamera jumps straight to the target, while flyToPosition uses animateCamera to move
     * there smoothly.
     */
    public void zoomToPosition(double lat, double lon, int zoom){
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                new LatLng(lat, lon), zoom);

        if (this.map != null){
            map.moveCamera(cameraUpdate);
        }

    }

    public void flyToPosition(double lat, double lon){
        flyToPosition(lat, lon, 13);
    }

    public void flyToPosition(double lat, double lon, int zoom){
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                new LatLng(lat, lon), zoom);

        if (this.map != null){
            map.animateCamera(cameraUpdate);
        }
    }

    /**
     * Removes any earlier current-location marker first, so at most one is shown. It is neither
     * draggable nor opens an info window.
     */
    public void addCurrentPosition(double lat, double lon, double angle){
        if (currentLocationMarker != null){
            currentLocationMarker.remove();
        }

        currentLocationMarker = addGoogleMapMarker(lat, lon, R.drawable.top_car_icon_green, Localization.capitalizedSentence(R.string.current_location), false, false, angle);
    }

    /**
     * Maps the type code to a drawable; DROPOFF_ICON and VIA_ICON share the same icon, and an
     * unmatched type leaves markerIcon at 0.
     */
    public void addMarker(double lat, double lon, int type, String info, Boolean draggable, Boolean showInfo, double angle){
        int markerIcon = 0;

        if (type == PICKUP_ICON)
            markerIcon = R.drawable.nav_pickup_icon;
        else if(type == DROPOFF_ICON || type == VIA_ICON)
            markerIcon = R.drawable.nav_dropoff_icon;
        else if(type == DRIVER_ICON)
            markerIcon = R.drawable.top_car_icon_available;
        else if(type == DRIVER_ICON_RED)
            markerIcon = R.drawable.top_car_icon_unavailable;
        else if(type == PIN_1)
            markerIcon = R.drawable.route_pin_1;
        else if(type == PIN_2)
            markerIcon = R.drawable.route_pin_2;
        else if(type == PIN_3)
            markerIcon = R.drawable.route_pin_3;
        else if(type == PIN_4)
            markerIcon = R.drawable.route_pin_4;
        else if(type == PIN_5)
            markerIcon = R.drawable.route_pin_5;
        else if(type == PIN_6)
            markerIcon = R.drawable.route_pin_6;
        else if(type == PIN_7)
            markerIcon = R.drawable.route_pin_7;

        Marker newMarker = addGoogleMapMarker(lat, lon, markerIcon, info, draggable, showInfo, angle);
        // addGoogleMapMarker returns null when the map is not ready or the drawable cannot be
        // loaded, and then nothing is tracked.
        if (newMarker != null)
            markers.add(newMarker);
    }

    public void addPolyline(ArrayList<ServerCoord> array, String color){
        // Color.parseColor accepts text such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for text it cannot parse.
        addPolyline(array, Color.parseColor(color));
    }

    /**
     * Points with a null lat or lng are skipped; if the map is not ready yet, the converted list
     * is thrown away and nothing is drawn.
     */
    public void addPolyline(ArrayList<ServerCoord> array, int color){
        ArrayList<LatLng> array_googlelatlng = new ArrayList();
        for (ServerCoord point : array) {
            if (point.lat != null && point.lng != null){
                array_googlelatlng.add(
                        new LatLng(point.lat, point.lng)
                );
            }
        }

        if (map == null)
            return;

        Polyline polyline = map.addPolyline(new PolylineOptions()
                .addAll(array_googlelatlng)
                .width(6.0f)
                .color(color)
                .visible(true));
        polylines.add(polyline);
    }

    public void addPolygon(ArrayList<ServerCoord> array, String color, String info){
        addPolygon(array, Color.parseColor(color), info);
    }

    public void addPolygon(ArrayList<ServerCoord> array, int color, String info){
        ArrayList<LatLng> array_googlelatlng = new ArrayList();
        for (ServerCoord point : array) {
            if (point.lat != null && point.lng != null){
                array_googlelatlng.add(
                        new LatLng(point.lat, point.lng)
                );
            }
        }

        if (map == null)
            return;

        // Clickable so the polygon listener fires; the fill is the stroke colour passed through
        // Utilities.adjustAlpha with 0.2.
        Polygon polygon = map.addPolygon(new PolygonOptions()
                .addAll(array_googlelatlng)
                .strokeColor(color)
                .strokeWidth(3.0f)
                .clickable(true)
                .fillColor(Utilities.adjustAlpha(color, 0.2f)));

        // Both lists grow together, so a polygon's index also finds its popup text.
        polygons.add(polygon);
        polygonsPopups.add(info);
    }

    public void removeCurrentPosition(){
        if (currentLocationMarker != null)
            currentLocationMarker.remove();

        currentLocationMarker = null;
    }

    public void clearMap(){
        this.removeCurrentPosition();
        this.removePolygons();
        this.removePolylines();
        this.removeMarkers();
    }

    public void removePolygons(){
        for (Polygon polygon : polygons) {
            polygon.remove();
        }
        polygons.clear();
        // Clearing the popups along with the polygons keeps the two lists aligned for later
        // additions.
        polygonsPopups.clear();
    }

    public void removeMarkers(){
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public void removePolylines(){
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
    }

    /**
     * Draws the vector drawable onto a square ARGB bitmap of side Utilities.getDPFromPixels(40),
     * because the marker icon needs a bitmap. The angle becomes the marker rotation in degrees,
     * and info becomes its title, which the info window shows when showInfo is true.
     */
    public Marker addGoogleMapMarker(double lat, double lon, int icon, String info, Boolean draggable, Boolean showInfo, double angle){
        if (map == null)
            return null;

        Drawable vectorDrawable = ResourcesCompat.getDrawable(AppSettings.getDefaultContext().getResources(), icon, null);
        if (vectorDrawable == null)
            return null;

        Bitmap bitmap = Bitmap.createBitmap(
                Utilities.getDPFromPixels(40),
                Utilities.getDPFromPixels(40),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);

        MarkerOptions markerOptions = new MarkerOptions().draggable(draggable).position(new LatLng(lat, lon)).title(info).icon(
                BitmapDescriptorFactory.fromBitmap(bitmap)).rotation((float)angle);

        Marker newMarker = map.addMarker(markerOptions);
        if (showInfo)
            newMarker.showInfoWindow();
        return newMarker;
    }

}
