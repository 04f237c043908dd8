/*
 * Loads plot zones and keeps only those with more than two coordinates. Start sets the path and
 * passes a completion lambda to start. The lambda walks "records", builds a PlotZone from each
 * object and adds it to plotZones. A record that fails to parse is skipped silently, while a
 * missing records array replaces errorString with a parse-failure message.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.PlotZone;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;

import org.json.JSONArray;

public class SQGetPlotZones extends ServerQuery {

    /**
     * Only appended to, never cleared here, so repeated calls on one instance accumulate zones.
     */
    public ArrayList<PlotZone> plotZones = new ArrayList<>();

    public SQGetPlotZones(Context con) {
        super(con, 0);
    }

    public void Start(final SQResult result) {
        super.setPath("plot_zone");
        super.start(() -> {
            if (errorString.equalsIgnoreCase(SQError.NoErr))
                try {
                    JSONArray records = serverResponse.getJSONArray("records");
                    for (int i = 0; i < records.length(); i++) {
                        // Each record has its own try, so one bad zone does not discard the rest.
                        try {
                            PlotZone plotZone = new PlotZone(records.getJSONObject(i));
                            // Fewer than three points cannot enclose an area, so a zone with 2
                            // coordinates is dropped.
                            if (plotZone.coordinates.size() > 2)
                                plotZones.add(plotZone);
                        } catch (Exception ex) {
                        }
                    }
                } catch (Exception ex) {
                    errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                }
            if (!errorString.equalsIgnoreCase(SQError.NoErr))
                errorString = Localization.capitalizedSentence(R.string.get_plot_zones_failed) + errorString;
            result.onComplete();
        });
    }

}
