/*
 * Builds and shows a dialog with one labeled text field per entry in inputFieldsNames, optionally
 * prefilled from inputFieldsData, plus either one or two buttons or, for more than two options, a
 * tappable list. The constructors only store their arguments. show inflates the layout, creates
 * the fields into inputContainer and inputFields, wires the choice controls and hands the view to
 * showAlertDialog. Every button or list tap goes through onSelect, which hides the keyboard,
 * passes the chosen option index and each field's current text to the callback, then closes the
 * dialog.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs.simple;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.interfaces.SimpleMultiInputCallback;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Class SimpleMultiInputDialog
 */
public class SimpleMultiInputDialog extends SimpleDialogContainer
{
    /**
     * Labels of the choices; the index of the tapped one is what reaches the callback. A null
     * value is replaced in show by a single localized OK entry.
     */
    List<String> options = new ArrayList<String>();

    /**
     * One edit text per field name, in creation order; onSelect reads them back in this same
     * order, so the callback's word list lines up with inputFieldsNames.
     */
    List<EditText> inputFields = new ArrayList<EditText>();

    private SimpleMultiInputCallback callback;

    /**
     * Each entry becomes both a field and its hint; null or empty hides the whole input area.
     */
    List<String> inputFieldsNames;

    /**
     * Prefill values matched to field names by index; show replaces this with an empty list once
     * the fields are built.
     */
    List<String> inputFieldsData;

    /**
     * Optional second line for list rows, matched by position; rows past its end show no subtitle.
     */
    List<String> subtitles;

    /**
     * Read only while show builds the fields, so it must be set before show is called; when true,
     * fields use password input and numeric types are not applied.
     */
    public boolean isSecured = false;

    String title;

    String message;

    /**
     * Kept after show so onSelect can take its window token to hide the keyboard.
     */
    View dialogView;

    /**
     * Lists are raw types, so element types are not checked here; any argument may be null, and
     * show handles null title, message, options, names and data.
     */
    public SimpleMultiInputDialog(String title, String message, List options, List subtitles, List inputFieldsNames, List inputFieldsData)
    {
        this.title = title;
        this.options = options;
        this.subtitles = subtitles;
        this.message = message;
        this.inputFieldsNames = inputFieldsNames;
        this.inputFieldsData = inputFieldsData;
    }

    public SimpleMultiInputDialog(String title, String message, List options, List inputFieldsNames)
    {
        this(title, message, options, null, inputFieldsNames, null);
    }

    public SimpleMultiInputDialog(String title, String message, List options, List inputFieldsNames, List inputFieldsData)
    {
        this(title, message, options, null, inputFieldsNames, inputFieldsData);
    }

    /**
     * Must be called once per instance, after any change to isSecured; the callback may be null,
     * in which case taps only close the dialog.
     */
    public void show(final SimpleMultiInputCallback callback)
    {
        this.callback = callback;
        LayoutInflater inflater = AppSettings.getDefaultActivity().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.simple_multi_input_dialog, null);
        ColorManager.setSimpleViewColor(dialogView, ColorManager.subviewsColor);

        TextView titleLabel = (TextView) dialogView.findViewById(R.id.titleLabel);
        TextView confirmTextView = (TextView) dialogView.findViewById(R.id.confirmTextView);
        TextView declineTextView = (TextView) dialogView.findViewById(R.id.declineTextView);

        TextView subtitleView = (TextView) dialogView.findViewById(R.id.subtitleLabel);
        ListView listView = (ListView) dialogView.findViewById(R.id.listView);

        LinearLayout inputContainer = (LinearLayout) dialogView.findViewById(R.id.inputContainer);

        LinearLayout buttonsContainer = (LinearLayout) dialogView.findViewById(R.id.buttonsContainer);
        RelativeLayout buttonContainer1 = (RelativeLayout) dialogView.findViewById(R.id.buttonContainer1);
        RelativeLayout buttonContainer2 = (RelativeLayout) dialogView.findViewById(R.id.buttonContainer2);
        if (inputFieldsNames != null && inputFieldsNames.size() > 0)
        {
            // One listener shared by all fields: on gaining focus it opens the soft keyboard for
            // that field.
            View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(final View v, boolean hasFocus)
                {
                    if (hasFocus)
                    {
                        // Posted to the view's message queue so the keyboard request runs after
                        // the focus change has finished rather than inside it.
                        v.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                InputMethodManager imm = (InputMethodManager) AppSettings.getDefaultContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(v, 0);
                            }
                        });
                    }
                }
            };
            for (String name : inputFieldsNames)
            {
                Context context = AppSettings.getDefaultContext();

                TextInputEditText inputEditText = new TextInputEditText(context, null);
                inputEditText.setFocusable(true);
                inputEditText.setClickable(true);
                inputEditText.setFocusableInTouchMode(true);
                inputEditText.setSelectAllOnFocus(true);
                inputEditText.setSingleLine(true);
                inputEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                inputEditText.setOnFocusChangeListener(onFocusChangeListener);

                inputEditText.setHint(name);
                inputEditText.setHintTextColor(Color.TRANSPARENT);
                if (isSecured)
                {
                    inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Data is looked up by the name's first index, so with duplicate names every copy
                // gets the value of the first one; a data list shorter than the names leaves the
                // remaining fields empty.
                if (inputFieldsData != null && inputFieldsData.size() > inputFieldsNames.indexOf(name))
                {
                    Object object = inputFieldsData.get(inputFieldsNames.indexOf(name));
                    if (!isSecured)
                    {
                        // Integer values get a decimal number keyboard; any other Number, for
                        // example a Double of -2.5, also gets the signed flag so a minus can be
                        // typed. Non-numeric values keep plain text input.
                        if(object instanceof Number)
                        {
                            if(object.getClass().equals(Integer.class))
                            {
                                inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            }
                            else
                            {
                                inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                            }
                        }
                    }
                    // String.valueOf turns a null entry into the text "null".
                    String string = String.valueOf(object);
                    inputEditText.setText(string);
                }
                inputEditText.setTextColor(ColorManager.textColor);
                ViewCompat.setBackgroundTintList(inputEditText, ColorStateList.valueOf(ColorManager.labelsColor));
                inputFields.add(inputEditText);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Each field is wrapped in its own TextInputLayout styled for night or day mode,
                // and the wrapper, not the bare field, is added to the container.
                TextInputLayout textInputLayout = new TextInputLayout(AppSettings.getDefaultContext(), null, ColorManager.nightMode ? R.style.inputNightMode : R.style.inputDayMode);
                ColorManager.setInputTextLayoutColor(textInputLayout);
                textInputLayout.addView(inputEditText, 0, layoutParams);

                LinearLayout.LayoutParams layoutParamsWithMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Small bottom gap between stacked fields.
                layoutParamsWithMargin.bottomMargin = Utilities.getDPFromPixels(5);
                inputContainer.addView(textInputLayout, layoutParamsWithMargin);

            }
        }
        else
        {
            inputContainer.setVisibility(View.GONE);
        }
        inputFieldsData = new ArrayList<>();

        titleLabel.setTextColor(ColorManager.textColor);
        subtitleView.setTextColor(ColorManager.textColor);
        declineTextView.setTextColor(ColorManager.labelsColor);
        ColorManager.setSimpleButtonColor(confirmTextView, ColorManager.controlsColor);

        if (title == null)
        {
            titleLabel.setVisibility(View.GONE);
        }
        else
        {
            titleLabel.setText(title);
        }

        if (message != null)
        {
            subtitleView.setText(message);
        }
        else
        {
            subtitleView.setVisibility(View.GONE);
        }

        // With no options given, the button row is forced visible and a single localized OK button
        // is used, so options is never null below.
        if (options == null)
        {
            buttonsContainer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            options = Arrays.asList(Localization.capitalizedSentence(R.string.ok));
        }
        // One or two options use the button row; at least one entry is required because the first
        // is always read. Three or more switch to the list.
        if (options.size() <= 2)
        {
            listView.setVisibility(View.GONE);

            confirmTextView.setText(options.get(0));

            // With one option the second button's container is removed and the row's weight sum
            // set to 1 so the confirm button fills the row; the decline button then cannot be
            // tapped, so index 1 is only reported when two options exist.
            if (options.size() == 1)
            {
                buttonsContainer.setWeightSum(1);
                buttonsContainer.removeView(buttonContainer2);
            }
            else
            {
                declineTextView.setText(options.get(1));
            }

            confirmTextView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    onSelect(0);
                }
            });

            declineTextView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    onSelect(1);
                }
            });
        }
        else
        {
            buttonsContainer.setVisibility(View.GONE);

            listView.setAdapter(new BaseAdapter()
            {

                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    // Recycled rows are reused; only a fresh row is inflated.
                    if (convertView == null)
                    {
                        convertView = inflater.inflate(R.layout.simple_list_dialog_item, null);
                    }

                    TextView titleView = (TextView) convertView.findViewById(R.id.title);
                    TextView subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
                    titleView.setText(options.get(position));
                    if (subtitles != null && position < subtitles.size())
                    {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setText(subtitles.get(position));
                    }
                    else
                    {
                        subtitleView.setVisibility(View.GONE);
                    }

                    titleView.setTextColor(ColorManager.textColor);
                    subtitleView.setTextColor(ColorManager.labelsColor);

                    return convertView;

                }

                @Override
                public long getItemId(int position)
                {
                    // Ids are not used; taps are identified by position alone.
                    return 0;
                }

                @Override
                public String getItem(int position)
                {
                    return options.get(position);
                }

                @Override
                public int getCount()
                {
                    return options.size();
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    onSelect(position);
                }
            });

            listView.setDivider(new ColorDrawable(ColorManager.labelsColor));
            listView.setDividerHeight(1);
        }

        showAlertDialog(dialogView);

    }

    /**
     * Hides the keyboard first, while dialogView is still attached and has a window token, then
     * reports and closes. Example: tapping the second button with two fields holding "a" and "5"
     * calls onComplete(1, ["a", "5"]).
     */
    private void onSelect(int index)
    {
        InputMethodManager imm = (InputMethodManager) AppSettings.getDefaultContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
        if (callback != null)
        {
            List<String> words = new ArrayList<>();
            for (EditText editText : inputFields)
            {
                words.add(editText.getText().toString());
            }
            callback.onComplete(index, words);
        }
        close();
    }
}
