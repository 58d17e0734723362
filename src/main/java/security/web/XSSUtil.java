package security.web;

import java.util.Enumeration;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;

/**
 * Detects script injection in the parameters of a request. pageCode,
 * exportdatacontent and desc legitimately carry page HTML or free text.
 */
public class XSSUtil {

	private static final Pattern MALICIOUS = Pattern.compile(
			"(?i)(<\\s*/?\\s*[a-z!?]|javascript\\s*:|vbscript\\s*:|\\bon[a-z]+\\s*=|expression\\s*\\()");

	public static boolean isValidRequest(ServletRequest request) {
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			if (MALICIOUS.matcher(name).find()) {
				return false;
			}
			if (name.equals("pageCode") || name.equals("exportdatacontent") || name.equals("desc")) {
				continue;
			}
			String[] values = request.getParameterValues(name);
			for (int i = 0; values != null && i < values.length; i++) {
				if (MALICIOUS.matcher(values[i]).find()) {
					return false;
				}
			}
		}
		return true;
	}
}
