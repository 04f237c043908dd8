/*
 * Fetches localized strings with fallbacks and changes their case, and switches the app locale to
 * a stored language. Each lookup without a Context uses AppSettings' default context and delegates
 * to the Context variant, which goes through getString. setLocale reads the saved language code
 * and returns a Context whose resources use it. Callers must use the returned Context, because on
 * Android 7+ it is a newly created one. getAvailableLanguages and getAvailableLanguagesShort are
 * parallel lists matched by index.
 */
package driver.insoftdev.androiddriver.managers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;

import java.util.ArrayList;
import java.util.Locale;

public class Localization {

    public static String getString(int id) {
        return getString(id, AppSettings.getDefaultContext());
    }

    public static String getString(int id, Context context) {
        try {
            // Any failure, such as an unknown ID or a null context, yields the marker
            // "MISSING_STRING" instead of throwing.
            return context.getString(id);
        } catch (Exception e) {
            return "MISSING_STRING";
        }
    }

    public static String uppercaseString(int id) {
        return uppercaseString(id, AppSettings.getDefaultContext());
    }

    public static String uppercaseString(int id, Context context) {
        return getString(id, context).toUpperCase();
    }

    public static String capitalizedSentence(int id) {
        return capitalizedSentence(id, AppSettings.getDefaultContext());
    }

    public static String capitalizedSentence(int id, Context context) {
        String toCap =  getString(id, context);
        // Only the first character is uppercased and the rest keeps its case. Exceptions are not
        // caught here, so an empty resource string throws from substring(0, 1).
        return toCap.substring(0, 1).toUpperCase() + toCap.substring(1);
    }

    public static String capitalizeEachWord(int id) {
        return capitalizeEachWord(id, AppSettings.getDefaultContext());
    }

    public static String capitalizeEachWord(int id, Context context) {
        try {
            String toCap =  getString(id, context);

            StringBuffer strBuff = new StringBuffer();
            String[] arrString = toCap.split(" ");
            String s;
            for (int i = 0; i < arrString.length; i++) {
                s = arrString[i];
                // The first word and any word longer than two characters get a capital initial;
                // shorter words stay as written. Example: "list of bids" becomes "List of Bids".
                if (i == 0 || s.length() > 2) {
                    // An empty word, from an empty string or a leading space, has no ch[0]. The
                    // resulting exception makes the method return "MISSING_STRING".
                    char[] ch = s.trim().toCharArray();
                    ch[0] = Character.toUpperCase(ch[0]);
                    s = new String(ch);
                }
                strBuff.append(s).append(" ");
            }
            // Trimming drops the space appended after the last word.
            return strBuff.toString().trim();
        } catch (Exception e) {
            return "MISSING_STRING";
        }
    }

    public static Context setLocale(Context context) {
        // With no stored language the context is returned untouched and the system locale stays in
        // effect.
        String language = DefaultsManager.readStringFromFile("CSAppLanguageV2");
        if (language != null) {
            Locale locale = new Locale(language);
            // Also changes the JVM default Locale, which affects formatting that depends on Locale
            // across the app.
            Locale.setDefault(locale);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return updateResourcesLocale(context, locale);
            } else {
                return updateResourcesLocaleLegacy(context, locale);
            }
        } else {
            return context;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Before Android 7, the existing Resources are updated in place and the same Context is
        // returned.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    public static ArrayList<String> getAvailableLanguages() {
        // Display names in the same order as the codes in getAvailableLanguagesShort: index i in
        // one list matches index i in the other.
        return new ArrayList<String>() {{
            add(capitalizeEachWord(R.string.english));
            add(capitalizeEachWord(R.string.romanian));
            add(capitalizeEachWord(R.string.arabic));
            add(capitalizeEachWord(R.string.french));
            add(capitalizeEachWord(R.string.spanish));
            add(capitalizeEachWord(R.string.chinese));
            add(capitalizeEachWord(R.string.german));
            add(capitalizeEachWord(R.string.portuguese));
            add(capitalizeEachWord(R.string.russian));
        }};
    }

    public static ArrayList<String> getAvailableLanguagesShort() {
        return new ArrayList<String>() {{
            // Two-letter language codes of the kind setLocale passes to new Locale.
            add("en");
            add("ro");
            add("ar");
            add("fr");
            add("es");
            add("zh");
            add("de");
            add("pt");
            add("ru");
        }};
    }
}
