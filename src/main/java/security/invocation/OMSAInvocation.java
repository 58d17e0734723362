package security.invocation;

import com.selnenia.oma.common.OMALogging;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provides the mechanisms for calling into OMSA
 */
public class OMSAInvocation {
	private String serverName;
	private int port;
	private URLCredentials credentials;
	private String plugin;
	private Hashtable parameters = new Hashtable();
	/**
	 * -1 until a call returns a response; a failed call leaves the earlier value in place.
	 */
	private int returnCode = -1;
	private OMSACertificateValidator certificateValidator = null;
	
	/**
	 * Standard constructor
	 * 
	 * @param host The OMSA host
	 * @param port The port on which to connect to the OMSA host
	 * @param credentials The credentials to use when connecting to OMSA
	 */
	public OMSAInvocation(String host, int port, URLCredentials credentials) {
		this.serverName = host;
		this.port = port;
		this.credentials = credentials;
	}
	
	/**
	 * The plug-in to call
	 * 
	 * @param plugin The plug-in name
	 */
	public void setPlugin(String plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Add a parameter that is appended to the request URL
	 * 
	 * @param name The name of the parameter
	 * @param value The value of the parameter
	 */
	public void addParameter(String name, String value) {
		// Hashtable rejects a null name or value with NullPointerException; adding a name again
		// replaces its earlier value.
		parameters.put(name, value);
	}
	
	/**
	 * Call OMSA and get back the response
	 * 
	 * @return The response from OMSA
	 */
	public String getResponse() {
		// setPlugin must be called first; with an empty plugin name no call is made and "" is
		// returned.
		if (this.plugin.length() > 0) {
			// Build up the URL
			String url = "https://" + this.serverName + ":" + this.port + "/DataArea?plugin=" + this.plugin;
			
			// Hashtable gives no defined key order, so the parameter order in the URL can vary
			// between runs.
			Enumeration e = this.parameters.keys();
			
			while (e.hasMoreElements()) {
				String name = (String) e.nextElement();
				String value = (String) this.parameters.get(name);
				
				// Names and values are URL-encoded in UTF-8, so "a b&c" becomes "a+b%26c" and
				// cannot split the query.
				url += "&" +  encode(name) + "=" + encode(value);
			}
			
			// the user and password go in the body of a POST, not in the URL
			String form = "user=" + encode(this.credentials.getUserName()) + "&password=" + encode(this.credentials.getPassword());
			
			// The logged URL never holds the password, since credentials travel only in the POST
			// body.
			OMALogging.getInstance().write(9, "OMSAInvocation.getResponse: invoking URL " + url);
			
			try {
				// These credentials also drive the proxy and Basic headers that URLInvoker sets
				// when enabled.
				URLInvoker invoker = new URLInvoker(this.credentials, url);
				
				invoker.setCertificateValidator(this.certificateValidator);
				invoker.setPostData(form);
				
				String response = invoker.getResponse();
				
				this.returnCode = invoker.getResponseCode();
				
				return response;
			} catch (URLInvokerException urle) {
				// On failure the caller gets "" and an unchanged return code.
				System.out.println("OMSAInvocation.getResponse: exception " + urle.toString());
			}
		}
			
		// "" covers both an empty plugin name and a failed call; getReturnCode tells them apart
		// only after a successful call.
		return "";
	}
	
	/**
	 * URL-encode a parameter name or value
	 */
	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}
	
	/**
	 * Return the HTTP return code
	 * 
	 * @return The HTTP return code
	 */
	public int getReturnCode() {
		return this.returnCode;
	}
	
	/**
	 * Get the server name
	 * 
	 * @return The server name
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * Set the server name to something new
	 * 
	 * @param newServerName The new server name
	 */
	public void setServerName(String newServerName) {
		serverName = newServerName;
	}
	
	/**
	 * Get the port that will be used during the invocation
	 * 
	 * @return The port
	 */
	public int getPort() {
		return port;
	}
	
	/**
	 * Set the port to use during the invocation
	 * 
	 * @param newPort The new port
	 */
	public void setPort(int newPort) {
		port = newPort;
	}
	
	/**
	 * Get the credentials used for this invocation
	 */
	public URLCredentials getCredentials() {
		return credentials;
	}
	
	/**
	 * Set the credentials to use
	 */
	public void setCredentials(URLCredentials newCredentials) {
		credentials = newCredentials;
	}
	
	/**
	 * Set the validator to use for the invocation
	 */
	public void setCertificateValidator(OMSACertificateValidator newValidator) {
		certificateValidator = newValidator;
	}
	
	public static void unitTest(String[] args) {
		if (args.length < 4) {
			System.out.println("OMSAInvocation.unitTest: Usage com.selnenia.oma.common.invocation.URLInvoker server-name user-name password omsa-plugin name=value ...");
			
			return;
		}
		
		URLCredentials credentials = new URLCredentials(args[1], args[2]);
		
		// Port 1311 is fixed here; other ports need setPort.
		OMSAInvocation invocation = new OMSAInvocation(args[0], 1311, credentials);
		
		invocation.setPlugin(args[3]);
		
		for (int i = 4; i < args.length; i++) {
			// Each argument must be name=value; the name ends at the first '=', so "a=b=c" gives
			// name a and value b=c.
			int separator = args[i].indexOf('=');
			
			invocation.addParameter(args[i].substring(0, separator), args[i].substring(separator + 1));
		}
		
		System.out.println("OMSAInvocation.unitTest: " + invocation.getResponse());
		System.out.println("OMSAInvocation.unitTest: " + invocation.getReturnCode());
	}
}
