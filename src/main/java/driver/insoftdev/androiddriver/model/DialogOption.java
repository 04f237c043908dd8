/*
 * Holds a dialog button's title and action text; ActionView and ActionDismiss are localized
 * labels.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;

import java.io.Serializable;

public class DialogOption implements Serializable {
	/**
	 * Computed once when the class loads, so later changes in Localization's output do not reach
	 * these constants.
	 */
	public final static String ActionView = Localization.capitalizedSentence(R.string.view);
	public final static String ActionDismiss = Localization.capitalizedSentence(R.string.ok);

	@Expose
	public String title = "";
	
	@Expose
	public String action = "";
	
	public DialogOption() {
		
	}
}
