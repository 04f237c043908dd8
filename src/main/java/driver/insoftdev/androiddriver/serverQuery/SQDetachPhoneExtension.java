/*
 * Asks the server to detach a phone extension by posting its identifier, and keeps no response
 * data. Start installs a completion handler that only prefixes any error with the detach-failed
 * text before calling the caller back. It then builds the POST body and starts the base query only
 * if that left errorString at SQError.NoErr.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQDetachPhoneExtension extends ServerQuery
{

    public SQDetachPhoneExtension(Context context)
    {
        super(context, 1);
    }

    /**
     * result is sent as the extensionid field. A null finishCallback is tolerated both on the
     * direct path and inside the handler.
     */
    public void Start(String result, SQResult finishCallback)
    {
        this.finishCallback = new SQResult()
        {

            @Override
            public void onComplete()
            {
                if (!SQDetachPhoneExtension.this.errorString.equalsIgnoreCase(SQError.NoErr))
                {
                    SQDetachPhoneExtension.this.errorString = Localization.capitalizedSentence(R.string.detach_phone_extension_failed) + "\n" + SQDetachPhoneExtension.this.errorString;
                }

                if (finishCallback != null)
                    finishCallback.onComplete();
            }
        };
        try
        {
            super.setPath("config/detach_extension");
            JSONObject json = new JSONObject();

            json.put("extensionid", result);

            super.setPostJson(json);
        }
        catch (Exception ex)
        {
            this.errorString = Localization.capitalizedSentence(R.string.detach_phone_extension_failed) + "\n" + ex.getLocalizedMessage();
        }

        // On a setup failure the handler is skipped and the caller is reached directly, so the
        // catch above adds the detach-failed prefix itself.
        if (this.errorString.equals(SQError.NoErr))
        {
            super.start();
        }
        else if (finishCallback != null)
            finishCallback.onComplete();
    }
}
