/*
 * Shows a message dialog with an optional title, a subtitle, an optional bold line and one or two
 * buttons, reporting which button was pressed through a BoolCallback. Every show overload fills
 * the missing arguments with null and calls the five-argument one, which inflates a fresh layout
 * on each call, themes it from ColorManager, applies the texts and wires both buttons to call back
 * and then close. The boldSubtitle field has to be set before show, because it is read only while
 * the layout is being built.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs.simple;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.interfaces.BoolCallback;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;

public class SimpleMessageDialog extends SimpleDialogContainer {

    /**
     * Holds the view inflated by the latest show and is replaced on each call.
     */
    View dialogView;
    /**
     * A null value hides the bold line.
     */
    public String boldSubtitle;

    public void show(String subtitle, BoolCallback callback) {
        show(null, subtitle, null, null, callback);
    }

    public void show(String subtitle) {
        show(null, subtitle, null, null, null);
    }

    public void show(String title, String subtitle) {
        show(title, subtitle, null, null, null);
    }

    public void show(String title, String subtitle, BoolCallback callback) {
        show(title, subtitle, null, null, callback);
    }

    public void show(String title, String subtitle, String confirmString) {
        show(title, subtitle, confirmString, null, null);
    }

    public void show(String title, String subtitle, String confirmString, String declineString) {
        show(title, subtitle, confirmString, declineString, null);
    }

    /**
     * Only the subtitle is always applied: a null title hides its label, a null confirm label
     * falls back to a localized OK, and a null decline label drops the second button.
     */
    public void show(String titleString, String subtitleString, String confirmString, String declineString, BoolCallback callback) {

        //Set base
        LayoutInflater layoutInflater = AppSettings.getDefaultActivity().getLayoutInflater();

        dialogView = layoutInflater.inflate(R.layout.simple_message_dialog, null);
        View dialogLayout = dialogView;
        ColorManager.setSimpleViewColor(dialogLayout, ColorManager.subviewsColor);
        TextView titleLabel = dialogLayout.findViewById(R.id.titleLabel);
        TextView confirmTextView = dialogLayout.findViewById(R.id.confirmTextView);
        TextView declineTextView = dialogLayout.findViewById(R.id.declineTextView);
        TextView subtitleLabel = dialogLayout.findViewById(R.id.subtitleLabel);
        TextView boldSubtitleLabel = dialogLayout.findViewById(R.id.boldSubtitle);
        LinearLayout buttonsContainer = dialogLayout.findViewById(R.id.buttonsContainer);
        RelativeLayout buttonContainer1 = dialogLayout.findViewById(R.id.buttonContainer1);
        RelativeLayout buttonContainer2 = dialogLayout.findViewById(R.id.buttonContainer2);

        if (boldSubtitle != null) {
            boldSubtitleLabel.setText(boldSubtitle);
        }
        else {
            boldSubtitleLabel.setVisibility(View.GONE);
        }

        titleLabel.setTextColor(ColorManager.textColor);
        subtitleLabel.setTextColor(ColorManager.labelsColor);
        declineTextView.setTextColor(ColorManager.labelsColor);
        boldSubtitleLabel.setTextColor(ColorManager.labelsColor);
        ColorManager.setSimpleButtonColor(confirmTextView, ColorManager.controlsColor);

        //Set values
        if (titleString == null) {
            titleLabel.setVisibility(View.GONE);
        }
        else {
            titleLabel.setText(titleString);
        }
        if (confirmString == null) {
            confirmTextView.setText(Localization.capitalizeEachWord(R.string.ok));
        }
        else {
            confirmTextView.setText(confirmString);
        }
        // Removing the decline container leaves a single button, and the weight sum is cut to 1 to
        // match that single child.
        if (declineString == null) {
            buttonsContainer.setWeightSum(1);
            buttonsContainer.removeView(buttonContainer2);
        }
        else {
            declineTextView.setText(declineString);
        }
        subtitleLabel.setText(subtitleString);

        //Set buttons
        declineTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onComplete(false);
                }
                close();
            }
        });
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onComplete(true);
                }
                close();
            }
        });

        //Open
        showAlertDialog(dialogLayout);
    }
}
