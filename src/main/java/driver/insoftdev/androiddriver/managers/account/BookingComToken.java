package driver.insoftdev.androiddriver.managers.account;

import java.util.Date;

public class BookingComToken
{
	public String token;
	public String type;
	public long expiry;

	/**
	 * Checks if the token expired
	 * @return Returns true if expired
	 */
	public boolean expired()
	{
		// An expiry of 0 means no expiry time was set, so the token counts as expired.
		if (this.expiry == 0) return true;

		Date expiryDate = new Date(this.expiry);
		Date today = new Date();

		if (expiryDate.before(today))
		{
			return true;
		}

		return false;
	}
}
