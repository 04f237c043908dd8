/*
 * Shows a list of text options in a dialog, with an optional title and subtitle, and reports the
 * tapped row's index through an IntegerCallback. Every show overload funnels into the
 * five-argument one with nulls for the missing parts; that method inflates the layout, themes it,
 * hides labels it has no text for and wires the list through setupListPickerView before passing
 * the view to showAlertDialog. The static setupListPickerView holds the list logic on its own, so
 * it can fill any ListView with the same rows and click handling.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs.simple;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.interfaces.IntegerCallback;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;

import java.util.List;

public class SimpleListDialog extends SimpleDialogContainer {

    /**
     * Options only: no title, subtitle or per-row subtitles.
     */
    public void show(List<String> options, IntegerCallback callback) {
        show(null, null, options, null, callback);
    }

    public void show(List<String> options, List<String> subtitles, IntegerCallback callback) {
        show(null, null, options, subtitles, callback);
    }

    public void show(String title, String subtitle, List<String> options, IntegerCallback callback) {
        show(title, subtitle, options, null, callback);
    }

    /**
     * options must be non-null because the adapter calls size and get on it; subtitles may be null
     * or shorter than options.
     */
    public void show(String titleString, String subtitleString, List<String> options, List<String> subtitles, IntegerCallback callback) {
        //View
        LayoutInflater layoutInflater = AppSettings.getDefaultActivity().getLayoutInflater();
        View dialogLayout = layoutInflater.inflate(R.layout.simple_list_dialog, null);
        ColorManager.setSimpleViewColor(dialogLayout, ColorManager.subviewsColor);
        TextView titleLabel = dialogLayout.findViewById(R.id.titleLabel);
        TextView subtitleLabel = dialogLayout.findViewById(R.id.subtitleLabel);
        ListView listView = dialogLayout.findViewById(R.id.listView);

        titleLabel.setTextColor(ColorManager.textColor);
        subtitleLabel.setTextColor(ColorManager.labelsColor);

        //Constraints
        if (titleString == null) {
            titleLabel.setVisibility(View.GONE);
        }
        else {
            titleLabel.setText(titleString);
        }
        if (subtitleString == null) {
            subtitleLabel.setVisibility(View.GONE);
        }
        else {
            subtitleLabel.setText(subtitleString);
        }

        //List
        SimpleListDialog.setupListPickerView(listView, options, subtitles, index -> {
            if (!dismissManually) {
                close();
            }
            if (callback != null) {
                callback.onComplete(index);
            }
        });

        //Open
        showAlertDialog(dialogLayout);
    }

    /**
     * Read at click time, not at show time, so it can still be changed while the dialog is open.
     */
    public boolean dismissManually = false;
    /**
     * The callback receives the zero-based position of the tapped row; the divider is drawn in
     * labelsColor and is one pixel high.
     */
    public static void setupListPickerView(ListView listView, List<String> options, List<String> subtitles, IntegerCallback callback) {

        LayoutInflater inflater = AppSettings.getDefaultActivity().getLayoutInflater();

        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return options.size();
            }

            @Override
            public String getItem(int position) {
                return options.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0, so callers go by the position passed to the callback,
                // not by the id.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Check if an existing view is being reused, otherwise inflate the view
                if (convertView == null) {
                    // Inflated without a parent, so the layout parameters on the item layout's
                    // root are not applied.
                    convertView = inflater.inflate(R.layout.simple_list_dialog_item, null);
                }
                // Lookup view for data population
                TextView titleLabel = (TextView) convertView.findViewById(R.id.title);
                TextView subtitleLabel = (TextView) convertView.findViewById(R.id.subtitle);
                // Populate the data into the template view using the data object
                if (options.get(position).getClass().equals(String.class)) {
                    titleLabel.setText(options.get(position));
                }
                else {
                    titleLabel.setText(Localization.getString(R.string.unexpected_error));
                }
                // Rows past the end of subtitles, or every row when subtitles is null, hide the
                // subtitle; with three options and one subtitle, only row 0 shows one.
                if (subtitles == null || position >= subtitles.size()) {
                    subtitleLabel.setVisibility(View.GONE);
                }
                else {
                    // Visibility is set back explicitly because a recycled row may have had its
                    // subtitle hidden.
                    subtitleLabel.setVisibility(View.VISIBLE);
                    subtitleLabel.setText(subtitles.get(position));
                }
                // Return the completed view to render on screen
                titleLabel.setTextColor(ColorManager.textColor);
                subtitleLabel.setTextColor(ColorManager.labelsColor);
                return convertView;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    callback.onComplete(position);
                }
            }
        });
        listView.setDivider(new ColorDrawable(ColorManager.labelsColor)); // set color
        listView.setDividerHeight(1); // set height
    }
}
