package driver.insoftdev.androiddriver.userInterface.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import driver.insoftdev.androiddriver.managers.ColorManager;

// The app's edit text: text and hint in the current color scheme
public class CustomEditText extends AppCompatEditText {
    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(ColorManager.textColor);
        setHintTextColor(ColorManager.labelsColor);
    }
}
