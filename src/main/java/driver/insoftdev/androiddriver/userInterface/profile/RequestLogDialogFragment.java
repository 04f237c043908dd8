/*
 * Shows a scrollable list of the HTTP request log entries held in ServerQuery.requestLogArray,
 * copied once when the view is built. Each row always shows the method and URL. The top bar's
 * right icon toggles the shared showDetails flag and redraws the rows, so parameters and response
 * appear or hide together. Tapping a row scrolls the next row into place, a long press hands the
 * row's full description to the system share chooser, and the left icon closes the dialog.
 */
package driver.insoftdev.androiddriver.userInterface.profile;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment;
import driver.insoftdev.androiddriver.userInterface.custom.SimpleTopBar;

import java.util.ArrayList;

public class RequestLogDialogFragment extends BaseDialogFragment {

    /**
     * Read by every getView call, so a change only reaches the screen after the adapter is told
     * its data changed.
     */
    boolean showDetails = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.generic_list_layout, container, false);
        mainView.setBackgroundColor(ColorManager.subviewsColor);

        ListView listView = (ListView) mainView.findViewById(R.id.genericListView);
        SimpleTopBar topBar = (SimpleTopBar) mainView.findViewById(R.id.simpleTopBar);

        // Copies the current log entries into a local list so the adapter's count and positions
        // stay fixed while the dialog is open; requests logged afterwards are not shown until the
        // view is created again.
        final ArrayList<ServerQuery.RequestLog> logs = new ArrayList<>();
        logs.addAll(ServerQuery.requestLogArray);

        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return logs.size();
            }

            @Override
            public Object getItem(int i) {
                return logs.get(i);
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {

                View cellView = convertView;

                // Rows are recycled: a new row is inflated only when the list has none to reuse,
                // so every label below must be reset for the row's current entry.
                if (cellView == null) {
                    cellView = inflater.inflate(R.layout.request_log_list_item, null);
                }

                TextView urlLabel = (TextView) cellView.findViewById(R.id.urlLabel);
                TextView paramsLabel = (TextView) cellView.findViewById(R.id.paramsLabel);
                TextView responseLabel = (TextView) cellView.findViewById(R.id.responseLabel);

                urlLabel.setTextColor(ColorManager.textColor);
                paramsLabel.setTextColor(ColorManager.labelsColor);
                responseLabel.setTextColor(ColorManager.textColor);

                ServerQuery.RequestLog r = logs.get(i);
                urlLabel.setText(String.format("%s %s", r.method, r.url));
                paramsLabel.setText(String.format("Params: \n%s", r.params));
                responseLabel.setText(String.format("Response Code: %d \n%s", r.responseCode, r.responseString));

                // Both branches are needed because a recycled row keeps the visibility it had for
                // its previous entry.
                if (showDetails) {
                    paramsLabel.setVisibility(View.VISIBLE);
                    responseLabel.setVisibility(View.VISIBLE);
                } else {
                    paramsLabel.setVisibility(View.GONE);
                    responseLabel.setVisibility(View.GONE);
                }

                return cellView;
            }
        };

        listView.setAdapter(adapter);
        listView.setBackgroundColor(ColorManager.subviewsColor);
        listView.setDivider(new ColorDrawable(ColorManager.labelsColor));
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting position + 1 moves the following row to the top; the last row has
                // nothing after it, e.g. with 5 logs a tap at position 4 fails 5 < 5 and nothing
                // moves.
                if (position + 1 < logs.size())
                    listView.setSelection(position + 1);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ServerQuery.RequestLog r = logs.get(position);
                shareLog(r);

                // Returning true consumes the long press so the item click handler does not also
                // run.
                return true;
            }
        });

        topBar.setTitle("Request Log");

        topBar.setLeftIcon(R.string.fa_chevron_left_solid, new SQResult() {
            @Override
            public void onComplete() {
                dismiss();
            }
        });

        topBar.setRightIcon(R.string.fa_ellipsis_h_solid, new SQResult() {
            @Override
            public void onComplete() {
                // Flips detail visibility for all rows at once; notifyDataSetChanged makes the
                // list call getView again for the visible rows.
                showDetails = !showDetails;
                adapter.notifyDataSetChanged();
            }
        });

        return mainView;
    }

    public void dismiss() {
        super.dismiss();
    }

    private void shareLog(ServerQuery.RequestLog r) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // fullDescription supplies the shared text, and the chooser lets the user pick any app
        // that accepts plain text.
        sendIntent.putExtra(Intent.EXTRA_TEXT, r.fullDescription());
        sendIntent.setType("text/plain");

        startActivity(Intent.createChooser(sendIntent, null));
    }
}
