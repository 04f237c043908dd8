package driver.insoftdev.androiddriver.userInterface.legacy.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

// A text view whose text shrinks to fit its bounds; the text size set is the largest size used
public class AutoResizeTextView extends AppCompatTextView {
    private static final int MIN_TEXT_SIZE = 12;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(getTextSize() / getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void setTextSize(float size) {
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, MIN_TEXT_SIZE, Math.max(MIN_TEXT_SIZE + 1, (int) size), 1, TypedValue.COMPLEX_UNIT_SP);
    }
}
