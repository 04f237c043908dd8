/*
 * Sends a shuttle status change to the server and, once it succeeds, mirrors the new status onto
 * the local Shuttle object. updateShuttle builds the JSON body and decides whether a request is
 * needed at all; Start sets the path and body, wraps the caller's callback so failures carry a
 * localized prefix, and runs the inherited query. The outcome is read afterwards from errorString
 * and updatedShuttle.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.booking.Shuttle;
import driver.insoftdev.androiddriver.model.notenums.CSShuttleStatus;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQUpdateShuttle extends ServerQuery {
    
    /**
     * Set only after a request that ended without error; it points at the same Shuttle instance
     * that was passed in.
     */
    public Shuttle updatedShuttle                   = null;
    
    public SQUpdateShuttle(Context context){
        super(context, 2);
    }
    
    /**
     * A null status means there is nothing to change, so no request is sent and the callback fires
     * at once.
     */
    public void updateShuttle(Shuttle shuttle, String validCSShuttleStatus, SQResult resultCallback){
        JSONObject params = new JSONObject();
        int changes = 0;
        try {
            JSONObject shuttleChanges = null;
            if (validCSShuttleStatus != null){
                shuttleChanges = new JSONObject();
                shuttleChanges.put("status", validCSShuttleStatus);
                // Moving a shuttle back to Unallocated also sends an explicit JSON null for
                // id_driver_to_car, which clears the driver assignment in the same update.
                if(validCSShuttleStatus.equals(CSShuttleStatus.Unallocated)){
                    shuttleChanges.put("id_driver_to_car", JSONObject.NULL);
                }
            }
            if (shuttleChanges != null) {
                params.put("Shuttle", shuttleChanges);
                changes+=1;
            }
        }
        catch (Exception ignored){
            // A JSON build failure is recorded here, so the code below skips the request and goes
            // to the error branch.
            errorString = Localization.capitalizedSentence(R.string.update_job_failed) + "\n" + ignored.getLocalizedMessage();
        }
        
        if (errorString.equals(SQError.NoErr)) {
            if (changes == 0) {
                if (resultCallback != null) {
                    resultCallback.onComplete();
                }
            } else {
                Start(shuttle.id_shuttle, params, new SQResult() {
                    @Override
                    public void onComplete() {
                        // The new status is taken from the body that was sent, not from the server
                        // response, so the local object matches what was requested.
                        if (errorString.equals(SQError.NoErr) && params.optJSONObject("Shuttle") != null && params.optJSONObject("Shuttle").optString("status") != null) {
                            shuttle.status = params.optJSONObject("Shuttle").optString("status");
                            updatedShuttle = shuttle;
                        }
                        if (resultCallback != null) {
                            resultCallback.onComplete();
                        }
                    }
                });
            }
        }
        else{
            resultCallback.onComplete();
        }
    }
    
    public void Start(Integer idShuttle, JSONObject params, SQResult resultCallback){
        finishCallback = new SQResult() {
            @Override
            public void onComplete() {
                // A server error is kept but prefixed with the localized "update job failed"
                // sentence, on its own line above the original text.
                if (!errorString.equalsIgnoreCase(SQError.NoErr)){
                    errorString = Localization.capitalizedSentence(R.string.update_job_failed) + "\n" + errorString;
                }
                
                if (resultCallback != null){
                    resultCallback.onComplete();
                }
            }
        };
        
        super.setPath("shuttle/" + idShuttle);
        super.setPostJson(params);
        super.start();
    }
}
