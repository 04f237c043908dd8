/*
 * Shows the driver's top-up history in the reverse of the supplied list's order. Tapping an entry
 * builds a multi-line summary of it and shows it as a user message. The caller sets history before
 * the view is created, and the same list backs both TopupHistoryAdapter and the click handler, so
 * positions in both match.
 */
package driver.insoftdev.androiddriver.userInterface.profile;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.adapters.TopupHistoryAdapter;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.TopupEntry;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment;
import driver.insoftdev.androiddriver.userInterface.custom.SimpleTopBar;

import java.util.Collections;
import java.util.List;

public class TopupHistoryDialogFragment extends BaseDialogFragment {

    /**
     * Set by the caller before onCreateView; it is reversed in place there, so the caller's list
     * changes order too.
     */
    public List<TopupEntry> history;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Collections.reverse(history);

        View mainView = inflater.inflate(R.layout.generic_list_layout, container, false);
        mainView.setBackgroundColor(ColorManager.subviewsColor);

        ListView listView = (ListView) mainView.findViewById(R.id.genericListView);
        SimpleTopBar topBar = (SimpleTopBar) mainView.findViewById(R.id.simpleTopBar);

        listView.setAdapter(new TopupHistoryAdapter(history));
        listView.setBackgroundColor(ColorManager.subviewsColor);
        // A ColorDrawable with color 0 is fully transparent, so no visible line separates the
        // rows.
        listView.setDivider(new ColorDrawable(0));

        listView.setOnItemClickListener((parent, view, position, id) -> {
            TopupEntry entry = history.get(position);

            // Picks the first line by type: recharged or topup give the top-up label,
            // booking_charge gives the booking charge label followed by id_booking, and any other
            // or null type gives undefined.
            String description = entry.type != null &&
                    (entry.type.equals("recharged") || entry.type.equals("topup")) ?
                    Localization.capitalizeEachWord(R.string.topup) :
                    entry.type != null && entry.type.equals("booking_charge") ?
                            Localization.capitalizeEachWord(R.string.booking_charge) + " : " + entry.id_booking :
                            Localization.capitalizeEachWord(R.string.undefined);

            String formattedSum = entry.value != null ? Utilities.formatPrice(entry.value) :
                    Localization.capitalizeEachWord(R.string.unknown);

            // For a topup entry with a value and created_at, the message ends up as three lines:
            // label and price, then transaction details, then the formatted date.
            description += " : " + formattedSum;

            // The transaction line is added only for the types topup and recharge, compared
            // exactly.
            if (entry.type != null && (entry.type.equals("topup") || entry.type.equals("recharge"))) {
                String transactionDescription = Localization.capitalizedSentence(R.string.tranzaction);
                description += "\n" + transactionDescription + " : " + entry.details;
            }

            if (entry.created_at != null) {
                String dateDescription = Utilities.getNiceStringFromDateString(entry.created_at);
                description += "\n" + dateDescription;
            }

            GlobalNotifier.displayUserMessage(description);
        });

        topBar.setTitle(Localization.capitalizedSentence(R.string.topup_history));

        topBar.setLeftIcon(R.string.fa_chevron_left_solid, new SQResult() {
            @Override
            public void onComplete() {
                dismiss();
            }
        });

        return mainView;
    }
}
