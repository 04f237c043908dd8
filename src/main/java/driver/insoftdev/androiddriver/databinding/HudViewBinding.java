/*
 * Binds the hud_view layout, whose root must be a LinearLayout, to its single RelativeLayout child
 * found under the hudView ID. inflate hands the inflated root to bind, which either builds the
 * binding or throws a NullPointerException naming the missing ID.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;

public final class HudViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RelativeLayout hudView;

    private HudViewBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout hudView) {
        this.rootView = rootView;
        this.hudView = hudView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HudViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HudViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent is used only to build layout params here. Attaching is done by hand afterwards,
        // and parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.hud_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HudViewBinding bind(@NonNull View rootView) {
        // With only one lookup, no labeled block is needed and the error is thrown inline. A view
        // of another type under this ID fails with ClassCastException instead.
        int id = R.id.hudView;
        RelativeLayout hudView = ViewBindings.findChildViewById(rootView, id);
        if (hudView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new HudViewBinding((LinearLayout) rootView, hudView);
    }
}
