/*
 * Builds a bar that hosts an optional centered bold title and clickable items inside the inflated
 * binding's hudView, using RelativeLayout rules. The addItemWithCallback overloads turn an image
 * resource or title into an ImageView, button or label. addViewWithCallback then sizes that view,
 * wires its callback and chains it beside the previous item on the left or right side. In fill
 * mode, items instead share one weighted horizontal LinearLayout. setFill must be called before
 * items are added, since padding and fill are read per add. Visibility follows the item count and
 * the title text, and removeAllItems resets everything and hides the bar.
 */
package driver.insoftdev.androiddriver.userInterface.legacy.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.databinding.HudViewBinding;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.userInterface.custom.HudViewIcon;

import java.util.ArrayList;

public class HudView extends LinearLayout {

    /**
     * hudView gets RelativeLayout.LayoutParams for the title and every item.
     */
    HudViewBinding binding;

    /**
     * Created on the first item added in fill mode; removeAllItems drops it.
     */
    private LinearLayout fillView;
    private boolean fill = false;

    public static int POSITION_LEFT = 0;
    public static int POSITION_RIGHT = 1;
    /**
     * Pre-incremented, so the first item gets id 1. The ids let END_OF/START_OF rules reference
     * earlier items, and removeAllItems does not reset this counter.
     */
    private int currentID = 0;

    /**
     * Views in insertion order; the last entry of each list anchors the next item on that side. In
     * fill mode every item is stored in rightItems.
     */
    ArrayList<Object> leftItems = new ArrayList<>();;
    ArrayList<Object> rightItems = new ArrayList<>();;

    public HudView(Context context) {
        super(context, null, R.style.inputDayMode);
        init();
    }

    public HudView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public HudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates through the default activity's inflater and attaches to this view, so that
        // activity must exist before any constructor runs.
        binding = HudViewBinding.inflate(AppSettings.getDefaultActivity().getLayoutInflater(), this, true);

        binding.hudView.setBackgroundColor(ColorManager.subviewsColor);

        setBackgroundColor(Color.TRANSPARENT);

        // Starts hidden, with empty item lists.
        removeAllItems();
    }

    /**
     * Raw value converted with Utilities.getDPFromPixels on every add: 3 normally, 0 in fill mode.
     */
    public int padding = 3;

    /**
     * Only affects later adds; views already placed keep their margins and layout.
     */
    public void setFill(boolean _fill) {
        if (_fill == true) {
            padding = 0;
        } else {
            padding = 3;
        }

        fill = _fill;
    }

    /**
     * GONE, unlike INVISIBLE, also frees the space the bar occupied.
     */
    public void setVisible(boolean visible) {
        if (visible == true) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    AppCompatTextView titleLabel;

    /**
     * The first call creates and centers the label. A null title removes the label and hides the
     * whole bar even if items exist; on a bar without a label, a null title creates the label and
     * removes it again at once.
     */
    public void setTitle(String title) {

        if (titleLabel == null) {
            titleLabel = new AppCompatTextView(AppSettings.getDefaultContext());
            titleLabel.setTextColor(ColorManager.textColor);
            titleLabel.setBackgroundColor(Color.TRANSPARENT);
            titleLabel.setTypeface(Typeface.DEFAULT_BOLD);
            titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            titleLabel.setGravity(Gravity.CENTER);
            titleLabel.setPadding(0,0,0,0);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleLabel,12,100,2,TypedValue.COMPLEX_UNIT_SP);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, the value that switches on a rule that takes no anchor.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, (int)-1);

            binding.hudView.addView(titleLabel, params);
        }

        if (title == null) {
            if (titleLabel != null) {
                binding.hudView.removeView(titleLabel);
            }

            titleLabel = null;
            setVisible(false);
        }
        else {
            titleLabel.setText(title);
            setVisible(true);
        }
    }

    /**
     * Title-only forms pass image 0, image forms pass an empty title, and a null color falls back
     * to controlsColor.
     */
    public View addItemWithCallback(String title, int align, HudAction onClicked) {
        return addItemWithCallback(0, title, align, onClicked, null);
    }

    public View addItemWithCallback(String title, int align, HudAction onClicked, Integer color) {
        return addItemWithCallback(0, title, align, onClicked, color);
    }

    public View addItemWithCallback(int image, int align, HudAction onClicked) {
        return addItemWithCallback(image, "", align, onClicked, null);
    }

    public View addItemWithCallback(int image, int align, HudAction onClicked, Integer color) {
        return addItemWithCallback(image, "", align, onClicked, color);
    }

    /**
     * A nonzero image wins and its title is ignored. Otherwise a callback yields a bold all-caps
     * button, and no callback yields a plain label that cannot be clicked. Image 0 with an empty
     * title adds nothing and returns null.
     */
    public View addItemWithCallback(int image, String title, int align, HudAction onClicked, Integer color) {
        View iconView = null;

        if (color == null) {
            color = ColorManager.controlsColor;
        }

        if (image == 0 && title.equals(""))
            return null;

        if (image != 0) {
            ImageView iconImageView = new ImageView(AppSettings.getDefaultContext());
            iconImageView.setImageResource(image);

            ColorManager.setColorForImageView(iconImageView, color);

            iconView = iconImageView;
        } else if (onClicked != null) {

            AppCompatButton btn = new AppCompatButton(AppSettings.getDefaultContext());
            btn.setText(title);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);

            btn.setAllCaps(true);

            btn.setTypeface(null,Typeface.BOLD);

            // Border width follows fill mode, 0 or 3, like padding.
            ColorManager.setSimpleViewColor(btn, color, (int) color, Color.TRANSPARENT, (fill == true) ? 0 : 3);

            btn.setTextColor(Color.parseColor("#000a12"));

            iconView = btn;
        } else {
            AppCompatTextView label = new AppCompatTextView(AppSettings.getDefaultContext());
            label.setText(title);
            label.setTextColor(ColorManager.labelsColor);
            label.setBackgroundColor(Color.TRANSPARENT);
            label.setTypeface(Typeface.DEFAULT_BOLD);
            label.setTextSize(18);
            label.setGravity(Gravity.CENTER);
            label.setPadding(0,0,0,0);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(label,12,100,2,TypedValue.COMPLEX_UNIT_SP);

            iconView = label;
        }

        return addViewWithCallback(iconView, align, onClicked);
    }

    public View addViewWithCallback(View view, int align, HudAction onClicked) {
        // Shadows the field with its converted value.
        final int padding = Utilities.getDPFromPixels(this.padding);
        final int size = Utilities.getDPFromPixels(40);

        // Reapplied on every add, so a setFill change reaches the container padding only at the
        // next add.
        binding.hudView.setPadding(padding, padding, padding, padding);

        RelativeLayout.LayoutParams params = null;

        if (view == null)
            return null;

        // ImageView and HudViewIcon get a 40 square, buttons are 90 wide and labels 140 wide, all
        // full height. The button check must come first because AppCompatButton extends
        // AppCompatTextView. Any other view type returns null without being added.
        if (view instanceof ImageView) {
            params = new RelativeLayout.LayoutParams(size, size);
        } else if (view instanceof AppCompatButton) {
            params = new RelativeLayout.LayoutParams(Utilities.getDPFromPixels(90), RelativeLayout.LayoutParams.MATCH_PARENT);
        } else if (view instanceof AppCompatTextView) {
            params = new RelativeLayout.LayoutParams(Utilities.getDPFromPixels(140), RelativeLayout.LayoutParams.MATCH_PARENT);
        } else if (view instanceof HudViewIcon) {
            params = new RelativeLayout.LayoutParams(size, size);
        } else {
            return null;
        }

        // The id must be set before a later item's rule can point at this view.
        view.setId(++currentID);

        if (onClicked != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClicked.onAction(v);
                }
            });
        }

        // Chain after the previous item on the same side, otherwise pin to the parent edge
        if ((leftItems.size() > 0 && align == POSITION_LEFT) || (rightItems.size() > 0 && align == POSITION_RIGHT)) {
            if (align == POSITION_LEFT) {
                // Left items grow toward the end edge and right items toward the start. Example:
                // adding right items A then B puts A at the end edge with B just before it.
                params.addRule(RelativeLayout.END_OF, ((View) leftItems.get(leftItems.size() - 1)).getId());
            } else if (align == POSITION_RIGHT) {
                params.addRule(RelativeLayout.START_OF, ((View) rightItems.get(rightItems.size() - 1)).getId());
            }
        } else {
            if (align == POSITION_LEFT) {
                params.addRule(RelativeLayout.ALIGN_PARENT_START, (int) -1);
            } else if (align == POSITION_RIGHT) {
                params.addRule(RelativeLayout.ALIGN_PARENT_END, (int) -1);
            }
        }

        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, (int) -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, (int) -1);

        // An align other than POSITION_LEFT or POSITION_RIGHT gets no horizontal rule. It is
        // added, but neither list records it, so nothing chains to it and optionsCount skips it.
        if (fill == false) {
            if (align == POSITION_LEFT) {
                // The gap comes only between items on the same side, so the first item touches its
                // edge.
                if (leftItems.size() > 0) {
                    params.setMarginStart(padding);
                }

                leftItems.add(view);
            } else if (align == POSITION_RIGHT) {
                if (rightItems.size() > 0) {
                    params.setMarginEnd(padding);
                }

                rightItems.add(view);
            }

            binding.hudView.addView(view, params);
        } else {
            // In fill mode all items share one horizontal row with equal weights
            if (fillView == null) {
                fillView = new LinearLayout(AppSettings.getDefaultContext());
                fillView.setOrientation(HORIZONTAL);

                // Covers all of hudView, so in fill mode the row spans the full bar.
                RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                fillParams.addRule(RelativeLayout.ALIGN_PARENT_START, (int)-1);
                fillParams.addRule(RelativeLayout.ALIGN_PARENT_END, (int)-1);
                fillParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, (int)-1);
                fillParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, (int)-1);

                binding.hudView.addView(fillView, fillParams);
            }

            // Zero width with weight 1 splits the row equally; align is ignored here.
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.f);

            // Every item except the first gets a start margin as a separator.
            if ((leftItems.size() + rightItems.size()) > 0) {
                viewParams.setMarginStart(padding);
            }

            // Fill mode keeps every item in rightItems, so the counts stay correct.
            rightItems.add(view);

            fillView.addView(view, viewParams);

            // The sum equals the item count. Example: three items give weightSum 3, so each takes
            // one third.
            fillView.setWeightSum(leftItems.size() + rightItems.size());
        }

        // The bar shows only with at least one recorded item or a non-empty title.
        if (optionsCount() == 0 && (titleLabel == null || titleLabel.getText().toString().equals(""))) {
            setVisible(false);
        } else {
            setVisible(true);
        }

        return view;
    }

    public void removeAllItems() {
        // Hidden first, so the cleared bar is never shown empty.
        setVisible(false);

        binding.hudView.removeAllViews();

        fillView = null;
        // Dropping the label makes the next setTitle build a fresh one.
        titleLabel = null;

        leftItems.clear();
        rightItems.clear();
    }

    /**
     * Sum of both lists; in fill mode this is the size of rightItems alone.
     */
    public Integer optionsCount() {
        return (leftItems.size() + rightItems.size());
    }
}
