/*
 * Presents a free-text prompt as a custom LinearLayout that inflates its own binding and themes
 * itself from ColorManager as soon as it is constructed, then hands itself to a
 * SimpleDialogContainer when show is called. Every constructor routes through init, so the binding
 * exists before show or close can run. Both buttons report the current text through Completion and
 * then close the container, with a flag telling confirm from decline.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs.simple;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import driver.insoftdev.androiddriver.databinding.SimpleBigInputDialogBinding;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;

public class SimpleBigInputDialog extends LinearLayout {

    /**
     * Filled once per instance by init, which every constructor calls; inflated with attachToRoot
     * true, so its views become children of this layout.
     */
    SimpleBigInputDialogBinding binding;

    public SimpleBigInputDialog(Context context) {
        super(context);
        init();
    }

    public SimpleBigInputDialog(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public SimpleBigInputDialog(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    //UI
    SimpleDialogContainer alert;

    private void init() {
        binding = SimpleBigInputDialogBinding.inflate(AppSettings.getDefaultActivity().getLayoutInflater(), this, true);
        ColorManager.setViewColor(this, ColorManager.subviewsColor);
        binding.editText.setTextColor(ColorManager.labelsColor);
        binding.titleLabel.setTextColor(ColorManager.textColor);
        binding.subtitleLabel.setTextColor(ColorManager.labelsColor);
        binding.declineButton.setTextColor(ColorManager.labelsColor);
        ColorManager.setSimpleButtonColor(binding.confirmButton, ColorManager.controlsColor);
        ColorManager.setSimpleViewColor(binding.editText, 0, Color.parseColor("#BDBDBD"), 1, 3);
    }

    /**
     * A null title or subtitle hides that label instead of showing empty text. Each call builds a
     * new non-cancelable container and replaces the alert field, which close relies on.
     */
    public void show(String title, String subtitle, Completion completion) {
        if (title == null) {
            binding.titleLabel.setVisibility(View.GONE);
        }
        else {
            binding.titleLabel.setText(title);
        }
        if (subtitle == null) {
            binding.subtitleLabel.setVisibility(View.GONE);
        }
        else {
            binding.subtitleLabel.setText(subtitle);
        }
        // The callback runs before close, so it still reads the dialog's text; a null completion
        // only closes.
        binding.confirmButton.setOnClickListener(view -> {
            if (completion != null) {
                completion.onComplete(binding.editText.getText().toString(), true);
            }
            close();
        });
        binding.declineButton.setOnClickListener(view -> {
            if (completion != null) {
                completion.onComplete(binding.editText.getText().toString(), false);
            }
            close();
        });
        alert = new SimpleDialogContainer();
        alert.setCancelable(false);
        alert.showAlertDialog(this);
    }

    /**
     * Dismisses only the container from the latest show; before any show it does nothing.
     */
    public void close() {
        if (alert != null) {
            alert.close();
        }
    }

    //Interface
    public interface Completion {
        /**
         * input is the edit text's content at click time; confirmed is true only for the confirm
         * button.
         */
        void onComplete(String input, boolean confirmed);
    }
}
