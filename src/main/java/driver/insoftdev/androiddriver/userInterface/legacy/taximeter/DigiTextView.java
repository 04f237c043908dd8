/*
 * Draws a digital-meter style readout: an AutofitTextView title above a value TextView in a
 * digital font, over a rounded, bordered background view. buildUI lays this out once from the
 * constructor. It also shows 0 and adds a one-shot layout listener that sizes the digits to the
 * height of the value row. setValue formats numbers to two decimals, left-pads them with dimmed
 * zeros, and for time readouts divides the value by 60 first. The type field decides that division
 * and is read on each setValue call.
 */
package driver.insoftdev.androiddriver.userInterface.legacy.taximeter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;

import me.grantland.widget.AutofitTextView;

public class DigiTextView extends RelativeLayout {

    private Context context;
    /**
     * Read on each setValue call; changing it with setType has no effect until the next value is
     * set.
     */
    public int type = DigiTextViewTypeNumeric;

    private View backgoundView;
    private LinearLayout contentView;

    private AutofitTextView titleTextView;
    private TextView valueTextView;

    /**
     * Target number of characters in the shown value, not counting the one separator character of
     * the formatted number.
     */
    public static int DigiTextViewMaxLength = 10;
    public static final int DigiTextViewTypeTime = 1;
    public static final int DigiTextViewTypeNumeric = 2;

    /**
     * Shared spacing from TaximeterDialogFragment, used here in multiples of 1, 2 and 3 for
     * margins.
     */
    int padding = TaximeterDialogFragment.TaximeterPadding;

    public DigiTextView(Context context) {
        this(context, null);
    }

    public DigiTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigiTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        buildUI();
    }

    private void buildUI() {
        this.contentView = new LinearLayout(this.context);
        this.titleTextView = new AutofitTextView(this.context);
        this.valueTextView = new TextView(this.context);
        this.backgoundView = new View(this.context);

        titleTextView.setId(Utilities.getNextViewID());
        valueTextView.setId(Utilities.getNextViewID());
        backgoundView.setId(Utilities.getNextViewID());

        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(null);
        titleTextView.setIncludeFontPadding(false);

        valueTextView.setSingleLine(true);
        valueTextView.setEllipsize(null);
        valueTextView.setIncludeFontPadding(false);

        LayoutParams layoutParams1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The background view has a deeper top margin (3 padding) than its other sides (1
        // padding). The content above it is inset further at the sides (3 padding) and bottom (2
        // padding), so the text stays inside the rounded border.
        layoutParams1.bottomMargin = padding;
        layoutParams1.topMargin = 3 * padding;
        layoutParams1.setMarginStart(padding);
        layoutParams1.setMarginEnd(padding);

        addView(backgoundView, layoutParams1);

        LayoutParams layoutParams2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams2.bottomMargin = 2 * padding;
        layoutParams2.setMarginStart(3 * padding);
        layoutParams2.setMarginEnd(3 * padding);

        // With a weight sum of 100, the title gets 40% of the height and the value 60%; both use a
        // height of 0 so that the weights alone decide.
        contentView.setWeightSum(100);
        contentView.setOrientation(LinearLayout.VERTICAL);

        addView(contentView, layoutParams2);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams5.weight = 40;
        layoutParams5.setMarginEnd(3 * padding);
        layoutParams5.setMarginStart(3 * padding);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setGravity(Gravity.CENTER);

        contentView.addView(titleTextView, layoutParams5);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams6.weight = 60;
        valueTextView.setTextColor(Color.RED);
        valueTextView.setGravity(Gravity.CENTER);

        contentView.addView(valueTextView, layoutParams6);

        Typeface typeface = Typeface.createFromAsset(AppSettings.getDefaultContext().getAssets(), "fonts/DS-DIGIB.TTF");
        valueTextView.setTypeface(typeface);

        // Shows a zero-padded 0 right away, so the readout is never blank before the first real
        // value.
        setValue(new Double("0"));

        ViewTreeObserver vto = valueTextView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so it runs only once; after that, text size is
                // not adjusted when the view is resized.
                valueTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = valueTextView.getHeight();
                // Sets the text size in pixels equal to the value row's height, so the digits fill
                // the 60% slot.
                valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
            }
        });

        // Applied last because the override below touches the child views, which must already
        // exist.
        this.setBackgroundColor(TaximeterDialogFragment.TaximeterTintColor);

    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        valueTextView.setBackgroundColor(color);
        this.titleTextView.setBackgroundColor(color);
        Drawable shape = AppSettings.getDefaultContext().getResources().getDrawable(R.drawable.digi_label_round_corners_bordered);
        this.backgoundView.setBackground(shape);
    }

    public void setTitle(String title) {
        this.titleTextView.setText(title);
    }

    /**
     * Text that Double.parseDouble cannot read is ignored, and the previous value stays on screen.
     */
    public void setValue(String value) {
        Double value2 = null;

        try {
            value2 = Double.parseDouble(value);
        } catch (Exception e) { }

        if (value2 !=null){
            setValue(value2);
        }
    }

    public void setNotAvailable() {
        this.valueTextView.setText(Localization.getString(R.string.N_A));
    }

    /**
     * For example, 12.5 as numeric formats to "12.50" (5 characters, count 4), so 10 - 4 = 6 zeros
     * give "00000012.50". As time, 90 becomes 1.5 and then "00000001.50". A value whose formatted
     * length already reaches the limit gets no padding.
     */
    public void setValue(Double value) {

        String ret = "";

        String value2;

        if (value!= null) {
            // The format uses the default locale, so the separator may be a comma; it is still one
            // character and the padding count holds.
            value2 = String.format("%.02f", this.type == DigiTextViewTypeTime ? value / 60 : value);

            int count = value2.length() - 1;

            for (int i = 0; i < DigiTextViewMaxLength - count; i++) {
                ret += "0";
            }
        } else {
            // A null value shows the N/A text with no padding, so the dim span below covers zero
            // characters.
            value2 = Localization.getString(R.string.N_A);
        }

        Spannable ss1 = new SpannableString(ret + value2);

        // dim the leading zero padding
        ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#59FF0000")), 0, ret.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        this.valueTextView.setText(ss1);
    }

    public void setType(int type) {
        this.type = type;
    }
}
