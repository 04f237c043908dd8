/*
 * Leaflet implementation of AppMap, drawn in a WebView that loads a bundled HTML asset. Each map
 * operation is turned into a javascript: URL such as zoomToPosition(51.5,-0.1,13), built from
 * argument text, and posted to the WebView to run. When the page finishes loading, the configured
 * tile server is applied and the completion callback fires once. Calls that need a result register
 * a CallbackSet whose ID goes to the page as the last argument. The page answers through the
 * object exposed as wrapper, whose jsCallback looks up and runs the matching callback.
 */
package driver.insoftdev.androiddriver.userInterface.map;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.ServerCoord;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;

import java.util.ArrayList;

public class LeafletAppMap extends AppMap{

    private WebView webView;
    /**
     * Every registered callback, looked up by ID in jsCallback.
     */
    private ArrayList<CallbackSet> callbacks = new ArrayList();

    public LeafletAppMap(Context context) {
        super(context);
    }

    public LeafletAppMap(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public LeafletAppMap(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public void setup(SQResult onFinish){
        super.setup(onFinish);
        webView = new WebView(AppSettings.getDefaultContext());
        addView(webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        webView.setScrollContainer(false);
        // Runs after the asset page has loaded, so JavaScript calls made from here find the page's
        // functions defined.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The tile server is only set when the setting is neither null nor empty.
                if (AppSettings.getInstance().CSLeafletTileServer != null && !AppSettings.getInstance().CSLeafletTileServer.equals("")){
                    setTileServer(AppSettings.getInstance().CSLeafletTileServer);
                }

                if (onFinishLoading != null)
                    onFinishLoading.onComplete();
                onFinishLoading = null;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // The Java object is exposed to the page under the name wrapper; JavaScript reaches
        // jsCallback through it.
        webView.loadUrl("file:///android_asset/leaflet-mobile.html");
        webView.addJavascriptInterface(this, "wrapper");
    }

    public void setTileServer(String URL){
        callJavaScriptFunction("setTileServer", jsString(URL));
    }

    public void zoomToPosition(double lat, double lon){
        zoomToPosition(lat, lon, 13);
    }

    /**
     * Builds the argument list lat,lon,zoom; for example 51.5, -0.1 and 13 give 51.5,-0.1,13.
     */
    public void zoomToPosition(double lat, double lon, int zoom){
        String script = "";
        script = addParam(script, lat);
        script = addParam(script, lon);
        script = addParam(script, zoom);
        callJavaScriptFunction("zoomToPosition", script);
    }

    public void flyToPosition(double lat, double lon){
        flyToPosition(lat, lon, 13);
    }

    public void flyToPosition(double lat, double lon, int zoom){
        String script = "";
        script = addParam(script, lat);
        script = addParam(script, lon);
        script = addParam(script, zoom);
        callJavaScriptFunction("flyToPosition", script);
    }

    public void zoomToPolyline(){
        callJavaScriptFunction("zoomToPolyline", null);
    }

    public void addCurrentPosition(double lat, double lon, double angle){
        String script = "";
        script = addParam(script, lat);
        script = addParam(script, lon);
        script = addParam(script, angle);
        callJavaScriptFunction("addCurrentPosition", script);
    }

    public void addMarker(double lat, double lon, int type, String info, Boolean draggable, Boolean showInfo, double angle){
        String script = "";
        script = addParam(script, lat);
        script = addParam(script, lon);
        script = addParam(script, type);
        // Info is quoted and escaped by jsString, while the numbers and Booleans go in as plain
        // text; a null Boolean becomes the text null.
        script = addParam(script, jsString(info));
        script = addParam(script, draggable);
        script = addParam(script, showInfo);
        script = addParam(script, angle);
        callJavaScriptFunction("addMarker", script);
    }

    public void addPolyline(ArrayList<ServerCoord> array, int color){
        // The int colour is turned into hex text by Utilities.getHexColorFromInt and then drawn by
        // the String overload.
        addPolyline(array, Utilities.getHexColorFromInt(color));
    }

    public void addPolyline(ArrayList<ServerCoord> array, String color){
        String script = "";
        script = addParam(script, getArrayStringFromPoints(array));
        // The colour text is wrapped in single quotes so the page receives it as a JavaScript
        // string.
        script = addParam(script, "'" + color + "'");
        callJavaScriptFunction("addPolyline", script);
    }

    public void addPolygon(ArrayList<ServerCoord> array, int color, String info){
        addPolygon(array, Utilities.getHexColorFromInt(color), info);
    }

    public void addPolygon(ArrayList<ServerCoord> array, String color, String info){
        String script = "";
        script = addParam(script, getArrayStringFromPoints(array));
        script = addParam(script, "'" + color + "'");
        script = addParam(script, jsString(info));
        callJavaScriptFunction("addPolygon", script);
    }

    public void removeCurrentPosition(){
        callJavaScriptFunction("removeCurrentPosition", null);
    }

    public void clearMap(){
        // The page function invoked here is named cleanMap, unlike the Java method name.
        callJavaScriptFunction("cleanMap", null);
    }

    public void removePolygons(){
        callJavaScriptFunction("removePolygons", null);
    }

    public void removeMarkers(){
        callJavaScriptFunction("removeMarkers", null);
    }

    public void removePolylines(){
        callJavaScriptFunction("removePolylines", null);
    }

    // Quotes text as a single-quoted JavaScript string literal
    private String jsString(String text){
        String value = String.valueOf(text);
        value = value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
        return "'" + value + "'";
    }

    /**
     * The first argument goes in without a separator, and each later one is preceded by a comma;
     * the other overloads follow the same rule.
     */
    private String addParam(String current, String newParam){
        if (current.equals("")){
            return current + newParam;
        }else{
            current = current + "," + newParam;
        }
        return current;
    }

    private String addParam(String current, Boolean param){
        if (current.equals("")){
            return current + param;
        }else{
            current = current + "," + param;
        }
        return current;
    }

    private String addParam(String current, double param){
        if (current.equals("")){
            return current + param;
        }else{
            current = current + "," + param;
        }
        return current;
    }

    private String addParam(String current, int param){
        if (current.equals("")){
            return current + param;
        }else{
            current = current + "," + param;
        }
        return current;
    }

    public void callJavaScriptFunction(String functionName, String params){
        callJavaScriptFunction(functionName, params, null);
    }

    /**
     * A null params value becomes an empty argument list, so calls without arguments produce
     * name(). When a callback is given, its ID is appended as the final argument.
     */
    public void callJavaScriptFunction(String functionName, String params, StringCallback callback){
        if (params == null)
            params = "";

        String script = "javascript:" + functionName + "(";
        if (callback != null){
            CallbackSet newCallbackSet = new CallbackSet(callback);
            callbacks.add(newCallbackSet);
            params = addParam(params, newCallbackSet.callbackID);
        }

        script = script + params;
        script = script + ")";

        String finalScript = script;

        // loadUrl is run through post on the WebView's thread; any exception thrown is caught and
        // ignored.
        webView.post(() -> {
            try {
                webView.loadUrl(finalScript);
            }catch (Exception e){

            }
        });
    }

    /**
     * Called from the page as wrapper.jsCallback; Android runs such bridge methods off the main
     * thread. An unknown ID, or a set without a callback, is ignored.
     */
    @JavascriptInterface
    public void jsCallback(int callbackID, String result){
        CallbackSet set = getCallbackSet(callbackID);
        if (set != null && set.callback != null)
        {
            set.callback.onComplete(result);
        }
    }

    /**
     * Linear search that returns the first set with a matching ID, or null if none matches.
     */
    private CallbackSet getCallbackSet(int callbackID){
        for (int index = 0; index < callbacks.size(); index++) {
            CallbackSet current = callbacks.get(index);
            if (current.callbackID == callbackID){
                return current;
            }
        }

        return null;
    }

    /**
     * Static, so IDs keep counting up across all LeafletAppMap instances; the first ID handed out
     * is 0.
     */
    private static int currentCallbackID = 0;

    class CallbackSet{
        /**
         * Each new CallbackSet takes the current counter value and then increments it.
         */
        public int callbackID = getNextCallbackID();
        public StringCallback callback;

        private int getNextCallbackID(){
            return currentCallbackID++;
        }

        public CallbackSet(StringCallback newCallback){
            callback = newCallback;
        }
    }

}
