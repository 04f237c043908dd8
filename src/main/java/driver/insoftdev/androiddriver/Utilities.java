/*
 * Static helpers for the rest of the app, grouped into dates, durations and numbers, UI,
 * validation and encoding, files, and device checks. The date helpers parse server strings by
 * trying several US-locale patterns in turn, and format display strings in the device locale. The
 * week and month bounds are built from dayStart and lastMoment. Distance, price and unit output
 * read the unit system, its symbol and the currency code from the AppSettings singleton. Helpers
 * that get no Context use AppSettings' default context. Most parsers and converters return null,
 * an empty string or their input when the input is bad, instead of throwing. writeFileToStorage
 * runs on its own thread and reports back on the main thread.
 */
package driver.insoftdev.androiddriver;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;
import timber.log.Timber;

public class Utilities {
    /**
     * The server patterns are always used with Locale.US, both for sending and as the first parse
     * attempts, so digits stay Latin whatever the device language is.
     */
    public static final String ServerDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    public static final String ServerDateFormat = "yyyy-MM-dd";
    public static final String ServerTimeFormat = "HH:mm";

    // ============ DATES ============

    private static String format(Date date, String pattern) {
        // Display formatting uses the device locale, so month names are localized. A null date
        // gives "", while the server formatters below give null.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Tries the patterns in the order given and returns the first successful parse. Strict,
     * non-lenient parsing makes an out-of-range field such as month 13 fail instead of rolling
     * over into the next year.
     */
    private static Date parse(String value, String... patterns) {
        // A null or blank value returns null before any pattern is tried.
        if (value == null || value.trim().isEmpty()) return null;
        for (String pattern : patterns) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
                parser.setLenient(false);
                // A pattern that throws falls through to the next one.
                return parser.parse(value.trim());
            } catch (Exception ignored) { }
        }
        return null;
    }

    public static Date getDateFromString(String value) {
        // The order matters because parse reads only as much of the string as the pattern needs.
        // If the date-only pattern came first, it would accept a full date-time and drop the time.
        // The 'T' variant accepts ISO-style date-time separators.
        return parse(value, ServerDateTimeFormat, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", ServerDateFormat);
    }

    public static Date getDateFromOnlyDateString(String value) {
        return parse(value, ServerDateFormat);
    }

    public static Date getDateFromOnlyTimeString(String value) {
        // The form with seconds comes first for the same reason: "HH:mm" would accept "08:30:15"
        // and lose the seconds.
        return parse(value, "HH:mm:ss", ServerTimeFormat);
    }

    public static String getServerStringFromDate(Date date) {
        // A null date gives null here, unlike the display helpers, which give "".
        return date == null ? null : new SimpleDateFormat(ServerDateTimeFormat, Locale.US).format(date);
    }

    public static String getServerDateStringFromDate(Date date) {
        return date == null ? null : new SimpleDateFormat(ServerDateFormat, Locale.US).format(date);
    }

    public static String getTimeStringFromDate(Date date) {
        return format(date, ServerTimeFormat);
    }

    public static String getHourStringFromDate(Date date) {
        return format(date, ServerTimeFormat);
    }

    public static String getNiceStringFromDate(Date date) {
        return format(date, "dd MMM yyyy, HH:mm");
    }

    public static String getNiceDateStringFromDate(Date date) {
        return format(date, "dd MMM yyyy");
    }

    public static String getNiceStringFromDateString(String value) {
        return getNiceStringFromDate(getDateFromString(value));
    }

    public static String getMonthDatStringFromDate(Date date) {
        return format(date, "MMM dd");
    }

    public static String getYearStringFromDate(Date date) {
        return format(date, "yyyy");
    }

    public static String getReadableTimestamp(Date date) {
        // A fixed US pattern without separators gives a sortable, file-name-friendly stamp.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date);
    }

    /**
     * Returns a new Calendar set to midnight of the same day in the default time zone. Callers
     * modify it freely.
     */
    private static Calendar dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Steps one millisecond back from the start of the next period to give an inclusive end. The
     * Calendar passed in is modified.
     */
    private static Date lastMoment(Calendar nextPeriodStart) {
        nextPeriodStart.add(Calendar.MILLISECOND, -1);
        return nextPeriodStart.getTime();
    }

    /** Monday 00:00:00.000 of the date's week. */
    public static Date weekStart(Date date) {
        Calendar calendar = dayStart(date);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and (d+5)%7 counts days since Monday:
        // Monday 2→0, Wednesday 4→2, Sunday 1→6. Sunday therefore belongs to the week that began
        // six days earlier, whatever the locale's first day of the week is.
        calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return calendar.getTime();
    }

    /** Sunday 23:59:59.999 of the date's week. */
    public static Date weekEnd(Date date) {
        Calendar calendar = dayStart(weekStart(date));
        // Adding seven calendar days, rather than a fixed number of milliseconds, still lands on
        // the next Monday's midnight across a daylight-saving change.
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        return lastMoment(calendar);
    }

    public static Date monthStart(Date date) {
        Calendar calendar = dayStart(date);
        // Together with dayStart, this gives the 1st of the month at 00:00:00.000.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static Date monthEnd(Date date) {
        Calendar calendar = dayStart(monthStart(date));
        // Adding one month moves from the 1st to the next 1st, whatever the month's length, and
        // December rolls into January. The step back of 1 ms then gives the last day at
        // 23:59:59.999.
        calendar.add(Calendar.MONTH, 1);
        return lastMoment(calendar);
    }

    /** Days from first to second, a started day counting as a whole one (wall-clock time, so DST-safe). */
    public static int daysBetween(Date first, Date second) {
        TimeZone zone = TimeZone.getDefault();
        // Each instant gets its own zone offset added, so an hour lost or gained to daylight
        // saving between the two does not skew the count.
        long wallFirst = first.getTime() + zone.getOffset(first.getTime());
        long wallSecond = second.getTime() + zone.getOffset(second.getTime());
        // Examples: 1.5 days apart gives 2, equal instants give 0, and second 1.5 days before
        // first gives -1, because ceil moves toward zero for negative values.
        return (int) Math.ceil((wallSecond - wallFirst) / 86400000.0);
    }

    /** Rounds up to the next multiple of the given minutes, seconds cleared. */
    public static Date roundDateToMinute(Date date, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // For example, 10:07:30 with a 15-minute step gives a remainder of 7.
        int remainder = calendar.get(Calendar.MINUTE) % minutes;
        // Only an exact multiple with zero seconds and milliseconds stays as it is. 10:15:00.000
        // is unchanged, but 10:15:00.500 moves on to 10:30.
        boolean aligned = remainder == 0 && calendar.get(Calendar.SECOND) == 0 && calendar.get(Calendar.MILLISECOND) == 0;
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // 10:07:30 has its seconds cleared to 10:07, then gains 8 minutes to reach 10:15.
        // Calendar.add carries into the hour and the day.
        if (!aligned) calendar.add(Calendar.MINUTE, minutes - remainder);
        return calendar.getTime();
    }

    public static String getExpireStringForDocument(Date expireDate, int daysBefore, String label) {
        if (expireDate == null) return null;
        // Seconds left until expiry, counted from now and truncated by integer division.
        long seconds = (expireDate.getTime() - new Date().getTime()) / 1000;
        // An expiry now or in the past gets the expired label.
        if (seconds <= 0)
            return label + " - " + Localization.capitalizeEachWord(R.string.expired);
        // Warns only inside the window. With daysBefore 30, anything under 2,592,000 seconds shows
        // "label - " plus the localized "in X" text with the duration. Anything later returns
        // null, so callers show nothing.
        if (seconds < daysBefore * 86400L)
            return label + " - " + String.format(Localization.getString(R.string.in_X_time), getCalendaristicDurationFromSeconds(seconds));
        return null;
    }

    // ============ DURATIONS, DISTANCES, NUMBERS ============

    public static String getCalendaristicDurationFromSeconds(Number seconds) {
        // A null count is treated as 0, and a negative count loses its sign.
        long total = seconds == null ? 0 : Math.abs(seconds.longValue());
        // Example: 90061 s gives 1 day, 1 hour and 1 minute. Seconds below a whole minute are
        // dropped.
        long days = total / 86400, hours = total % 86400 / 3600, minutes = total % 3600 / 60;
        StringBuilder result = new StringBuilder();
        if (days > 0) result.append(days).append(' ').append(Localization.getString(days == 1 ? R.string.day : R.string.days)).append(' ');
        if (hours > 0) result.append(hours).append(' ').append(Localization.getString(R.string.hours)).append(' ');
        // Minutes are shown when they are non-zero or when nothing else was written, so 0 s and 45
        // s both give "0 minutes", while 3600 s gives only the hours part.
        if (minutes > 0 || result.length() == 0) result.append(minutes).append(' ').append(Localization.getString(minutes == 1 ? R.string.minute : R.string.minutes));
        // trim removes the space left after a trailing days or hours part.
        return result.toString().trim();
    }

    public static String getDigitalDurationFromSeconds(Number seconds) {
        // Negative counts are clamped to 0.
        long total = seconds == null ? 0 : Math.max(0, seconds.longValue());
        long hours = total / 3600, minutes = total % 3600 / 60, secs = total % 60;
        // 3725 gives "1:02:05" and 125 gives "02:05". Hours are not padded and do not wrap at 24.
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs) : String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    private static boolean usesMiles() {
        Integer unitSystem = AppSettings.getInstance().CSUnitSystem;
        // Only unit system 2 switches to miles. Null and any other value keep kilometers.
        return unitSystem != null && unitSystem == 2;
    }

    public static Double getDistanceFromMeters(Double meters) {
        double value = meters == null ? 0 : meters;
        // Example: 2500 m gives 2.5 in kilometers, or 2500/1609.344 = 1.553… rounded to 1.55 in
        // miles. A null distance gives 0.0.
        return roundDouble(usesMiles() ? value / 1609.344 : value / 1000, 2);
    }

    public static String getDistanceStringFromMeters(Double meters) {
        String symbol = AppSettings.getInstance().CSUnitSystemSymbol;
        // The settings symbol wins when present, otherwise the unit suffix follows usesMiles. The
        // already rounded value is formatted again with one decimal in the device locale, so 2.5
        // prints as "2.5 km".
        return String.format(Locale.getDefault(), "%.1f %s", getDistanceFromMeters(meters), symbol != null ? symbol : usesMiles() ? "mi" : "km");
    }

    public static Double getSpeedFromMPS(Double metersPerSecond, Integer unitSystem) {
        double value = metersPerSecond == null ? 0 : metersPerSecond;
        // The unit system is passed in here instead of being read from settings. Example: 10 m/s
        // gives 36.0 at ×3.6, or 22.369… rounded to 22.4 in the miles system.
        return roundDouble(unitSystem != null && unitSystem == 2 ? value * 2.2369363 : value * 3.6, 1);
    }

    public static double roundDouble(double value, int places) {
        // NaN and infinities come back unchanged, because BigDecimal cannot hold them and would
        // throw.
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        // BigDecimal.valueOf starts from the shortest decimal string of the double, so 2.675
        // rounds to 2.68 at two places rather than suffering binary error. HALF_UP rounds ties
        // away from zero (-2.5 gives -3), and negative place counts are treated as 0.
        return BigDecimal.valueOf(value).setScale(Math.max(0, places), RoundingMode.HALF_UP).doubleValue();
    }

    public static Double roundDouble(Double value, int places) {
        // A null value stays null.
        return value == null ? null : roundDouble(value.doubleValue(), places);
    }

    /** Rounds a positive number up to the next multiple. */
    public static int roundUp(int number, int multiple) {
        // A zero or negative multiple returns the number unchanged and avoids dividing by zero.
        if (multiple <= 0) return number;
        // 17 to a multiple of 5: ceil(3.4) = 4, times 5 gives 20. An exact multiple such as 20
        // stays 20.
        return (int) Math.ceil((double) number / multiple) * multiple;
    }

    public static double distanceBetweenPoints(Double lat1, Double lng1, Double lat2, Double lng2) {
        float[] results = new float[1];
        // Location.distanceBetween writes the distance in meters into results[0]. The boxed
        // coordinates are unboxed for the call.
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    public static String formatPrice(Double price) {
        if (price == null) return "";
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        try {
            // An invalid or missing currency code in settings makes Currency.getInstance throw,
            // which leads to the fallback below.
            Currency currency = Currency.getInstance(AppSettings.getInstance().CSLocalizationCurrencyCode);
            format.setCurrency(currency);
            // The number of decimals follows the currency: for example, 2 for EUR and 0 for JPY.
            format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
            format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        } catch (Exception e) {
            // The fallback is a plain locale number with exactly two decimals and no currency
            // symbol.
            format = NumberFormat.getNumberInstance(Locale.getDefault());
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);
        }
        format.setRoundingMode(RoundingMode.HALF_UP);
        // Formatting a BigDecimal makes HALF_UP act on the printed decimal digits.
        return format.format(BigDecimal.valueOf(price));
    }

    public static String formatPrice(String price) {
        try {
            // An unparsable string comes back unchanged. A null string makes Double.valueOf throw,
            // and the catch turns it into "".
            return formatPrice(Double.valueOf(price));
        } catch (Exception e) {
            return price == null ? "" : price;
        }
    }

    private static String compareVersionsPart(String part) {
        // Keeps only the digits, so "3-beta" compares as 3 and a part with no digits compares as
        // 0.
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? "0" : digits;
    }

    public static int compareVersions(String first, String second) {
        // Null versions count as empty, and each version is split on dots.
        String[] a = (first == null ? "" : first).split("\\.");
        String[] b = (second == null ? "" : second).split("\\.");
        // The shorter version is padded with zeros, so "1.2" equals "1.2.0". Parts compare as
        // numbers, so "1.10" is greater than "1.9". The result is always -1, 0 or 1.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? Long.parseLong(compareVersionsPart(a[i])) : 0;
            long y = i < b.length ? Long.parseLong(compareVersionsPart(b[i])) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    // ============ UI ============

    public static int getDPFromPixels(int dp) {
        // Multiplies by the display density of the default context and rounds: 16 at density 2.75
        // gives 44.
        return Math.round(dp * AppSettings.getDefaultContext().getResources().getDisplayMetrics().density);
    }

    public static int getNextViewID() {
        // View.generateViewId hands out IDs for views built in code that will not clash with
        // resource-generated IDs.
        return View.generateViewId();
    }

    public static String getHexColorFromInt(Integer color) {
        // The mask drops the alpha byte, so 0x80336699 gives "#336699". A null color gives
        // "#000000".
        return String.format("#%06X", 0xFFFFFF & (color == null ? 0 : color));
    }

    public static int adjustAlpha(int color, float factor) {
        // Only the alpha channel is scaled: alpha 255 with factor 0.5 gives Math.round(127.5) =
        // 128.
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static boolean urlIsImage(String url) {
        if (url == null) return false;
        // The query and fragment are cut off and the path is lowercased before the extension
        // check, so ".../a.JPG?w=1" counts as an image.
        String path = url.split("[?#]")[0].toLowerCase(Locale.US);
        // The extension must end the path.
        return path.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)$");
    }

    public static void loadImage(String url, ImageView imageView) {
        loadImage(url, 0, false, imageView);
    }

    public static void loadImage(String url, int placeholder, boolean forceOnline, ImageView imageView) {
        if (imageView == null) return;
        if (url == null || url.isEmpty()) {
            // With no URL, no request is made. The placeholder is shown if one is given; with
            // placeholder 0 the view keeps whatever it showed before.
            if (placeholder != 0) imageView.setImageResource(placeholder);
            return;
        }
        RequestCreator request = Picasso.get().load(url);
        // The same placeholder is used while loading and on error.
        if (placeholder != 0) request.placeholder(placeholder).error(placeholder);
        // Skips both the memory and the disk cache, so an image replaced at the same URL is
        // fetched again.
        if (forceOnline) request.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE);
        request.into(imageView);
    }

    public static void loadCompanyLogo(String url, int placeholder, boolean forceOnline, ImageView imageView) {
        loadImage(url, placeholder, forceOnline, imageView);
    }

    // ============ VALIDATION, JSON, ENCODING ============

    public static boolean validateEmail(String email) {
        // The address is trimmed, then matched against Android's built-in email pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValidPhoneNumber(String phone) {
        // Spaces, dashes, parentheses and dots are stripped, then an optional leading plus and 6
        // to 15 digits are required. "+40 (721) 123-456" becomes "+40721123456" and passes.
        return phone != null && phone.replaceAll("[\\s\\-().]", "").matches("\\+?[0-9]{6,15}");
    }

    public static boolean readJsonBool(Object value, boolean defaultValue) {
        if (value instanceof Boolean) return (Boolean) value;
        // Numbers are truncated first, so 2.7 is true but 0.5 is false.
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        if (value instanceof String) {
            String s = ((String) value).trim();
            // Strings are trimmed and compared case-insensitively with true/false, or exactly with
            // 1/0. Anything else, including null, gives defaultValue.
            if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
            if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
        }
        return defaultValue;
    }

    public static JSONObject jsonObjcectFromJsonString(String json) {
        try {
            // Null or malformed JSON gives null instead of throwing.
            return json == null ? null : new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static String objectToJsonString(Object object) {
        return CustomGson.get().toJson(object);
    }

    public static String encodeBase64(String value) {
        // Encodes the UTF-8 bytes. NO_WRAP keeps the result on one line.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static URL convertToURLEscapingIllegalCharacters(String string) {
        try {
            // The input is decoded first, so percent-escapes already present are not escaped a
            // second time below. A literal '+' becomes a space at this step.
            URL url = new URL(URLDecoder.decode(string, "UTF-8"));
            // The multi-argument URI constructor quotes illegal characters in each component, so a
            // space in the path becomes %20. Any failure gives null.
            return new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toURL();
        } catch (Exception e) {
            return null;
        }
    }

    // ============ FILES ============

    public static String getFileNameFromPath(String path) {
        // A path without a slash is returned whole, and a path ending in a slash gives "".
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public static double getFileSizeMB(File file) {
        // Divides the byte count by 1,048,576. A missing file reports length 0, so the result is
        // 0.
        return file == null ? 0 : file.length() / (1024.0 * 1024.0);
    }

    /**
     * Copies in 8 KB chunks and closes both streams once the end is reached, so callers pass fresh
     * streams and never reuse them.
     */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        in.close();
        out.close();
    }

    public static byte[] bytesFromFile(File file) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole file into memory. Any failure gives null.
            copy(new FileInputStream(file), out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** Scales the image down so that its longest side is at most maxSize; returns the original on failure. */
    public static File resizeImageFile(File file, int maxSize) {
        try {
            // An unreadable image decodes to null, and the exception that follows is caught, so
            // the original file is returned.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // An image already within the limit is returned as is, without a copy.
            if (longest <= maxSize) return file;
            // 4000×3000 with maxSize 1000 gives scale 0.25 and a 1000×750 result, keeping the
            // aspect ratio.
            float scale = (float) maxSize / longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            // The copy goes to the cache directory under a "resized_" prefix, so resizing another
            // file with the same name overwrites it.
            File resized = new File(AppSettings.getDefaultContext().getCacheDir(), "resized_" + file.getName());
            FileOutputStream out = new FileOutputStream(resized);
            // The output is always JPEG at quality 85, whatever the source format was.
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.close();
            return resized;
        } catch (Exception e) {
            return file;
        }
    }

    public static File getFileFromIntent(Intent data, Context context) {
        try {
            Uri uri = data.getData();
            // The name is the last segment of the URI path. For content URIs this may be an ID
            // rather than the real file name.
            String name = getFileNameFromPath(uri.getPath());
            // A fixed name is used when the path yields none.
            File file = new File(context.getCacheDir(), name == null || name.isEmpty() ? "picked_file" : name);
            // The content resolver opens the picked URI, and copy closes both streams after the
            // copy.
            copy(context.getContentResolver().openInputStream(uri), new FileOutputStream(file));
            return file;
        } catch (Exception e) {
            Timber.i("Picked file unreadable: %s", e.toString());
            return null;
        }
    }

    public static void writeFileToStorage(String url, StringCallback callback) {
        // The Handler is bound to the main looper, so the callback runs on the UI thread whichever
        // thread called this method.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String result = SQError.NoErr;
            try {
                // The app-specific external downloads folder, written without a storage
                // permission.
                File directory = AppSettings.getDefaultContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // The file name is the last segment of the URL path. An existing file with that
                // name is overwritten.
                File file = new File(directory, getFileNameFromPath(new URL(url).getPath()));
                copy(new URL(url).openStream(), new FileOutputStream(file));
            } catch (Exception e) {
                // Any failure (bad URL, network or write) is reported with the same localized
                // message.
                result = Localization.capitalizedSentence(R.string.invalid_document_path);
            }
            // Copied into an effectively final local so the lambda can capture it.
            String finalResult = result;
            // The null check runs when the result is delivered, so a null callback just drops the
            // result.
            mainHandler.post(() -> { if (callback != null) callback.onComplete(finalResult); });
        }).start();
    }

    // ============ DEVICE ============

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean hasInternetConnection() {
        return hasInternetConnection(AppSettings.getDefaultContext());
    }

    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isMobileDataEnabled(Context context) {
        // Reads the global "mobile_data" setting. When it is absent, the default 1 counts as
        // enabled.
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
    }

    public static boolean isLocationPermissionGranted(Context context) {
        // Either fine or coarse permission counts as granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on when either the GPS or the network provider is enabled.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        // Matches the service by its fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        return false;
    }

    private static void startActivity(Context context, Intent intent) {
        // NEW_TASK is required because callers may pass AppSettings' default context rather than
        // an activity, and starting an activity from a non-activity context needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void callNumber(String number) {
        if (number == null || number.isEmpty()) return;
        try {
            // Whitespace is removed from the number. ACTION_DIAL only opens the dialer with the
            // number filled in, so no call permission is needed. A device without a dialer just
            // logs.
            startActivity(AppSettings.getDefaultContext(), new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.replaceAll("\\s", ""))));
        } catch (ActivityNotFoundException e) {
            Timber.i("No dialer: %s", e.toString());
        }
    }

    public static void openPlayStore() {
        Context context = AppSettings.getDefaultContext();
        String id = context.getPackageName();
        try {
            // The market: scheme opens the store app. When no app handles it, the web page below
            // is opened instead.
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    @SuppressWarnings("deprecation")
    public static void toggleWiFi(boolean enable, Context context) {
        // From Android 10, apps cannot switch Wi-Fi themselves, so the settings panel opens for
        // the user and the enable argument is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startActivity(context, new Intent(Settings.Panel.ACTION_WIFI));
        } else {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Older versions switch Wi-Fi directly through the application context's WifiManager.
            if (wifi != null) wifi.setWifiEnabled(enable);
        }
    }
}
