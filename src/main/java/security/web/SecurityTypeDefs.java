/*
 * Keeps regular-expression rules for the parameters of file-handler resources and checks requests
 * against them. A static initializer builds the rule table once, at class load, from the web
 * server temp folder path. isFileHandlerRequest only asks whether a URI names a known resource.
 * isValidURI rejects values with query or traversal characters, then tests the value against the
 * rules of the resource named in the URI.
 */
package security.web;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurityTypeDefs {

    /**
     * Maps a resource name, matched as a substring of the URI, to its rules as rule name and
     * regular expression.
     */
    private static HashMap<String, HashMap<String, String>> fileHandlerRules = null;
    static {
        // file handler resources and the regular expressions for their parameters,
        // anchored: downloads are files of the web server's temp folder
        fileHandlerRules = new HashMap<String, HashMap<String, String>>();
        HashMap<String, String> fileHandlerParams = new HashMap<String, String>();
        // The value must start with the temp folder path, taken literally, then either separator;
        // with temp path C:\tmp, the value C:\tmp\oma_42.zip passes file_1.
        String tempDir = "^" + Pattern.quote(OMACSUtil.getInstance().getWebServerTempDirPath()) + "(\\\\|\\/)";

        fileHandlerParams.put("file_1", tempDir + "oma_\\d+.(log|html|zip)$");
        // A certificate name may not contain a separator, so only files directly in the temp
        // folder pass.
        fileHandlerParams.put("file_2", tempDir + "[^\\\\/]*(\\.cer|\\.CER)$");
        fileHandlerRules.put("DownloadServlet", fileHandlerParams);

        fileHandlerParams = new HashMap<String, String>();
        fileHandlerParams.put("file_1", ".*");
        fileHandlerRules.put("UploadServlet", fileHandlerParams);

        fileHandlerParams = new HashMap<String, String>();
        fileHandlerParams.put("file_1", ".*");
        fileHandlerRules.put("UploadCertServlet", fileHandlerParams);

        fileHandlerParams = new HashMap<String, String>();
        fileHandlerParams.put("path_1", "^(\\\\|\\/)oma(\\\\|\\/)upload(\\\\|\\/)\\d+$");
        fileHandlerParams.put("path_2", "^(\\\\|\\/)temp$");
        fileHandlerRules.put("ViewFile", fileHandlerParams);
    }

    /**
     * True when the trimmed URI contains any resource name, e.g. /app/DownloadServlet.
     */
    public static boolean isFileHandlerRequest(String uri) {
    	boolean isFileHandlerRequest = false;
    	String resource = null;
    	Iterator<String> itr = fileHandlerRules.keySet().iterator();
    	while(itr.hasNext())
    	{
    		resource = itr.next();
    		if (StringUtil.trim(uri).contains(resource)) {
    			isFileHandlerRequest = true;
    			break;
    		}
    	}

    	return isFileHandlerRequest;
    }

    public static boolean isValidURI(String uri, String paramName, String paramVal)
    {
    	// Stays false unless a later step sets it; any exception, such as a null value reaching
    	// the matcher, leaves it false.
    	boolean isValidURI = false;
    	try
    	{
	    	OMALogging.getInstance().write(9,
					"SecurityTypeDefs:isValidURI - start, paramName:" + paramName + " paramVal:" + paramVal);
	        // check for the MALICIOUS Pattern
	        Pattern pattern = Pattern.compile("(\\?|\\.\\.|%|&)");
	        Matcher matcher = pattern.matcher(paramVal);
	        boolean isMalicious = matcher.find();

	        if (isMalicious) {
	        	OMALogging.getInstance().write(9,
	    				"SecurityTypeDefs:isValidURI - Malicious Characters found, paramName:" + paramName + " paramVal:" + paramVal);
	        	return isValidURI;
	        }

	        HashMap<String, String> resources = null;
	        String resource = null;
	        // The first resource name found in the URI picks the rule set; if several occur,
	        // HashMap order decides which.
	        Iterator<String> itr = fileHandlerRules.keySet().iterator();
	        while (itr.hasNext()) {
	        	resource = itr.next();
	        	if (StringUtil.trim(uri).contains(resource)) {
	        		resources = fileHandlerRules.get(resource);
	        		break;
	        	}
	        }

	        // URIs naming no known resource pass.
	        if (resources == null) {
	        	OMALogging.getInstance().write(9,
	    				"SecurityTypeDefs:isValidURI - Resource: " + uri + " is not found in FileHandler pre-defined list.");
	        	isValidURI = true;
	        	return isValidURI;
	        }

	        itr = resources.keySet().iterator();
	        String rule = null;
	        String regEx = null;
	        int failedCnt = 0;
	        while (itr.hasNext()) {
	        	rule = itr.next();
	        	regEx = resources.get(rule);
	        	// Rule names are matched by substring, so paramName file tests both file_1 and
	        	// file_2; one passing rule is enough.
	        	if (rule.contains(paramName)) {
	        		// check for the URI
	        		pattern = Pattern.compile(regEx);
	        		matcher = pattern.matcher(paramVal);
	        		boolean valid = matcher.find();
	        		if (valid) {
	        			isValidURI = true;
	        			break;
	        		}
	        		else {
	        			failedCnt++;
	        		}
	        	}
	        }

	        // Zero when no rule name contains paramName, and such a parameter passes; if the rules
	        // that applied all failed, the result stays false.
	        if (failedCnt == 0) {
	        	// no rule rejected the parameter.
	        	OMALogging.getInstance().write(9,
	    				"SecurityTypeDefs:isValidURI - None of the parameters passed regEx operations.");
	        	isValidURI = true;
	        }
    	} catch (Exception e) {
        	OMALogging.getInstance().write(9,
    				"SecurityTypeDefs:isValidURI - Failed to validate the request" +
    				"\nuri:" + uri +
        			"\nparamName:" + paramName + " paramVal:" + paramVal +
        			"\nError:" + e);
    	}
        OMALogging.getInstance().write(9,
				"SecurityTypeDefs:isValidURI - isValid: " + isValidURI);
        return isValidURI;
    }

    /**
     * Public string constants that this class does not read.
     */
    public static String CSRFPreventionSalt = "csrfPreventionSalt";
    public static String CSRFPreventionSaltCache = "csrfPreventionSaltCache";
}
