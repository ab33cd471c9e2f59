package product.clicklabs.jugnoo.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateOperations {

	/**
	 * A server time "HH:mm:ss" as the user reads it: "9:30 AM", or "09:30" when twentyFourHour is
	 * set. A time that doesn't parse is returned as it is.
	 */
	public static String getTimeDisplay(String time, boolean twentyFourHour) {
		try {
			return new SimpleDateFormat(twentyFourHour ? "HH:mm" : "h:mm a", Locale.ENGLISH)
					.format(new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(time));
		} catch (Exception e) {
			return time;
		}
	}
}
