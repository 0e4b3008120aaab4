/*
 * Formats a date with the given SimpleDateFormat pattern; a null date gives an empty string.
 */
package api.common.amfscp.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String toStringPattern(Date date, String pattern) {
		if (date == null) {
			return "";
		}

		return new SimpleDateFormat(pattern).format(date);
	}
}
