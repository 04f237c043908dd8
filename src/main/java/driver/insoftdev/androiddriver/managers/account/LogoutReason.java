/*
 * Defines integer codes for why a driver session ended and pairs each code with a user-facing
 * message. When no message is passed, the constructor picks a localized text for the code. Unknown
 * codes, including UNEXPECTED_ERROR, keep the generic unexpected-error text.
 */
package driver.insoftdev.androiddriver.managers.account;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;

public class LogoutReason
{
	public static final int
		DEVICE_SWITCHED	= 0,
		GPS_DISABLED	= 1,
		MOCK_GPS_ENABLED = 2,
		OPERATOR		= 3,
		SESSION_EXPIRED	= 4,
		NEW_APP_VERSION	= 5,
		GPS_PERMISSIONS	= 7,
		ACCOUNT_SUSPENDED = 6,
		ACCOUNT_DELETED = 8,
		UNEXPECTED_ERROR = -1
	;

	public int reason;
	/**
	 * Default text, kept by the no-argument constructor, which assigns nothing else.
	 */
	public String message = Localization.capitalizedSentence(R.string.unexpected_error);

	private LogoutReason()
	{
	}

	public LogoutReason(Integer reason)
	{
		// The Integer is unboxed to call the two-argument constructor, so it must not be null.
		this(reason, null);
	}

	public LogoutReason(int reason, String message)
	{
		// An explicit message always wins; the code only chooses a text when none is given. For
		// example, reason 4 with a null message gets the session-expired text.
		if (message == null)
		{
			// Fallback for codes with no branch below, such as -1 or any value outside the listed
			// constants.
			message = Localization.capitalizedSentence(R.string.unexpected_error);

			if (reason == DEVICE_SWITCHED)
			{
				message = Localization.capitalizedSentence(R.string.logged_from_another_device);
			}
			else if (reason == GPS_DISABLED)
			{
				message = Localization.capitalizedSentence(R.string.gps_change_detected_logout_notice);
			}
			else if (reason == GPS_PERMISSIONS)
			{
				message = Localization.capitalizedSentence(R.string.location_permission_request_required_all_the_time);
			}
			else if (reason == MOCK_GPS_ENABLED)
			{
				message = Localization.capitalizedSentence(R.string.mock_locations_for_login);
			}
			else if (reason == OPERATOR)
			{
				message = Localization.capitalizedSentence(R.string.operator_logged_you_out);
			}
			else if (reason == SESSION_EXPIRED)
			{
				message = Localization.capitalizedSentence(R.string.session_expired);
			}
			else if (reason == NEW_APP_VERSION)
			{
				message = Localization.capitalizedSentence(R.string.update_application_to_latest_version);
			}
			else if (reason == ACCOUNT_SUSPENDED)
			{
				message = Localization.capitalizedSentence(R.string.account_suspended);
			}
			else if (reason == ACCOUNT_DELETED)
			{
				message = Localization.capitalizedSentence(R.string.account_deleted);
			}
		}

		this.reason = reason;
		this.message = message;
	}
}
