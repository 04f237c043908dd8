/*
 * Shows a single-choice dialog: one radio button per option inside a RadioGroup, with the first
 * pre-checked, plus a confirm button and an optional decline button. The two short show overloads
 * fill in the default context and leave confirm and decline null, so they get only a localized OK
 * button. Confirm reports the checked index with abort false, decline reports index 0 with abort
 * true, and both close the dialog before the callback runs.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs.simple;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class SimpleRadioListDialog
 */
public class SimpleRadioListDialog extends SimpleDialogContainer
{

    /**
     * Holds the inflated view of the most recent show call.
     */
    View dialogView;

    @SuppressWarnings("javadoc")
    public void show(ArrayList<String> options, RadioListCallback callback)
    {
        show(AppSettings.getDefaultContext(), null,null,null, options, callback);
    }

    @SuppressWarnings("javadoc")
    public void show(String title, ArrayList<String> options, RadioListCallback callback)
    {
        show(AppSettings.getDefaultContext(), title,null,null, options, callback);
    }

    public void show(Context context, String title, String confirm, String decline, final ArrayList<String> options, final RadioListCallback callback)
    {
        LayoutInflater inflater = AppSettings.getDefaultActivity().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.simple_radio_list_dialog, null);
        ColorManager.setSimpleViewColor(dialogView, ColorManager.subviewsColor);

        TextView titleLabel = dialogView.findViewById(R.id.titleLabel);
        final RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
        TextView confirmTextView = dialogView.findViewById(R.id.confirmTextView);
        TextView declineTextView = dialogView.findViewById(R.id.declineTextView);

        LinearLayout buttonsContainer = (LinearLayout) dialogView.findViewById(R.id.buttonsContainer);
        RelativeLayout buttonContainer1 = (RelativeLayout) dialogView.findViewById(R.id.buttonContainer1);
        RelativeLayout buttonContainer2 = (RelativeLayout) dialogView.findViewById(R.id.buttonContainer2);

        titleLabel.setTextColor(ColorManager.textColor);
        declineTextView.setTextColor(ColorManager.labelsColor);
        ColorManager.setSimpleButtonColor(confirmTextView, ColorManager.controlsColor);

        if (title == null)
        {
            titleLabel.setVisibility(View.GONE);
        }
        else
        {
            titleLabel.setText(title);
        }

        // A null confirm label falls back to localized OK; a null decline removes the second
        // button container and sets the row's weight sum to 1 so the confirm button fills the row.
        confirmTextView.setText(confirm != null ? confirm : Localization.capitalizedSentence(R.string.ok));
        if (decline == null)
        {
            buttonsContainer.setWeightSum(1);
            buttonsContainer.removeView(buttonContainer2);
        }
        else
        {
            declineTextView.setText(decline);
        }


        // Tint rule for the radio circles: controls color when checked, labels color otherwise;
        // the empty state array matches every remaining state.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked}, // checked
                new int[] {} // any other state
        };

        int[] colors = new int[] {
                ColorManager.controlsColor,
                ColorManager.labelsColor
        };

        // Kept in the same order as options so a button's list index equals its option index.
        final List<RadioButton> radioButtons = new ArrayList<>();

        for (int i = 0; i < options.size(); i++)
        {
            String string = options.get(i);
            RadioButton radioButton = new RadioButton(context);
            radioButton.setTextColor(ColorManager.labelsColor);
            radioButton.setText(string);

            CompoundButtonCompat.setButtonTintList(radioButton,new ColorStateList(states, colors));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only buttons after the first get a top margin, so there is no gap above the first
            // one.
            if (i != 0)
            {
                layoutParams.topMargin = Utilities.getDPFromPixels(10);
            }
            // Adding the buttons to the RadioGroup makes checking one uncheck the others.
            radioGroup.addView(radioButton, layoutParams);

            radioButtons.add(radioButton);
            if (i == 0)
            {
                // Pre-checking the first button means confirm always has a selection; with an
                // empty options list there are no buttons and confirm reports 0.
                radioButton.setChecked(true);
            }
        }

        declineTextView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Decline ignores the checked button and always reports index 0 with abort set.
                close();
                if (callback != null)
                {
                    callback.onComplete(0, true);
                }
            }
        });

        confirmTextView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Scans all buttons and keeps the last checked index, defaulting to 0. Example:
                // with options A, B, C and B checked, this yields 1 and calls onComplete(1,
                // false).
                int selectedIndex = 0;
                for (int i = 0; i < radioButtons.size(); i++)
                {
                    RadioButton radioButton = radioButtons.get(i);
                    if (radioButton.isChecked())
                    {
                        selectedIndex = i;
                    }
                }
                close();
                if (callback != null)
                {
                    callback.onComplete(selectedIndex, false);
                }
            }
        });

        showAlertDialog(dialogView);
    }

    /**
     * Receives the selected option index, or abort set when the dialog was declined.
     */
    public interface RadioListCallback
    {

        /**
         * selectedIndex is a position in the options list passed to show.
         */
        void onComplete(int selectedIndex, boolean abort);
    }

}
