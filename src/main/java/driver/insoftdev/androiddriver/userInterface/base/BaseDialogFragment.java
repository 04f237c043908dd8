/*
 * Base for the app's full-screen dialogs: it adds itself to the app's default activity, paints the
 * window with the theme background, stretches it to the screen, and can cover its content with a
 * loading overlay. showLoadingAnimation may be called before the dialog window exists; the loading
 * flag is then kept, and onStart attaches the overlay once the window is there.
 * stopLoadingAnimation clears the flag and removes any overlay.
 */
package driver.insoftdev.androiddriver.userInterface.base;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;

public class BaseDialogFragment extends DialogFragment {
    private View loadingOverlay;
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, so the content starts at the top of the dialog.
        setStyle(STYLE_NO_TITLE, 0);
    }

    // Shows the dialog full screen on the current activity
    public void show() {
        BaseActivity activity = AppSettings.getDefaultActivity();
        if (activity == null || activity.isFinishing()) return;
        // commitAllowingStateLoss lets the dialog be added after the activity has saved its state,
        // where a plain commit would throw; the tag is the subclass's simple name.
        activity.getSupportFragmentManager().beginTransaction().add(this, getClass().getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(ColorManager.backgroundColor));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        attachLoadingOverlay();
    }

    public void showLoadingAnimation() {
        loading = true;
        attachLoadingOverlay();
    }

    public void stopLoadingAnimation() {
        loading = false;
        BaseActivity.removeOverlay(loadingOverlay);
        loadingOverlay = null;
    }

    // Requested before the dialog window exists (e.g. from onCreate), the overlay is added in onStart
    private void attachLoadingOverlay() {
        Dialog dialog = getDialog();
        // The loadingOverlay check keeps repeated calls, such as showLoadingAnimation followed by
        // onStart, from adding a second overlay.
        if (!loading || loadingOverlay != null || dialog == null || dialog.getWindow() == null) return;
        loadingOverlay = BaseActivity.createLoadingOverlay(dialog.getContext(), null);
        ((ViewGroup) dialog.getWindow().getDecorView()).addView(loadingOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
