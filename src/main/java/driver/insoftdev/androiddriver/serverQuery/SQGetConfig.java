/*
 * Fetches the public app settings from config/public and keeps the records object. The no-argument
 * Start delegates with null credentials. The full Start enables caching, sets credentials only
 * when both user and pass are given, and starts the base query. Its handler stores records on
 * success, prefixes any error with the app-settings-failed text and then calls the caller back.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.serverQuery.base.LoginCredentials;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQGetConfig extends ServerQuery
{
    /**
     * Set only on success; when the records object is missing or a request fails, it keeps its
     * previous value.
     */
    public JSONObject records;

    public SQGetConfig(Context context)
    {
        super(context, 0);
    }

    public void Start(SQResult finishCallback)
    {
        Start(null, null, finishCallback);
    }

    public void Start(String user, String pass, SQResult finishCallback)
    {
        setAllowCache(true);
        // Credentials are set only when both user and pass are non-null. If either is null, this
        // call sets no credentials.
        if (user != null && pass != null)
            setCredentials(LoginCredentials.smartCar(user, pass));

        super.setPath("config/public");

        super.start(() ->
        {


            if (errorString.equalsIgnoreCase(SQError.NoErr))
            {
                try
                {
                    this.records = serverResponse.getJSONObject("records");

                }
                catch (Exception eqe)
                {
                    errorString = Localization.capitalizedSentence(R.string.get_app_settings_failed) + "\n" + Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                }
            }

            if (!errorString.equalsIgnoreCase(SQError.NoErr))
            {
                errorString = Localization.capitalizedSentence(R.string.get_app_settings_failed) + "\n" + errorString;
            }

            finishCallback.onComplete();
        });

    }
}
