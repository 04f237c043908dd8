/*
 * Wraps the taximeter_button layout through its view binding, with the inflated views attached to
 * this RelativeLayout, and offers setters for the title, the optional subtitle and their shared
 * color.
 */
package driver.insoftdev.androiddriver.userInterface.legacy.taximeter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import driver.insoftdev.androiddriver.databinding.TaximeterButtonBinding;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;

public class TaximeterButton extends RelativeLayout {

    TaximeterButtonBinding self;

    public TaximeterButton(Context context) {
        this(context, null);
    }

    public TaximeterButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaximeterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // Inflates with the default activity's inflater rather than the constructor's context, and
        // attaches the views to this layout.
        this.self = TaximeterButtonBinding.inflate(AppSettings.getDefaultActivity().getLayoutInflater(), this, true);
    }

    /**
     * The title is shown in upper case, and the subtitle is hidden so that only one line of text
     * remains.
     */
    public void setText(String text) {
        this.self.title.setText(text.toUpperCase());
        this.self.subtitle.setVisibility(GONE);
    }

    /**
     * Only the title is upper-cased; the subtitle keeps its case and is made visible again.
     */
    public void setText(String title, String subtitle) {
        this.self.title.setText(title.toUpperCase());
        this.self.subtitle.setText(subtitle);
        this.self.subtitle.setVisibility(VISIBLE);
    }

    public void setTextColor(int color) {
        this.self.title.setTextColor(color);
        this.self.subtitle.setTextColor(color);
    }

}
