// Stand-in for com.github.stfalcon:chatkit (not served here): only what the app calls.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Chatkit's attributes in attrs are not read, so hints, colors and other chatkit styling set in
 * layout XML have no effect here, unlike in chatkit.
 */
public class MessageInput extends LinearLayout {
    public interface InputListener { boolean onSubmit(CharSequence input); }
    public interface AttachmentsListener { void onAddAttachments(); }

    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        EditText text = new EditText(context);
        text.setMaxLines(5);
        ImageButton send = new ImageButton(context);
        send.setImageResource(android.R.drawable.ic_menu_send);
        send.setBackground(null);
        send.setOnClickListener(v -> {
            CharSequence input = text.getText();
            if (inputListener != null && input.toString().trim().length() > 0 && inputListener.onSubmit(input)) text.setText("");
        });
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputListener(InputListener listener) { inputListener = listener; }

    /** Kept as in the library, whose attachments button is off unless enabled in XML (not supported here). */
    public void setAttachmentsListener(AttachmentsListener listener) { attachmentsListener = listener; }
}
