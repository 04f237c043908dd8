/*
 * Shows the platform date picker, preset to today's date and not cancellable from outside, and
 * reports the choice through DatePickerSelectorCallback. The picker is built with a null date
 * listener, and the result is read from the DatePicker when a button is pressed. OK passes day,
 * month and year with cancelled false, where month is zero-based as with Calendar.MONTH; Cancel
 * passes three nulls with cancelled true.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;

import java.util.Calendar;

public class DatePickerSelector {
    public interface DatePickerSelectorCallback{
        /**
         * When cancelled is true, day, month and year are all null.
         */
        void onComplete(Integer day, Integer month, Integer year, boolean cancelled);
    }

    public void display(final String title, final DatePickerSelectorCallback callback){
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);


        // Calendar.MONTH is zero-based, so the picker opens on today's date.
        DatePickerDialog dpd = new DatePickerDialog(AppSettings.getDefaultContext(), null, year, month, day);
        dpd.setButton(DialogInterface.BUTTON_POSITIVE, Localization.capitalizedSentence(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    // perform logic with chosen date
                    if (callback != null) {
                        // DatePicker.getMonth is zero-based: March comes back as 2.
                        callback.onComplete(dpd.getDatePicker().getDayOfMonth(),dpd.getDatePicker().getMonth(),dpd.getDatePicker().getYear(),false);
                    }
                    dpd.hide();
                }
            }
        });

        dpd.setButton(DialogInterface.BUTTON_NEGATIVE, Localization.capitalizedSentence(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_NEGATIVE) {
                    if (callback != null) {
                        callback.onComplete(null,null,null,true);
                    }
                    dpd.hide();
                }
            }
        });

        if (title != null) {
            dpd.setTitle(title);
        }

        // Not cancellable, so outside taps or back do not close it; only the two buttons end it.
        dpd.setCancelable(false);
        dpd.show();

    }
}
