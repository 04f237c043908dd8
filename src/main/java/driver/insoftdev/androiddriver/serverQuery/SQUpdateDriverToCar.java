/*
 * Switches the online and available flags of driver_2's current driver-to-car record on the
 * server. setOnline and setAvailable each build a "DriverToCar" object and pass it to the shared
 * private update. update posts it to "driver_to_car/<id_driver_to_car>" and routes completion
 * through finalizeRequest. The setters keep the flags consistent: going offline also clears
 * available, and becoming available also sets online.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQUpdateDriverToCar extends ServerQuery{
	public SQUpdateDriverToCar(Context ctx) {
		super(ctx, 2);	
	}

    /**
     * A null _b fails unboxing inside the try, so it is reported as a build error through the
     * callback.
     */
    public void setOnline(Boolean _b, final SQResult resultCallback){
        JSONObject postObj=new JSONObject();
        try {
            JSONObject jdtc=new JSONObject();
            // true sends only online 1 and leaves available unchanged; false sends online 0 and
            // available 0.
            jdtc.put("online", _b?1:0);
            if(!_b) //going offline
                jdtc.put("available", 0);
            postObj.put("DriverToCar", jdtc);
        }catch (Exception e) {
            errorString= Localization.capitalizedSentence(R.string.update_driver_to_car_failed)+"\n"+e.getLocalizedMessage();
        }

        if(errorString.equals(SQError.NoErr)) //error returns from above
            update(postObj, resultCallback);
        else if(resultCallback!=null)
            resultCallback.onComplete();
    }

    public void setAvailable(Boolean _b, final SQResult resultCallback){
        JSONObject postObj=new JSONObject();
        try {
            JSONObject jdtc=new JSONObject();
            // true sends available 1 and online 1; false sends only available 0 and leaves online
            // as it is.
            jdtc.put("available", _b?1:0);
            if(_b) //available
                jdtc.put("online", 1);
            postObj.put("DriverToCar", jdtc);
        }catch (Exception e) {
            errorString= Localization.capitalizedSentence(R.string.update_driver_to_car_failed)+"\n"+e.getLocalizedMessage();
        }

        if(errorString.equals(SQError.NoErr)) //error returns from above
            update(postObj, resultCallback);
        else if(resultCallback!=null)
            resultCallback.onComplete();
    }

	
	private void update(JSONObject postObj, final SQResult resultCallback){

        // The handler is set before the path is built; a failure in the try below calls the
        // callback directly instead.
        finishCallback=() -> finalizeRequest(resultCallback);
		try{
			// If driver_2 or its driverToCar is null, the exception is caught below, turned into
			// errorString, and the request is never started.
			super.setPath("driver_to_car"+"/"+ AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car);
			super.setPostJson(postObj);
			super.start();
			
		} catch(Exception e){
			errorString= Localization.capitalizedSentence(R.string.update_driver_to_car_failed)+"\n"+e.getLocalizedMessage();
			if(resultCallback!=null)
				resultCallback.onComplete();
		}
	}
	
	
	
	
	/**
	 * Shared by both setters, so any request error carries the same localized prefix.
	 */
	private void finalizeRequest(final SQResult resultCallback){
		if(!errorString.equals(SQError.NoErr))
			errorString= Localization.capitalizedSentence(R.string.update_driver_to_car_failed)+"\n"+errorString;
		if(resultCallback!=null)
			resultCallback.onComplete();
	}
}
