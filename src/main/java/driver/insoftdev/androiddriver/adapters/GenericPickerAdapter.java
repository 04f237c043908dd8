/*
 * Shows a list of plain strings as picker rows in the simple_list_dialog_item layout, with an
 * optional parallel list of subtitles matched by position. A row whose index has no subtitle,
 * because the subtitle list is null or shorter, hides the subtitle view and centers the title.
 * getItem returns the title string, and the title list sets the row count.
 */
package driver.insoftdev.androiddriver.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import driver.insoftdev.androiddriver.R;

import java.util.ArrayList;

public class GenericPickerAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> titles;
    private ArrayList<String> subTitles;

    public GenericPickerAdapter (Context context, ArrayList<String> l){
        // The one-list form passes null subtitles, so every row is title only.
        this(context, l, null);
    }

    public GenericPickerAdapter (Context context, ArrayList<String> titles, ArrayList<String> subtitles){
        this.context = context;
        this.titles = titles;
        subTitles = subtitles;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int i) {
        return titles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if(view == null){
            view = inflater.inflate(R.layout.simple_list_dialog_item, null);
        }

        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.subtitle);

        //set title
        title.setText(titles.get(i));

        // Set subtitle
        if(subTitles == null || i >= subTitles.size()){
            // Example: 3 titles and 2 subtitles leave the third row (i = 2) without a subtitle.
            subtitle.setVisibility(View.GONE);
            title.setGravity(Gravity.CENTER);
        } else
            subtitle.setText(subTitles.get(i));

        return view;
    }
}
