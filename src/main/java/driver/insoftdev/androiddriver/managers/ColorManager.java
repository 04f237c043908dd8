/*
 * Holds the app's colour palette in static fields and paints views with it. nightMode picks the
 * palette. It is read from DefaultsManager.CSDayMode when the class loads and again in setTheme,
 * which can then override five colours from a company theme JSON. Fixed status colours map booking
 * and shuttle status strings to colours. The view helpers build backgrounds, text colours, spans
 * and image tints from whatever the fields hold at call time, so views painted before a setTheme
 * call keep their old colours until they are painted again.
 */
package driver.insoftdev.androiddriver.managers;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

import java.util.Random;

import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.model.notenums.CSBookingStatus;
import driver.insoftdev.androiddriver.model.notenums.CSShuttleStatus;

/**
 * Day / night palettes and the helpers that colour views with them.
 * Night mode is the default; the Settings switch stores DefaultsManager.CSDayMode.
 */
public class ColorManager {
    /**
     * Also the value kept when the stored setting cannot be read.
     */
    public static boolean nightMode = true;

    /**
     * Set by applyPalette and partly overridden by setTheme; none of them is themed until setTheme
     * runs.
     */
    public static int backgroundColor, subviewsColor, lightSubviewsColor, textColor, labelsColor, darkLabelsColor, controlsColor;
    public static int successColor = Color.parseColor("#4CAF50");
    public static int failColor = Color.parseColor("#F44336");
    public static int availableColor = Color.parseColor("#4CAF50");
    public static int unavailableColor = Color.parseColor("#F44336");

    public static int bookingStatusColorAllocated = Color.parseColor("#FFC107");
    public static int bookingStatusColorDOW = Color.parseColor("#29B6F6");
    private static final int bookingStatusColorUnallocated = Color.parseColor("#9E9E9E");
    private static final int bookingStatusColorPreAllocated = Color.parseColor("#B39DDB");
    private static final int bookingStatusColorConfirmed = Color.parseColor("#FF9800");
    private static final int bookingStatusColorDAP = Color.parseColor("#26A69A");
    private static final int bookingStatusColorPOB = Color.parseColor("#66BB6A");
    private static final int bookingStatusColorDone = Color.parseColor("#78909C");
    private static final int bookingStatusColorCancelled = Color.parseColor("#EF5350");

    static {
        try {
            nightMode = !DefaultsManager.readBoolFromFile(DefaultsManager.CSDayMode);
        } catch (Exception ignored) { }
        // When the read throws, nightMode stays true and the night palette is applied.
        applyPalette();
    }

    /**
     * Sets all seven palette fields from nightMode. setTheme calls it first, so a theme that omits
     * a key falls back to the plain palette and not to an earlier theme's value.
     */
    private static void applyPalette() {
        backgroundColor = Color.parseColor(nightMode ? "#121212" : "#F2F2F2");
        subviewsColor = Color.parseColor(nightMode ? "#1E1E1E" : "#FFFFFF");
        lightSubviewsColor = Color.parseColor(nightMode ? "#2C2C2C" : "#E8E8E8");
        textColor = Color.parseColor(nightMode ? "#FFFFFF" : "#000A12");
        labelsColor = Color.parseColor(nightMode ? "#9E9E9E" : "#757575");
        darkLabelsColor = Color.parseColor(nightMode ? "#616161" : "#424242");
        controlsColor = Color.parseColor(nightMode ? "#FFA726" : "#F57C00");
    }

    /**
     * Returns fallback when the key is missing or JSON null (isNull covers both), or when
     * Color.parseColor rejects the string and throws.
     */
    private static int themeColor(JSONObject node, String key, int fallback) {
        try {
            return node.isNull(key) ? fallback : Color.parseColor(node.getString(key));
        } catch (Exception e) {
            return fallback;
        }
    }

    /** Applies the stored day/night choice, then the company's theme colours ("day"/"night" node or the theme itself). */
    public static void setTheme(JSONObject theme) {
        nightMode = !DefaultsManager.readBoolFromFile(DefaultsManager.CSDayMode);
        applyPalette();
        if (theme == null) return;
        // A theme may hold separate "night" and "day" objects. When the one for the current mode
        // is absent, the theme's top level is read instead, so a flat {"textColor": ...} applies
        // in both modes.
        JSONObject node = theme.optJSONObject(nightMode ? "night" : "day");
        if (node == null) node = theme;
        // Only these five keys are themed; lightSubviewsColor and darkLabelsColor keep their
        // palette values.
        backgroundColor = themeColor(node, "backgroundColor", backgroundColor);
        subviewsColor = themeColor(node, "subviewsColor", subviewsColor);
        textColor = themeColor(node, "textColor", textColor);
        labelsColor = themeColor(node, "labelsColor", labelsColor);
        controlsColor = themeColor(node, "controlsColor", controlsColor);
    }

    public static int randomColor() {
        // Each channel falls between 30 and 229, because nextInt(200) gives 0 to 199, which keeps
        // colours away from pure black and white.
        Random random = new Random();
        return Color.rgb(random.nextInt(200) + 30, random.nextInt(200) + 30, random.nextInt(200) + 30);
    }

    // ============ STATUS COLOURS ============

    public static int getColorForBookingStatus(String status) {
        // Null and unknown statuses both get the unallocated colour.
        if (status == null) return bookingStatusColorUnallocated;
        switch (status) {
            case CSBookingStatus.PreAllocated: return bookingStatusColorPreAllocated;
            case CSBookingStatus.Allocated: return bookingStatusColorAllocated;
            case CSBookingStatus.Confirmed: return bookingStatusColorConfirmed;
            case CSBookingStatus.DOW: return bookingStatusColorDOW;
            case CSBookingStatus.DAP: return bookingStatusColorDAP;
            case CSBookingStatus.POB: return bookingStatusColorPOB;
            case CSBookingStatus.Done: return bookingStatusColorDone;
            case CSBookingStatus.Cancelled: return bookingStatusColorCancelled;
            default: return bookingStatusColorUnallocated;
        }
    }

    /** Colour of the status that precedes the given one in the job flow (the status the job is in). */
    public static int getColorForPreviousBookingStatus(String status) {
        // Maps each status to the colour of the step before it; for example, Confirmed gives the
        // Allocated colour and Done gives the POB colour. Statuses with no predecessor listed
        // here, such as PreAllocated, Allocated and Cancelled, fall back to their own colour.
        if (status == null) return bookingStatusColorUnallocated;
        switch (status) {
            case CSBookingStatus.Confirmed: return bookingStatusColorAllocated;
            case CSBookingStatus.DOW: return bookingStatusColorConfirmed;
            case CSBookingStatus.DAP: return bookingStatusColorDOW;
            case CSBookingStatus.POB: return bookingStatusColorDAP;
            case CSBookingStatus.Done: return bookingStatusColorPOB;
            default: return getColorForBookingStatus(status);
        }
    }

    public static int getColorForShuttleStatus(String status) {
        // Calling equals on the constants accepts a null status, which ends with the unallocated
        // colour. A Started shuttle shares the POB colour.
        if (CSShuttleStatus.Allocated.equals(status)) return bookingStatusColorAllocated;
        if (CSShuttleStatus.Confirmed.equals(status)) return bookingStatusColorConfirmed;
        if (CSShuttleStatus.Started.equals(status)) return bookingStatusColorPOB;
        if (CSShuttleStatus.Done.equals(status)) return bookingStatusColorDone;
        if (CSShuttleStatus.Cancelled.equals(status)) return bookingStatusColorCancelled;
        return bookingStatusColorUnallocated;
    }

    // ============ VIEW HELPERS ============

    public static void setSimpleViewColor(View view, int color) {
        // This overload draws no border and square corners.
        setSimpleViewColor(view, color, color, 0, 0, 0, 0, 0);
    }

    public static void setSimpleViewColor(View view, int color, int cornerRadius) {
        setSimpleViewColor(view, color, color, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    public static void setSimpleViewColor(View view, int color, int borderColor, int borderWidth, int cornerRadius) {
        setSimpleViewColor(view, color, borderColor, borderWidth, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    /** Background with border and corner radii (dp) in the order top-left, top-right, bottom-right, bottom-left. */
    public static void setSimpleViewColor(View view, int color, int borderColor, int borderWidth, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        // A new drawable is built on each call, so views never share a background instance.
        if (view == null) return;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The stroke is added only for a positive width; otherwise borderColor is ignored.
        if (borderWidth > 0) drawable.setStroke(Utilities.getDPFromPixels(borderWidth), borderColor);
        float tl = Utilities.getDPFromPixels(topLeft), tr = Utilities.getDPFromPixels(topRight);
        float br = Utilities.getDPFromPixels(bottomRight), bl = Utilities.getDPFromPixels(bottomLeft);
        // GradientDrawable takes an x and a y radius for each corner, so each converted value
        // appears twice; a radius of 6 on all corners gives eight equal entries.
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        view.setBackground(drawable);
    }

    public static void setViewColor(View view, int color) {
        // Filled background with a corner radius of 6, converted like every other radius.
        setSimpleViewColor(view, color, 6);
    }

    public static void setSubviewColor(View view) {
        setSimpleViewColor(view, subviewsColor);
    }

    public static void setButtonColor(View button, int color) {
        // Radius 3, and white text whenever the view is a TextView, whatever the background
        // colour.
        setSimpleViewColor(button, color, 3);
        if (button instanceof TextView) ((TextView) button).setTextColor(Color.WHITE);
    }

    public static void setSimpleButtonColor(TextView button, int color) {
        if (button == null) return;
        // Text-only button: the background is cleared and the colour goes to the text.
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(color);
    }

    public static void setTextViewColor(TextView textView, int color) {
        if (textView != null) textView.setTextColor(color);
    }

    /** Shows text with the first occurrence of sub in the given colour. */
    public static void setSubColor(TextView textView, String text, String sub, int color) {
        if (textView == null || text == null) return;
        SpannableString spannable = new SpannableString(text);
        // indexOf finds only the first match, and a null or absent sub shows the text uncoloured.
        // For text "Pay 10 now" and sub "10", the span covers indices 4 to 6.
        int start = sub == null ? -1 : text.indexOf(sub);
        if (start >= 0) spannable.setSpan(new ForegroundColorSpan(color), start, start + sub.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    public static void setColorForImageView(ImageView imageView, Integer color) {
        // SRC_IN keeps the image's shape and replaces its colours; a null colour leaves the image
        // as it is.
        if (imageView != null && color != null) imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void setTintedImage(ImageView imageView, int drawable, int color) {
        if (imageView == null) return;
        imageView.setImageResource(drawable);
        setColorForImageView(imageView, color);
    }

    public static void setInputTextLayoutColor(TextInputLayout layout) {
        // Reads the current palette, so it must be called after setTheme to pick up themed
        // colours.
        layout.setDefaultHintTextColor(ColorStateList.valueOf(labelsColor));
        layout.setBoxStrokeColor(controlsColor);
    }
}
