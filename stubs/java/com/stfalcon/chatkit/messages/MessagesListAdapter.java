// Stand-in for com.github.stfalcon:chatkit (not served here): only what the app calls.
package com.stfalcon.chatkit.messages;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Holds messages newest first (index 0 is shown at the bottom of a {@link MessagesList}). */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.Holder> {
    public interface SelectionListener { void onSelectionChanged(int count); }
    public interface OnLoadMoreListener { void onLoadMore(int page, int totalItemsCount); }

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private final List<MESSAGE> selected = new ArrayList<>();
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * A custom formatter that returns null leaves the header blank here; chatkit then falls back
     * to its day, month and year template, which is also its default instead of the locale's date
     * format.
     */
    private DateFormatter.Formatter dateHeadersFormatter = d -> DateFormat.getDateInstance().format(d);
    private RecyclerView list;
    private int page, loadedTotal;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    public void enableSelectionMode(SelectionListener listener) { selectionListener = listener; }
    public void setLoadMoreListener(OnLoadMoreListener listener) { loadMoreListener = listener; }
    public void setDateHeadersFormatter(DateFormatter.Formatter formatter) { dateHeadersFormatter = formatter; }

    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (items.size() > 1) notifyItemChanged(1);
        if (scroll && list != null) list.scrollToPosition(0);
    }

    /** Adds older messages; reverse when they come oldest first. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) Collections.reverse(older);
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
        if (start > 0) notifyItemChanged(start - 1);
    }

    @Override public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) { list = recyclerView; }
    @Override public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) { list = null; }
    @Override public int getItemCount() { return items.size(); }

    @NonNull @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) { return new Holder(parent); }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        MESSAGE m = items.get(position);
        boolean outgoing = m.getUser() != null && senderId.equals(m.getUser().getId());
        Date date = m.getCreatedAt();
        // Date headers are part of each message row, so adapter positions equal message indexes;
        // chatkit adds them to the adapter as separate items.
        boolean newDay = position == items.size() - 1 || !sameDay(date, items.get(position + 1).getCreatedAt());
        h.header.setVisibility(newDay && date != null ? TextView.VISIBLE : TextView.GONE);
        if (date != null) h.header.setText(dateHeadersFormatter.format(date));
        h.row.setGravity(outgoing ? Gravity.END : Gravity.START);
        h.row.setBackgroundColor(selected.contains(m) ? 0x332196F3 : Color.TRANSPARENT);
        String avatar = m.getUser() == null ? null : m.getUser().getAvatar();
        boolean showAvatar = !outgoing && avatar != null && !avatar.isEmpty();
        h.avatar.setVisibility(showAvatar ? ImageView.VISIBLE : ImageView.GONE);
        if (showAvatar) imageLoader.loadImage(h.avatar, avatar, null);
        ((GradientDrawable) h.bubble.getBackground()).setColor(outgoing ? 0xFFD7ECFF : 0xFFEEEEEE);
        h.bubble.setText(m.getText() + "\n" + DateFormatter.format(date, DateFormatter.Template.TIME));
        h.itemView.setOnLongClickListener(v -> toggle(m, h));
        h.itemView.setOnClickListener(v -> { if (!selected.isEmpty()) toggle(m, h); });
        // Load more runs when the oldest message is bound, once per growth in item count, with
        // page counting up from 1; chatkit calls it from a scroll listener as the list nears its
        // end.
        if (loadMoreListener != null && position == items.size() - 1 && items.size() > loadedTotal && list != null) {
            loadedTotal = items.size();
            list.post(() -> loadMoreListener.onLoadMore(++page, loadedTotal));
        }
    }

    private boolean toggle(MESSAGE m, Holder h) {
        if (selectionListener == null) return false;
        if (!selected.remove(m)) selected.add(m);
        notifyItemChanged(h.getAdapterPosition());
        selectionListener.onSelectionChanged(selected.size());
        return true;
    }

    private static boolean sameDay(Date a, Date b) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return a != null && b != null && day.format(a).equals(day.format(b));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView header, bubble;
        final LinearLayout row;
        final ImageView avatar;

        Holder(ViewGroup parent) {
            super(new LinearLayout(parent.getContext()));
            float dp = parent.getResources().getDisplayMetrics().density;
            int pad = (int) (8 * dp);
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            header = new TextView(parent.getContext());
            header.setGravity(Gravity.CENTER);
            header.setTextColor(Color.GRAY);
            header.setPadding(pad, pad, pad, 0);
            row = new LinearLayout(parent.getContext());
            row.setPadding(pad, pad / 2, pad, pad / 2);
            avatar = new ImageView(parent.getContext());
            bubble = new TextView(parent.getContext());
            bubble.setTextColor(Color.BLACK);
            bubble.setPadding(pad, pad, pad, pad);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(12 * dp);
            bubble.setBackground(background);
            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams((int) (32 * dp), (int) (32 * dp));
            avatarParams.setMarginEnd(pad);
            row.addView(avatar, avatarParams);
            row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(header);
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
