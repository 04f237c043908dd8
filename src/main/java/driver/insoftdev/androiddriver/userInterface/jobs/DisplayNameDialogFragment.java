/*
 * Builds a full-screen board that shows a passenger's name in centered text under the company
 * logo, with its background and text colors taken from app settings. The caller sets
 * passengerFullName before the view is created, because onCreateView reads it only once. onCreate
 * removes the dialog frame, and onStart repaints the root view's background.
 */
package driver.insoftdev.androiddriver.userInterface.jobs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment;
import driver.insoftdev.androiddriver.userInterface.legacy.views.AutoResizeTextView;

public class DisplayNameDialogFragment extends BaseDialogFragment
{
    /**
     * Read only in onCreateView, so a change made after the view exists is not shown; null leaves
     * the text empty.
     */
    public String passengerFullName;
    
    public DisplayNameDialogFragment() {}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Context context = AppSettings.getDefaultContext();
        
        RelativeLayout displayNameContainer = new RelativeLayout(context);
        // Color.parseColor throws IllegalArgumentException if the settings string is not a color
        // it understands; the same holds for the text color below.
        displayNameContainer.setBackgroundColor(Color.parseColor(AppSettings.getInstance().CSDisplayBoardBackgroundColor));
        
        ImageView logoImageView = new ImageView(context);
        // A generated id is needed because the name view's BELOW rule refers to the logo by id.
        logoImageView.setId(Utilities.getNextViewID());
        
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(Utilities.getDPFromPixels(100),Utilities.getDPFromPixels(80));
        ivParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        ivParams.setMargins(Utilities.getDPFromPixels(25), Utilities.getDPFromPixels(25),0,0);
        
        logoImageView.setLayoutParams(ivParams);
        Utilities.loadCompanyLogo(AppSettings.getInstance().CSCompanyLogoURL, R.drawable.generic_logo, true, logoImageView);
        AutoResizeTextView nameDisplayTextView = new AutoResizeTextView(context);
        nameDisplayTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        nameDisplayTextView.setText(passengerFullName);
        nameDisplayTextView.setTextColor(Color.parseColor(AppSettings.getInstance().CSDisplayBoardTextColor));
        nameDisplayTextView.setGravity(Gravity.CENTER);
        nameDisplayTextView.setTextSize(1000);
        
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The name view is placed below the logo and is also centered in the parent.
        tvParams.addRule(RelativeLayout.BELOW, logoImageView.getId());
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        displayNameContainer.addView(logoImageView);
        displayNameContainer.addView(nameDisplayTextView, tvParams);
    
        return displayNameContainer;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // getView is null when no view was created, and in that case the repaint is skipped.
        if (getView() != null)
            getView().setBackgroundColor(Color.parseColor(AppSettings.getInstance().CSDisplayBoardBackgroundColor));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with the platform Theme drops the dialog frame, so only the board's own
        // layout is drawn.
        setStyle(STYLE_NO_FRAME,android.R.style.Theme);
    }
}
