/*
 * Builds a vertical pair of a small label over an edit text and keeps the two in step: setHint
 * writes the same string to both. A text watcher shows the label only while the field holds text,
 * then passes the new text to onEdit. The static helpers chain a list of these inputs so the
 * keyboard action key moves focus down the list and closes the keyboard after the last one.
 */
package driver.insoftdev.androiddriver.userInterface.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import driver.insoftdev.androiddriver.managers.ColorManager;

import java.util.List;

import kotlin.jvm.functions.Function1;

// An input whose hint moves to a small label above it once text is entered
public class TextInputView extends LinearLayout {
    public final AppCompatEditText editText;
    public Function1<String, ?> onEdit;
    private final TextView label;

    public TextInputView(Context context) {
        this(context, null);
    }

    public TextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(ColorManager.labelsColor);
        // INVISIBLE rather than GONE keeps the label's height reserved, so the field does not
        // shift when the first character makes the label appear.
        label.setVisibility(INVISIBLE);
        editText = new AppCompatEditText(context);
        editText.setTextColor(ColorManager.textColor);
        editText.setHintTextColor(ColorManager.labelsColor);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                label.setVisibility(s.length() == 0 ? INVISIBLE : VISIBLE);
                // onEdit runs after every change, including text set from code, and its return
                // value is ignored.
                if (onEdit != null) onEdit.invoke(s.toString());
            }
        });
    }

    public String getHint() {
        return label.getText().toString();
    }

    public void setHint(String hint) {
        label.setText(hint);
        editText.setHint(hint);
    }

    public String getText() {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    // Chains the fields so the keyboard "next" action walks through them in order
    public static void setupLinearInputs(List<TextInputView> fields) {
        for (TextInputView field : fields) {
            // Only the list's last element gets DONE and every other field gets NEXT. An empty
            // list skips the loop, so get(size - 1) is never reached.
            field.editText.setImeOptions(field == fields.get(fields.size() - 1) ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
            field.editText.setOnEditorActionListener((v, actionId, event) -> {
                // Any other action returns false, so the default handling for that key still runs.
                if (actionId != EditorInfo.IME_ACTION_NEXT && actionId != EditorInfo.IME_ACTION_DONE) return false;
                focusNext(field, fields);
                return true;
            });
        }
    }

    public static void focusNext(TextInputView current, List<TextInputView> fields) {
        // indexOf finds the first occurrence. A field not in the list (index -1) or the last one
        // falls to the else branch, which drops focus and hides the keyboard; with three fields,
        // the third one's action closes the keyboard.
        int index = fields.indexOf(current);
        if (index >= 0 && index + 1 < fields.size()) {
            fields.get(index + 1).editText.requestFocus();
        } else {
            current.editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) current.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(current.getWindowToken(), 0);
        }
    }
}
