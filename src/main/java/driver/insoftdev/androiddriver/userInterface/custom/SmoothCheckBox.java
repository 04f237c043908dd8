/*
 * The tint is read once in the constructor as a single-color list, so checked, unchecked and
 * disabled states share one color. A later change to controlsColor does not reach boxes already
 * built.
 */
package driver.insoftdev.androiddriver.userInterface.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import driver.insoftdev.androiddriver.managers.ColorManager;

// A check box tinted with the app's controls color
public class SmoothCheckBox extends AppCompatCheckBox {
    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        CompoundButtonCompat.setButtonTintList(this, ColorStateList.valueOf(ColorManager.controlsColor));
    }
}
