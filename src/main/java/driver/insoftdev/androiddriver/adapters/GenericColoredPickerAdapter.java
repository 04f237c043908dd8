/*
 * Feeds a list of ColoredPickerItem rows into a list view. Each row uses the
 * simple_list_dialog_item layout, reusing a recycled row when one is passed in. The row shows the
 * title, and either fills the subtitle or hides it and centers the title. It paints the row either
 * with the item's own color and white text, or with ColorManager's subview color and
 * controls-colored text. The last row gets the same fill through ColorManager.setSimpleViewColor
 * with trailing 6, 6 arguments instead of a plain background color.
 */
package driver.insoftdev.androiddriver.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.ColorManager;

import java.util.ArrayList;

public class GenericColoredPickerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so later changes to the caller's list show up on the next getCount or
     * getView.
     */
    private ArrayList<ColoredPickerItem> listItems;

    public GenericColoredPickerAdapter(Context context, ArrayList<ColoredPickerItem> listItems) {
        this.context = context;
        this.listItems = listItems;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int i) {
        return listItems.get(i);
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

        ColoredPickerItem listItem = (ColoredPickerItem)getItem(i);

        TextView title = (TextView)view.findViewById(R.id.title);
        TextView subtitle = (TextView)view.findViewById(R.id.subtitle);

        // Set title
        title.setText(listItem.title);

        // Set subtitle
        if(listItem.subtitle == null){
            subtitle.setVisibility(View.GONE);
            title.setGravity(Gravity.CENTER);
        } else
            subtitle.setText(listItem.subtitle);

        // Set colors
            if (listItem.color != null) {
                // color must be a string Color.parseColor accepts, such as "#FF0000"; an
                // unparseable string throws when the row is drawn.
                title.setTextColor(Color.WHITE);

                // Set background
                if (i == listItems.size() - 1) { //last item
                    // Last row means i equal to size minus one, e.g. position 4 of 5 rows; every
                    // other row takes a plain setBackgroundColor.
                    ColorManager.setSimpleViewColor(view, Color.parseColor(listItem.color), Color.parseColor(listItem.color), 0, 0, 0, 6, 6);
                } else
                    view.setBackgroundColor(Color.parseColor(listItem.color));
            } else {
                title.setTextColor(ColorManager.controlsColor);

                // Set background
                if (i == listItems.size() - 1) { //last item
                    ColorManager.setSimpleViewColor(view, ColorManager.subviewsColor, ColorManager.subviewsColor, 0, 0, 0, 6, 6);
                } else
                    view.setBackgroundColor(ColorManager.subviewsColor);
            }

        return view;
    }
}
