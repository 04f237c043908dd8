/*
 * Lists DriverRating entries as review rows, with the creation date as title, the feedback text as
 * subtitle and a star bar for the score. The inflater comes from AppSettings' default context
 * rather than a passed-in one, so construction relies on that context being available. Missing
 * feedback or a missing date fall back to localized placeholder text, and both labels take
 * ColorManager's text color on every bind.
 */
package driver.insoftdev.androiddriver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.DriverRating;

import java.util.List;

public class ReviewsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<DriverRating> ratings;

    public ReviewsAdapter(List<DriverRating> ratings){
        this.ratings = ratings;
        inflater = (LayoutInflater)AppSettings.getDefaultContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return ratings.size();
    }

    @Override
    public DriverRating getItem(int i) {
        return ratings.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            view = inflater.inflate(R.layout.review_item_layout, null);
        }

        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.subtitle);
        SimpleRatingBar ratingBar = view.findViewById(R.id.ratingBar);
        // Indicator mode makes the bar display-only, so tapping it cannot change the shown score.
        ratingBar.setIndicator(true);

        DriverRating DriverRating = getItem(i);

        // An empty string counts as no feedback, the same as null.
        if(DriverRating.feed_back != null && !DriverRating.feed_back.equals(""))
            subtitle.setText(DriverRating.feed_back);
        else
            subtitle.setText(Localization.capitalizeEachWord(R.string.no_feedback));

        if(DriverRating.created_at != null) {
            title.setText(Utilities.getNiceStringFromDateString(DriverRating.created_at));
        } else
            title.setText(Localization.capitalizeEachWord(R.string.invalid_date));

        // driver_rating is text parsed as a float and halved before display, so "7" shows 3.5
        // stars and "10" shows 5.
        ratingBar.setRating(Float.parseFloat(DriverRating.driver_rating)/2);

        // Set colors
        title.setTextColor(ColorManager.textColor);
        subtitle.setTextColor(ColorManager.textColor);

        return view;
    }
}
