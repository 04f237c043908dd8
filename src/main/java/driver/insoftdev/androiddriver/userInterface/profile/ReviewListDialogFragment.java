/*
 * Shows the driver's ratings in a list, newest first, inside a dialog with a back button. The
 * caller sets the ratings list on the public field before the view is created. onCreateView sorts
 * that list in place and hands it to ReviewsAdapter. When the dialog first shows with no ratings,
 * an info message is displayed instead of leaving an empty screen unexplained.
 */
package driver.insoftdev.androiddriver.userInterface.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.adapters.ReviewsAdapter;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.DriverRating;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment;
import driver.insoftdev.androiddriver.userInterface.custom.SimpleTopBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ReviewListDialogFragment extends BaseDialogFragment {

    /**
     * Assigned by the caller; the same list object is sorted in place, so the caller sees the new
     * order too.
     */
    public List<DriverRating> ratings;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null list becomes empty so the sort, the adapter and the size check in the show
        // listener all have a list to work with.
        if (ratings == null) {
            ratings = new ArrayList<>();
        }

        // Parses created_at on each comparison and compares the second date to the first, giving
        // descending order: a rating created later sorts ahead of one created earlier.
        Collections.sort(ratings, new Comparator<DriverRating>() {
            public int compare(DriverRating o1, DriverRating o2) {
                Date date1 = Utilities.getDateFromString(o1.created_at);
                Date date2 = Utilities.getDateFromString(o2.created_at);

                if (date1 == null || date2 == null) {
                    return -1;
                }

                return date2.compareTo(date1);
            }
        });

        View mainView = inflater.inflate(R.layout.generic_list_layout, container, false);
        mainView.setBackgroundColor(ColorManager.subviewsColor);

        ListView listView = (ListView) mainView.findViewById(R.id.genericListView);
        SimpleTopBar topBar = (SimpleTopBar) mainView.findViewById(R.id.simpleTopBar);

        listView.setAdapter(new ReviewsAdapter(ratings));
        listView.setBackgroundColor(ColorManager.subviewsColor);
        listView.setDivider(new ColorDrawable(ColorManager.labelsColor));
        listView.setDividerHeight(1);

        topBar.setTitle(Localization.capitalizedSentence(R.string.reviews));

        topBar.setLeftIcon(R.string.fa_chevron_left_solid, new SQResult() {
            @Override
            public void onComplete() {
                dismiss();
            }
        });

        return mainView;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Runs when the dialog appears, after onCreateView has replaced a null list, so
                // ratings is not null here.
                if (ratings.size() == 0) {
                    GlobalNotifier.displayInfoMessage(Localization.capitalizedSentence(R.string.no_ratings));
                }
            }
        });

        return dialog;
    }
}
