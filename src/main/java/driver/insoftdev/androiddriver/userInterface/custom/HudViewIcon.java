/*
 * Wraps one FAIcon that fills the frame and is centered in it, so the frame's own size sets the
 * icon's drawing area. create builds the item against the default activity and draws the given
 * glyph at 24 dp in the controls color.
 */
package driver.insoftdev.androiddriver.userInterface.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon;

// A square Font Awesome icon item for the HUD bars
public class HudViewIcon extends FrameLayout {
    private final FAIcon icon;

    public HudViewIcon(Context context) {
        this(context, null);
    }

    public HudViewIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new FAIcon(context);
        addView(icon, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * icon is a string resource id holding the glyph, not a drawable. padding is in dp and applies
     * to all four sides.
     */
    public static HudViewIcon create(int icon, int padding) {
        HudViewIcon view = new HudViewIcon(AppSettings.getDefaultActivity());
        view.icon.setIcon(icon, 24, ColorManager.controlsColor, padding);
        return view;
    }
}
