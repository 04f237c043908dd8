/*
 * Renders TopupEntry records as rows with an icon, a title naming the entry's type and the
 * formatted amount. The entry is read by position before a recycled or newly inflated row is
 * filled. Colors are applied from ColorManager on every bind, so a reused row always matches the
 * current theme values. The value's sign picks the icon, the type string picks the title, and null
 * fields fall back to localized placeholder text.
 */
package driver.insoftdev.androiddriver.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.TopupEntry;
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon;

import java.util.List;

public class TopupHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<TopupEntry> topupEntries;

    public TopupHistoryAdapter(List<TopupEntry> list){
        topupEntries = list;
        inflater = (LayoutInflater)AppSettings.getDefaultContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return topupEntries.size();
    }

    @Override
    public TopupEntry getItem(int i) {
        return topupEntries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        TopupEntry topupEntry = topupEntries.get(i);

        if(view == null){
            view = inflater.inflate(R.layout.topup_entry_layout, null);
        }

        TextView title = view.findViewById(R.id.topupEntryTitle);
        TextView subtitle = view.findViewById(R.id.topupEntrySubtitle);
        FAIcon iconView = view.findViewById(R.id.topupEntryIcon);
        View backgroundView = view.findViewById(R.id.backgroundView);

        // Set colors
        ColorManager.setSubviewColor(backgroundView);
        title.setTextColor(ColorManager.textColor);
        subtitle.setTextColor(ColorManager.labelsColor);

        // Set up icon
        if(topupEntry.value != null) {
            // The sign picks the icon: -5 gives a red down chevron, 12 a green up chevron, and 0
            // or null leaves the icon INVISIBLE so the text keeps its place.
            if (topupEntry.value < 0) {
                // Visibility is set on every branch because a recycled row may still be hidden
                // from the entry it showed before.
                iconView.setVisibility(View.VISIBLE);
                iconView.setIcon(R.string.fa_chevron_circle_down_solid, 30, Color.RED, 2);
            } else if (topupEntry.value > 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setIcon(R.string.fa_chevron_circle_up_solid, 30, Color.GREEN, 2);
            } else
                iconView.setVisibility(View.INVISIBLE);
        } else
            iconView.setVisibility(View.INVISIBLE);

        // Set title
        if(topupEntry.type != null && (topupEntry.type.equals("recharged") || topupEntry.type.equals("topup"))){
            // Both "recharged" and "topup" map to the same label; any other or null type falls
            // through to the undefined label.
            title.setText(Localization.capitalizeEachWord(R.string.topup));
        } else if(topupEntry.type != null && topupEntry.type.equals("booking_charge")){
            // Booking charges append the booking id after the label, in the form "<label> : 1234".
            title.setText(Localization.capitalizeEachWord(R.string.booking_charge) + " : " + topupEntry.id_booking);
        } else
            title.setText(Localization.capitalizeEachWord(R.string.undefined));

        // Set subtitle
        if(topupEntry.value != null){
            // The value goes through Utilities.formatPrice with its sign, so negative amounts are
            // formatted the same way as positive ones.
            subtitle.setText(Utilities.formatPrice(topupEntry.value));
        } else
            subtitle.setText(Localization.capitalizeEachWord(R.string.unknown));

        return view;
    }
}
