/*
 * Builds and shows a date, time or combined date-and-time picker dialog on each show call and
 * reports one Date back through OnSelect. Callers set minimumDate, maximumDate and minuteInterval
 * before calling one of the three public show methods, since those fields shape the pickers only
 * at that moment. Both picker listeners write the hour, minute, day, month and year fields and
 * call updateSelection, which rebuilds selectedDate and the tab labels from them. In combined mode
 * the date page comes first and confirm moves on to the time page before it finishes.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs.simple;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.databinding.SimpleDateTimePickerLayoutBinding;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;

import java.util.Calendar;
import java.util.Date;

public class SimpleCalendar {

    /**
     * Read only when show runs, to clamp the starting date and to bound the date picker; null
     * leaves that side open.
     */
    public Date minimumDate = null;
    public Date maximumDate = null;
    /**
     * When set, minutes picked in the time picker are passed through Utilities.roundUp with this
     * interval before being stored; null keeps the minute as picked.
     */
    public Integer minuteInterval;
    /**
     * Handed to OnSelect on both confirm and cancel, so a cancelled result still carries the last
     * selection.
     */
    public Date selectedDate = new Date();

    public interface OnSelect {
        /**
         * cancelled is true only for the decline button.
         */
        void onSelect(Date selected, boolean cancelled);
    }

    //PUBLIC INTERFACE

    public void showTimePicker(OnSelect callback) {
        show(true, false, callback);
    }

    public void showDatePicker(OnSelect callback) {
        show(false, true, callback);
    }

    public void showDateTimePicker(OnSelect callback) {
        show(true, true, callback);
    }

    /**
     * Set by show before either page method runs; showDatePicker reads it to choose between the
     * Next and OK labels.
     */
    private boolean showTimePicker = true;
    private boolean showDatePicker = true;

    private void show(boolean showTimePicker, boolean showDatePicker, OnSelect callback) {

        this.showDatePicker = showDatePicker;
        this.showTimePicker = showTimePicker;

        int color = ColorManager.controlsColor;

        binding = SimpleDateTimePickerLayoutBinding.inflate(AppSettings.getDefaultActivity().getLayoutInflater());
        View layout = binding.getRoot();
        ColorManager.setSimpleViewColor(layout, -1);
        ColorManager.setSimpleButtonColor(binding.confirmTextView, color);
        binding.declineTextView.setTextColor(color);
        binding.confirmTextView.setText(Localization.capitalizeEachWord(R.string.ok));
        binding.declineTextView.setText(Localization.capitalizeEachWord(R.string.cancel));

        binding.tabLinearLayout.setBackgroundColor(color);
        binding.timeTab.setTextColor(Color.WHITE);
        binding.dateTab.setTextColor(Color.WHITE);
        // The tab bar only makes sense when both pages exist, so any single-picker mode hides it.
        if (!this.showDatePicker || !this.showTimePicker) {
            binding.tabLinearLayout.setVisibility(View.GONE);
        }


        // The time starts at the current hour and minute, even when the date below is clamped to a
        // bound.
        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(calendar.HOUR_OF_DAY);
        minute = calendar.get(calendar.MINUTE);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        //Time picker
        binding.timePicker.setCurrentHour(hour);
        binding.timePicker.setCurrentMinute(minute);
        binding.timePicker.setIs24HourView(true);
        binding.timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            SimpleCalendar.this.hour = hourOfDay;
            if (SimpleCalendar.this.minuteInterval == null) {
                SimpleCalendar.this.minute = minute;
            }
            else {
                SimpleCalendar.this.minute = Utilities.roundUp(minute, SimpleCalendar.this.minuteInterval);
            }
            updateSelection();
        });

        //Date picker
        Calendar date = Calendar.getInstance();
        // The starting date is today pulled into the range from minimumDate to maximumDate, and
        // the day, month and year read from it overwrite those just taken from the current
        // calendar; with minimumDate three days ahead, the picker opens on that day.
        if (minimumDate != null && date.getTime().before(minimumDate)) {
            date.setTime(minimumDate);
        }
        if (maximumDate != null && date.getTime().after(maximumDate)) {
            date.setTime(maximumDate);
        }
        year = date.get(Calendar.YEAR);
        month = date.get(Calendar.MONTH);
        day = date.get(Calendar.DAY_OF_MONTH);
        // Bounds are applied before init so the initial date is already inside them.
        if (minimumDate != null) {
            binding.datePicker.setMinDate(minimumDate.getTime());
        }
        if (maximumDate != null) {
            binding.datePicker.setMaxDate(maximumDate.getTime());
        }
        // The lambda parameters shadow the fields, so the fields are assigned through
        // SimpleCalendar.this; monthOfYear is zero-based like Calendar.MONTH, so no conversion is
        // needed.
        binding.datePicker.init(year, month, day, (view, year, monthOfYear, dayOfMonth) -> {
            SimpleCalendar.this.year = year;
            SimpleCalendar.this.month = monthOfYear;
            SimpleCalendar.this.day = dayOfMonth;
            updateSelection();
        });

        //Tabs
        updateSelection();
        binding.timeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });
        binding.dateTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        //Buttons
        binding.declineTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSelect(selectedDate, true);
                }
                SimpleCalendar.this.close();
            }
        });

        // The date page opens first whenever it is enabled; pure time mode opens on the time page.
        if (this.showDatePicker) {
            showDatePicker();
        }
        else {
            showTimePicker();
        }

        binding.confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In combined mode, confirm on the date page only advances to the time page and
                // the callback fires from there; in date-only mode showTimePicker is false, so
                // confirm finishes at once.
                if (showTimePicker && binding.timePicker.getVisibility() != View.VISIBLE) {
                    showTimePicker();
                }
                else {
                    if (callback != null) {
                        callback.onSelect(selectedDate, false);
                    }
                    SimpleCalendar.this.close();
                }
            }
        });

        //Dialog
        alert = new Dialog(AppSettings.getDefaultContext());
        alert.setContentView(layout);
        alert.setCancelable(false);
        alert.show();

    }

    /**
     * clear() zeroes every field first, so the result has zero seconds and milliseconds and keeps
     * nothing from the current time. Example: day 15, month 0, hour 9, minute 30 gives
     * 09:30:00.000 on the 15th of January of the stored year.
     */
    private void updateSelection() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(calendar.DAY_OF_MONTH, day);
        calendar.set(calendar.MONTH, month);
        calendar.set(calendar.YEAR, year);
        calendar.set(calendar.HOUR_OF_DAY, hour);
        calendar.set(calendar.MINUTE, minute);
        Date date = calendar.getTime();
        this.selectedDate = date;
        binding.timeTab.setText(Utilities.getHourStringFromDate(date));
        binding.dateTab.setText(Utilities.getNiceDateStringFromDate(date));
    }

    /**
     * Also run by the time tab and by confirm; the date tab is dimmed to 0.6 alpha to mark it as
     * the inactive page.
     */
    public void showTimePicker() {
        binding.datePicker.setVisibility(View.GONE);
        binding.timePicker.setVisibility(View.VISIBLE);
        binding.dateTab.setAlpha((float)0.6);
        binding.timeTab.setAlpha((float)1);
        binding.confirmTextView.setText(Localization.capitalizedSentence(R.string.ok));
    }

    public void showDatePicker() {
        binding.datePicker.setVisibility(View.VISIBLE);
        binding.timePicker.setVisibility(View.GONE);
        binding.dateTab.setAlpha((float)1);
        binding.timeTab.setAlpha((float)0.6);
        // Confirm reads Next while a time page still follows, and OK when the date is the last
        // step.
        if (showTimePicker) {
            binding.confirmTextView.setText(Localization.capitalizedSentence(R.string.next));
        }
        else {
            binding.confirmTextView.setText(Localization.capitalizedSentence(R.string.ok));
        }
    }

    //UI
    SimpleDateTimePickerLayoutBinding binding;
    Dialog alert;

    /**
     * Before any show, alert is null and nothing happens; otherwise the dialog from the latest
     * show is dismissed.
     */
    public void close() {
        if (alert != null ) {
            alert.dismiss();
        }
    }

    //DATA
    private Integer hour;
    /**
     * These boxed fields stay null until show fills them, so updateSelection must not run earlier
     * or unboxing would throw.
     */
    private Integer minute;
    private Integer day;
    private Integer month;
    private Integer year;
}
