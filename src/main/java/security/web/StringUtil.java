/*
 * Null-tolerant string helpers: trim maps null or empty input to "", so callers can chain calls on
 * the result.
 */
package security.web;

public class StringUtil {

	public static boolean isEmpty(String str) {
		if (str == null || str.length() <= 0)
			return true;
		return false;
	}

	public static String trim(String str) {
		if (str != null && str.length() > 0)
			return str.trim();
		return "";
	}
	
}
