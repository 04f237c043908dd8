/*
 * Loads the solid glyph font from the app assets on first construction and shares that Typeface
 * with every later instance through a static field. setIcon turns a string resource id into the
 * displayed glyph, sets the text size in dp and converts the padding from dp to pixels by the
 * screen density.
 */
package driver.insoftdev.androiddriver.userInterface.custom.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

// Draws one Font Awesome (solid) glyph; the fa_* strings hold the glyph code points
public class FAIcon extends AppCompatTextView {
    private static Typeface solidFont;

    public FAIcon(Context context) {
        this(context, null);
    }

    public FAIcon(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FAIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (solidFont == null)
            solidFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "webfonts/fa-solid-900.ttf");
        setTypeface(solidFont);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
    }

    // size and padding in dp
    public void setIcon(int icon, int size, int color, int padding) {
        // For example, 2 dp at a density of 2.625 gives 5.25, which truncates to 5 px on every
        // side.
        int paddingPx = (int) (padding * getResources().getDisplayMetrics().density);
        setText(getResources().getString(icon));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        setTextColor(color);
        setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    }
}
