/*
 * Posts the caller's JSON as form data to "car/<id_car>". On failure it prefixes the localized
 * update-car-failed sentence to the request error, then calls the optional callback.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQUpdateCar extends ServerQuery{
	public SQUpdateCar(Context ctx) {
		super(ctx, 1);
	}
	
	/**
	 * uploadObj is passed through unchanged, and the completion handler is given straight to start
	 * rather than stored in finishCallback.
	 */
	public void update(Integer id_car, JSONObject uploadObj, final SQResult resultCallback) {
		super.setPath("car/"+id_car);
		super.setPostJson(uploadObj);
		super.setToForm(true);

		this.start(()->{
            if(!errorString.equals(SQError.NoErr))
                errorString= Localization.capitalizedSentence(R.string.update_car_failed)+"\n"+errorString;
            if(resultCallback!=null)
                resultCallback.onComplete();
        });
		
	}
}
