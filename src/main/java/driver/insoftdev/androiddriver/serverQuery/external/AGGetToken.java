/*
 * Fetches an RTC token by pointing the query at a URL built from its arguments and reading
 * rtcToken from the JSON reply into token.
 */
package driver.insoftdev.androiddriver.serverQuery.external;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

public class AGGetToken extends ServerQuery {
    public String token;
    public AGGetToken(Context c) {
        super(c, 0);
    }
    public void getToken(String host, int uid, String channelName, int role, SQResult result) {
        // For host h, channel c, role 1 and uid 7 this gives h/rtc/c/1/uid/7/?expiry=18000.
        String resource = host + "/rtc/" + channelName + "/" + role + "/uid/" + uid + "/?expiry=18000";
        overwriteResource(resource);
        super.start(new SQResult() {
            @Override
            public void onComplete() {
                // On a request error token is left untouched; a reply without rtcToken sets the
                // parse-failure message instead.
                if (errorString.equals(SQError.NoErr)) {
                    try {
                        token = serverResponse.getString("rtcToken");
                    }
                    catch (Exception e) {
                        errorString = Localization.getString(R.string.uderstand_server_response_failed);
                    }
                }
                // Called on every outcome without a null check, so result must not be null.
                result.onComplete();
            }
        });
    }
}
