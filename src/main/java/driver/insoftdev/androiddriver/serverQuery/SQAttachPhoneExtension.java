/*
 * Asks the server to attach a phone extension and, on success, parses the returned record into
 * phoneExtension. Start first wraps the caller's callback in a completion handler and stores it in
 * the inherited finishCallback field, then builds the POST body. The base query is started only if
 * building the body left errorString equal to SQError.NoErr; otherwise the caller is told at once.
 * Inside the handler any failure, including a parse failure, is prefixed with the
 * R.string.get_phone_extension_failed text before the caller's callback runs.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.PhoneExtension;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQAttachPhoneExtension extends ServerQuery
{
    /**
     * Stays null until a successful response is parsed and is not cleared when a new call starts,
     * so a failed call leaves any earlier value in place.
     */
    public PhoneExtension phoneExtension = null;

    public SQAttachPhoneExtension(Context context)
    {
        super(context, 1);
    }

    public void Start(String extensionNumber, String nowTimeIso, SQResult finishCallback)
    {
        this.finishCallback = new SQResult()
        {

            @Override
            public void onComplete()
            {
                // Parsing is tried only after a successful request. A missing records or data
                // object makes root or data null, and the resulting exception turns into the
                // unexpected-error text.
                if (SQAttachPhoneExtension.this.errorString.equals(SQError.NoErr))
                    try
                    {
                        JSONObject root = SQAttachPhoneExtension.this.serverResponse.optJSONObject("records");

                        JSONObject data = root.optJSONObject("data");

                        Gson gson = new Gson();

                        SQAttachPhoneExtension.this.phoneExtension = gson.fromJson(data.toString(), PhoneExtension.class);
                    }
                    catch (Exception ex)
                    {
                        SQAttachPhoneExtension.this.errorString = Localization.capitalizedSentence(R.string.unexpected_error);
                    }

                if (!SQAttachPhoneExtension.this.errorString.equalsIgnoreCase(SQError.NoErr))
                {
                    SQAttachPhoneExtension.this.errorString = Localization.capitalizedSentence(R.string.get_phone_extension_failed) + "\n" + SQAttachPhoneExtension.this.errorString;
                }

                // finishCallback here is the Start parameter, which shadows the inherited field of
                // the same name, so this reaches the caller rather than this handler again.
                if (finishCallback != null)
                    finishCallback.onComplete();
            }
        };
        try
        {
            super.setPath("config/attach_extension");
            JSONObject json = new JSONObject();

            json.put("phone_number", extensionNumber);
            json.put("alias", nowTimeIso);

            super.setPostJson(json);
        }
        catch (Exception ex)
        {
            this.errorString = Localization.capitalizedSentence(R.string.get_phone_extension_failed) + "\n" + ex.getLocalizedMessage();
        }

        // The else path calls the caller's callback directly and skips the handler, which is why
        // the catch above adds the failure prefix itself.
        if (this.errorString.equals(SQError.NoErr))
        {
            super.start();
        }
        else
            finishCallback.onComplete();
    }
}
