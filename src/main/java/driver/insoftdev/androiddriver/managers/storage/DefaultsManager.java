/*
 * Persists app settings and cached data as small private files in the app's internal storage, one
 * file per key, with the key string as the file name. Global values such as the company ID,
 * credentials, flags and numbers are written on the calling thread through writeStringToFile and
 * read back through readStringFromFile. Passing null to a write deletes the file, and a missing or
 * unreadable file makes a read return the caller's default. Per-user values add the driver id to
 * the key and are written on a background task next to a "_ts" file holding the write time;
 * readUserStringFromFile drops them once the AppSettings cache TTL has passed, unless forceLoad is
 * set. Booleans, numbers, JSON objects and job lists are stored as strings through these same
 * calls, and a request log file can be appended to, deleted or uploaded.
 */
package driver.insoftdev.androiddriver.managers.storage;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.Shuttle;
import driver.insoftdev.androiddriver.serverQuery.base.LoginCredentials;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultsManager {


    /**
     * Suffix added to a per-user storage key to name the companion file that holds that key's
     * write time in epoch milliseconds.
     */
    private static final String timestampString = "_ts";

    /**
     * Each constant's value is used as a file name in internal storage, and some values differ
     * from their constant names. Changing a value leaves the data saved under the old file name
     * unreachable.
     */
    public static final String CSDefaultCompanyID = "CSDefaultCompanyID";
    public static final String CSDefaultDriverTopupStoredTranzactions = "CSDefaultDriverPupot";
    public static final String CSDefaulDriverCompensations = "CSDefaulDriverCompensations";
    public static final String CSDefaultLocationHistory = "CSDefaultLocationHistoryV2";
    public static final String CSDefaultAccount = "CSDefaultAccount";
    public static final String CSDefaultAccountCars = "CSDefaultAccountCars";
    public static final String CSDefaultAllocatedJobs = "CSDefaultAllocatedJobs";
    public static final String CSDefaultsNotificationSound = "CSDefaultsNotificationSound";
    public static final String CSDefaultCompanyLogo = "CSDefaultCompanyLogo";
    public static final String CSDefaultDoneJobs = "CSDefaultDoneJobs";
    public static final String CSDefaultPostLoginData = "CSDefaultPostLoginData";
    public static final String CSMaskedPhoneSID = "CSMaskedPhoneSID";
    public static final String CSSavedCredentials = "CSSavedCredentials";
    public static final String CSOBSDevice = "CSOBSDevice";
    public static final String CSOBSProtocol = "CSOBSProtocol";
    public static final String CSDayMode = "CSDayMode";
    public static final String CSDefaultDriverShifts = "CSDefaultDriverShifts";
    public static final String CSLocationDisclaimer = "CSLocationDisclaimer";
    public static final String CSRememberAccount = "CSRememberAccount";
    public static final String CSLastCacheTTL = "CSLastCacheTTL";
    public static final String CSLastApiTest = "CSLastApiTest";
    public static final String CSLastApiLive = "CSLastApiLive";
    public static final String CSLastEnvironment = "CSLastEnvironment";
    public static final String CSDefaultDriverCarTypes = "CSDefaultDriverCarTypes";
    public static final String CSChatConversations = "CSChatConversations";
    public static final String CSPendingChatMessages = "CSPendingChatMessages";
    public static final String CSNavigatorApp = "CSNavigatorApp";
    public static final String CSNavigatorGoogle = "CSNavigatorGoogle";
    public static final String CSNavigatorWaze = "CSNavigatorWaze";
    public static final String CSDefaultSocketNotificationTemplates = "CSDefaultSocketNotificationTemplates";
    public static final String CSAppLanguage = "CSAppLanguageV2";
    public static final String CSBidEnabled = "CSBidEnabled";
    public static final String CSFancyFingerprint = "CSTutorialKey";
    public static final String CSStoredRemoteNotifications = "CSStoredRemoteNotifications";
    public static final String CSCompanyAppBackgroundImageName = "CSCompanyAppBackgroundImageName";

    /**
     * A missing file gives an empty string. The result is lower-cased to match what setCompanyID
     * stores.
     */
    public static String getCompanyID() {
        String companyID= DefaultsManager.readStringFromFile(DefaultsManager.CSDefaultCompanyID);
        if (companyID==null)
            companyID="";
        return companyID.toLowerCase();
    }

    /**
     * Null is stored as an empty string, so this method never deletes the company ID file the way
     * writeStringToFile(null) would.
     */
    public static void setCompanyID(String newID) {
        if (newID==null)
            newID="";
        newID = newID.toLowerCase();
        DefaultsManager.writeStringToFile(newID, DefaultsManager.CSDefaultCompanyID);
    }


    /**
     * Example: key "CSDefaultDoneJobs" with idUser 42 gives the file "CSDefaultDoneJobs42". With a
     * null id the bare key is used, so every logged-out session shares one file.
     */
    static String getStorageUserKey(String keyName, Integer idUser) {

        return keyName+((idUser==null)?"":idUser);
    }

    public static String readUserStringFromFile(String keyName) {

        return readUserStringFromFile(keyName, false);
    }

    public static String readUserStringFromFile(String keyName, boolean forceLoad) {
        // The driver id is used only when logged in with a nonzero id_driver; otherwise null
        // selects the bare key. This must match the rule in writeUserStringToFile, or reads would
        // look for a different file than writes created.
        Integer idUser = (AccountManager.getInstance().isLogged() && (AccountManager.getInstance().driver_2.id_driver != 0)) ? AccountManager.getInstance().driver_2.id_driver : null;
        return DefaultsManager.readUserStringFromFile(keyName, idUser, forceLoad);
    }

    /**
     * Reads the whole file line by line; readLine strips line breaks, so multi-line content comes
     * back joined without them. Any exception while opening or reading the data file returns null.
     */
    public static String readUserStringFromFile(String keyName, Integer idUser, boolean forceLoad) {
        String storageKey = getStorageUserKey(keyName, idUser);

        String data = null;
        try {
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(AppSettings.getDefaultContext().openFileInput(storageKey)));
            StringBuffer inputBuffer = new StringBuffer();
            String inputString;
            while ((inputString = inputReader.readLine()) != null) {
                inputBuffer.append(inputString);
            }
            // Without forceLoad the "_ts" file must also exist. If it is missing, openFileInput
            // throws, the outer catch runs, and null is returned even though the data file exists.
            if (!forceLoad) {
                BufferedReader inputTimeReader = new BufferedReader(new InputStreamReader(AppSettings.getDefaultContext().openFileInput(storageKey + timestampString)));
                StringBuffer inputTimeBuffer = new StringBuffer();
                String inputTimeString;
                while ((inputTimeString = inputTimeReader.readLine()) != null) {
                    inputTimeBuffer.append(inputTimeString);
                }
                // A timestamp that cannot be parsed, for example an empty file, skips the TTL
                // check and returns the data anyway.
                try {
                    Date storedDate = new Date();
                    storedDate.setTime(Long.parseLong(inputTimeBuffer.toString()));
                    long longDate = storedDate.getTime();
                    int ttl = AppSettings.getInstance().CSCacheTTL;
                    // Example: a value stored at 1,000,000 ms with CSCacheTTL 60 expires at
                    // 1,060,000 ms. A read at 1,059,999 returns the data; a read at 1,060,000 or
                    // later leaves data null.
                    longDate = longDate + ttl * 1000;
                    storedDate.setTime(longDate);
                    Date dateNow = new Date();
                    // stored data is only used while the cache TTL has not expired
                    if (dateNow.compareTo(storedDate) < 0) {
                        data = inputBuffer.toString();
                        Log.w("disk-read", keyName + " " + data);
                    }
                } catch (Exception e) {
                    data = inputBuffer.toString();
                }
            } else {
                data = inputBuffer.toString();
            }
        } catch (Exception e) {
        }
        return data;
    }


    /**
     * Uses the per-user, TTL-checked read. Any exception thrown while parsing the stored string
     * yields null, so callers cannot tell missing, expired and malformed values apart.
     */
    public static JSONObject readUserJSONObjectFromFile(String key) {
        String stored = DefaultsManager.readUserStringFromFile(key);
        try {
            return new JSONObject(stored);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * A null object deletes the per-user data file instead of writing the text "null".
     */
    public static void writeUserJSONObjectToFile(JSONObject data, String key) {
        if (data == null) {
            DefaultsManager.writeUserStringToFile(null, key);
        } else {
            DefaultsManager.writeUserStringToFile(data.toString(), key);
        }
    }

    public static void writeUserStringToFile(String data, String key) {
        // Resolves the driver id with the same rule as readUserStringFromFile, so a write and a
        // later read in the same session use the same file.
        Integer idUser = (AccountManager.getInstance().isLogged() && (AccountManager.getInstance().driver_2.id_driver != 0)) ? AccountManager.getInstance().driver_2.id_driver : null;
        DefaultsManager.writeUserStringToFile(data, idUser, key);
    }


    /**
     * Runs on AsyncTask's shared executor, so this returns before anything is on disk, and a read
     * issued right after may still see the previous content. The data file is written before the
     * timestamp file, so the TTL counts from this write. A null value deletes only the data file
     * and leaves "_ts" in place; later reads then fail on the missing data file and return null.
     */
    public static void writeUserStringToFile(String data, Integer idUser, String keyName) {
        AsyncTask.execute(() -> {
            // idUser was captured when the caller ran, so a logout before the task runs does not
            // redirect this write to another user's file.
            String keyName1 = getStorageUserKey(keyName, idUser);

            try {
                if (data != null) {
                    FileOutputStream fos = AppSettings.getDefaultContext().openFileOutput(keyName1, Context.MODE_PRIVATE);
                    fos.write(data.getBytes());
                    fos.close();
                    fos = AppSettings.getDefaultContext().openFileOutput(keyName1+timestampString, Context.MODE_PRIVATE);
                    fos.write((new Date().getTime()+"").getBytes());
                    fos.close();
                } else {
                    try {
                        File file = new File(AppSettings.getDefaultContext().getFilesDir(), keyName1);
                        file.delete();
                    } catch (Exception idle) {
                        idle.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Log.w("DISK-WRITE-ERROR", e.toString());
            }
        });

    }

    /**
     * Builds a mixed list through Gson: an entry whose "Booking" field is absent or JSON null
     * becomes a Shuttle, and any other entry becomes a Booking_Obj. A missing or expired value
     * gives an empty list, never null. Stored text that is not a JSON array also gives an empty
     * list. Non-object entries and entries Gson fails to map are skipped without notice.
     */
    public static List getJobsArrayForKey(String keystring) {
        String stored = DefaultsManager.readUserStringFromFile(keystring);
        List r = new ArrayList();
        if (stored != null) {
            JSONArray list;
            try {
                list = new JSONArray(stored);
            } catch (Exception e) {
                list = new JSONArray();
            }
            Gson gson = new Gson();
            for (int i = 0; i < list.length(); i++) {
                JSONObject object = list.optJSONObject(i);
                if (object != null) {

                    try {
                        if (object.isNull("Booking")) {
                            Shuttle shuttle = gson.fromJson(object.toString(), Shuttle.class);
                            r.add(shuttle);
                        } else {
                            Booking_Obj booking = gson.fromJson(object.toString(), Booking_Obj.class);
                            r.add(booking);
                        }
                    } // catch parseException
                    catch (Exception e) {

                    }
                }

            }
        }
        return r;
    }

    /**
     * Only credentials of type TypeSmartCar are saved, as Gson JSON. Any other type, or null,
     * clears the saved file.
     */
    public static void setSavedCredentials(LoginCredentials credentials) {
        if ((credentials != null) && credentials.type.equals(LoginCredentials.TypeSmartCar))
            DefaultsManager.writeStringToFile((new Gson()).toJson(credentials), DefaultsManager.CSSavedCredentials);
        else
            DefaultsManager.resetSavedCredentials();
    }

    /**
     * A missing file passes null to Gson, which returns null. Malformed JSON is caught and also
     * gives null.
     */
    public static LoginCredentials getSavedCredentials() {
        LoginCredentials credentials = null;
        try {
            credentials = (new Gson()).fromJson(DefaultsManager.readStringFromFile(DefaultsManager.CSSavedCredentials), LoginCredentials.class);
        } catch (Exception e) {

        }
        return credentials;
    }

    public static void resetSavedCredentials() {
        DefaultsManager.writeStringToFile(null, DefaultsManager.CSSavedCredentials);
    }

    public static void setRememberDriverAccount(boolean v) {
        DefaultsManager.writeBoolToFile(v, DefaultsManager.CSRememberAccount);
    }

    /**
     * Defaults to true when the flag has never been written.
     */
    public static boolean getRememberDriverAccountFlag() {
        return DefaultsManager.readBoolFromFile(DefaultsManager.CSRememberAccount,true);
    }

    public static void setReminderDelay(Integer delay) {
        // Stored as a double string, so 15 is written as "15.0". It is read back through
        // parseDouble and then truncated by intValue.
        DefaultsManager.writeNumberToFile((double) delay, "reminder-delay");
    }

    public static Integer getReminderDelay() {
        // Falls back to 15 when the file is missing or its text is not a number.
        return DefaultsManager.readNumberFromFile("reminder-delay", 15d).intValue();
    }

    /**
     * Functions for storing and reading data from the defaults file
     */

    public static Double readNumberFromFile(String keyName, Double def) {

        // A missing file gives null, and parseDouble(null) throws a NullPointerException. That
        // exception and any NumberFormatException are caught, leaving def as the result.
        String stored = DefaultsManager.readStringFromFile(keyName);

        Double value = def;
        try {
            value = Double.parseDouble(stored);
        } catch (Exception e) {

        }
        return value;

    }

    public static void writeNumberToFile(Double num, String key) {
        // A null number deletes the file through writeStringToFile.
        DefaultsManager.writeStringToFile((num != null) ? num.toString() : null, key);
    }


    public static String readStringFromFile(String keyName) {
        return DefaultsManager.readStringFromFile(keyName, null);
    }

    /**
     * Unlike the per-user read, there is no driver-id suffix and no TTL check. The default is
     * returned when no context is available, when the file is missing, or when reading fails.
     */
    public static String readStringFromFile(String keyName, String def) {
        if (AppSettings.getDefaultContext() == null)
            return def;
        String data = null;
        try {
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(AppSettings.getDefaultContext().openFileInput(keyName)));
            StringBuffer inputBuffer = new StringBuffer();
            String inputString;
            while ((inputString = inputReader.readLine()) != null) {
                inputBuffer.append(inputString);
            }
            data = inputBuffer.toString();
            Log.w("disk-read", keyName);
            return data;
        } catch (Exception e) {

        }
        return def;
    }

    public static Boolean readBoolFromFile(String keyName) {
        return DefaultsManager.readBoolFromFile(keyName, false);
    }

    public static Boolean readBoolFromFile(String keyName, boolean defaultValue) {
        String stored = DefaultsManager.readStringFromFile(keyName);
        if (stored == null) {
            return defaultValue;

        }
        // Only the exact text "1" counts as true. "0" or any other stored text gives false, and
        // the default applies only when the file is absent.
        return (stored.equals("1"));
    }


    /**
     * Writes synchronously on the calling thread. MODE_PRIVATE replaces any earlier contents, and
     * getBytes uses the platform default charset. Write errors are swallowed, so a failed save
     * looks the same as a successful one.
     */
    public static void writeStringToFile(String data, String keyName) {
        if (data == null) {
            AppSettings.getDefaultContext().deleteFile(keyName);
        } else {
            try {
                FileOutputStream fos = AppSettings.getDefaultContext().openFileOutput(keyName, Context.MODE_PRIVATE);
                fos.write(data.getBytes());
                fos.close();
            } catch (Exception e) {
                //Error occured while saving file.
            }
        }
    }


    /**
     * Same parsing and null-on-error behaviour as readUserJSONObjectFromFile, but on the global
     * key with no TTL or user suffix.
     */
    public static JSONObject readJSONObjectFromFile(String key) {
        String stored = DefaultsManager.readStringFromFile(key);
        try {
            return new JSONObject(stored);
        } catch (Exception e) {
            return null;
        }
    }


    public static void writeJSONObjectToFile(JSONObject data, String key) {
        if (data == null) {
            DefaultsManager.writeStringToFile(null, key);
        } else {
            DefaultsManager.writeStringToFile(data.toString(), key);
        }
    }

    public static void writeBoolToFile(Boolean data, String keyName) {
        // Writes "1" or "0", the encoding readBoolFromFile expects.
        DefaultsManager.writeStringToFile(data ? "1" : "0", keyName);
    }

    public static void log(String data) {
        try {
            // MODE_APPEND adds to the file, and each entry is followed by "\n\r\n\r" as a
            // separator.
            FileOutputStream fos = AppSettings.getDefaultContext().openFileOutput("app-request-log", Context.MODE_APPEND);
            fos.write((data+"\n\r\n\r").getBytes());
            fos.close();
        } catch (Exception e) {
            //Error occured while saving file.
        }
    }

    public static void deleteLog() {
        AppSettings.getDefaultContext().deleteFile("app-request-log");
    }

    /**
     * Reads the log and re-joins its lines with "\n". readLine treats "\n", "\r" and "\r\n" each
     * as line ends, so entry "A" followed by "B" uploads as "A\n\n\nB\n". If reading fails, pdf
     * keeps its initial 1024-byte array and that is sent instead.
     */
    public static void uploadLog() {
        StringBuffer inputBuffer = new StringBuffer();
        byte[] pdf = new byte[1024];

        try {
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(AppSettings.getDefaultContext().openFileInput("app-request-log")));
            String inputString;
            while ((inputString = inputReader.readLine()) != null) {
                inputBuffer.append(inputString + "\n");
            }
            pdf = inputBuffer.toString().getBytes("UTF-8");
        } catch (Exception e) {
        }

        // The request carries the metadata JSON as its post body and the log bytes as a text/plain
        // file part named "app-request-log.txt", posted to the "document" path.
        ServerQuery serverQuery = new ServerQuery(AppSettings.getDefaultContext(), 1);

        // create json request

        JSONObject json = new JSONObject();

        try {
            json.put("id_user", AccountManager.getInstance().driver_2.id_driver);
            json.put("permission", "private");
            json.put("description", "log" + "-" + Utilities.getServerDateStringFromDate(new Date()));
        } catch (Exception jsonException) {

        }
        serverQuery.setPostJson(json);
        serverQuery.setPath("document");
        serverQuery.addPostBytes("file", "app-request-log.txt", pdf, "text/plain");


        // On success the local log is deleted and logging is switched off in AppSettings. On any
        // other result the error string is shown and the log file is kept.
        serverQuery.setResultCallback(new SQResult() {
            @Override
            public void onComplete() {
                if (serverQuery.errorString.equals(SQError.NoErr)) {
                    DefaultsManager.deleteLog();

                    AppSettings.getInstance().loggingEnabled = false;

                    GlobalNotifier.displayInfoMessage("Uploaded\nLogging Disabled");
                } else {
                    GlobalNotifier.displayWarningMessage(serverQuery.errorString);
                }
            }
        });
        // Returns right after starting the query; deletion and the messages happen only later, in
        // onComplete.
        serverQuery.start();
    }


    /**
     * The "agoraId" and "tokenServer" files use raw key strings instead of the constants above.
     * Passing null deletes the stored file.
     */
    public static void setAgoraAppId(String id) {
        writeStringToFile(id, "agoraId");
    }

    public static String agoraAppId() {
       return readStringFromFile("agoraId");
    }

    public static void setAgoraTokenServer(String server) {
        writeStringToFile(server, "tokenServer");
    }

    /**
     * Returns null when no token server has been saved or the file cannot be read.
     */
    public static String agoraTokenServer() {
       return readStringFromFile("tokenServer");
    }

}
