/*
 * Holds the plugin names that need a token. The GET list names pages where tokens are issued, and
 * the POST list names handlers where they are checked. Both lookups share one exact-match search.
 */
package security.web;

import com.selnenia.oma.common.OMALogging;

public class CSRFSaltResources {

	public static String[] RESTRICTED_GET_RESOURCES = new String[]
	                                      {
									"com.selnenia.hip.webplugins.SNMPconfgWebPlugin"
									, "com.selnenia.oma.webplugins.SvrPrefWebPlugin"
									, "com.selnenia.hip.webplugins.biosobjinfoWebPlugin"			 
			};
	
	public static String[] RESTRICTED_POST_RESOURCES = new String[]
	                                      {
		             				"com.selnenia.hip.webplugins.SetSNMPconfgWebPlugin"
		             				, "com.selnenia.oma.webplugins.SetSvrPrefWebPlugin"
		             				, "com.selnenia.hip.webplugins.setbiosobjWebPlugin"			 
			};

	public static boolean isCSRFPostResource(String pageName) {
		return isCSRFResource(pageName, CSRFSaltResources.RESTRICTED_POST_RESOURCES);
	}

	public static boolean isCSRFGetResource(String pageName) {
		return isCSRFResource(pageName, CSRFSaltResources.RESTRICTED_GET_RESOURCES);
	}

	/**
	 * Null or empty names return false before any logging. Otherwise the trimmed name must equal
	 * an entry exactly: surrounding spaces are ignored, but a different case or a partial name
	 * does not match. Any exception is logged and yields false.
	 */
	private static boolean isCSRFResource(String pageName, String[] restrictResources) {
		boolean isCSRFResource = false;
		try {
			if (pageName == null || pageName.isEmpty())
				return isCSRFResource;
	
			OMALogging.getInstance().write(9, 
					"CSRFSaltResources: Resource - " + pageName);
			for (String resource : restrictResources)
			{
				if (resource.equals(pageName.trim())) {
					isCSRFResource = true;
					break;
				}
			}
		} catch (Exception e) {
			OMALogging.getInstance().write(9,
					"CSRFSaltResources Exception: isCSRFResource - resource: " + pageName + " error:, " + e);
		}
		return isCSRFResource;
	}
}
