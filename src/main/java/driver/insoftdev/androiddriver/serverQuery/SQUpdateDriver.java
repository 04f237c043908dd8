/*
 * Sends profile changes for the account manager's driver_2 as a form post to "driver/<id_driver>",
 * optionally with a file under the "picture" field. On failure the request error is prefixed with
 * the localized update-profile-failed sentence before the optional callback runs.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.io.File;

import org.json.JSONObject;

public class SQUpdateDriver extends ServerQuery {
    public SQUpdateDriver(Context ctx) {
        super(ctx, 1);
    }
    public void update(JSONObject driverJson, File uploadFile, final SQResult resultCallback) {

        // Sets the inherited timeout to 20 for this request, which may carry a picture file.
        timeout=20;

        super.setPath("driver/"+AccountManager.getInstance().driver_2.id_driver);

        super.setPostJson(driverJson);

        super.setToForm(true);
        // Without a file, only the JSON fields are sent.
        if(uploadFile!=null)
            super.addPostFile(uploadFile, "picture");
        super.start(()->{
            if(!errorString.equals(SQError.NoErr))
                errorString=Localization.capitalizedSentence(R.string.update_profile_failed)+"\n"+errorString;
            if(resultCallback!=null)
                resultCallback.onComplete();
        });
	}
}
