/*
 * Holds user and proxy login settings as plain mutable fields with matching getters and setters;
 * nothing is checked or derived, so callers read back exactly what they stored.
 */
package security.invocation;

/**
 * This class is responsible for holding necessary credentials
 * that URLInvokers can use to execute requests
 */
public class URLCredentials {
	private String userName;
	private String password;
	
	/**
	 * Starts false, and the proxy host, user name and password start null, because the constructor
	 * sets only the user name and password.
	 */
	private boolean proxyEnabled;
	private String proxyHost;
	/**
	 * Stays 0 until setProxyPort is called.
	 */
	private int proxyPort;
	private String proxyUserName;
	private String proxyPassword;
	/**
	 * Starts false and is kept apart from proxyEnabled, so either flag can be on without the
	 * other.
	 */
	private boolean basicAuthEnabled;
	
	/**
	 * Standard construtor with username and password
	 * 
	 * @param userName
	 * @param password
	 */
	public URLCredentials(String userName, String password) {
		// Both values are stored as given, with null allowed.
		this.userName = userName;
		this.password = password;
	}
	
	public String getUserName() {
		return this.userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getPassword() {
		return this.password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public boolean isProxyEnabled() {
		return this.proxyEnabled;
	}
	
	public void setProxyEnabled(boolean proxyEnabled) {
		this.proxyEnabled = proxyEnabled;
	}

	public boolean isBasicAuthEnabled() {
		return this.basicAuthEnabled;
	}
	
	public void setBasicAuthEnabled(boolean basicAuthEnabled) {
		this.basicAuthEnabled = basicAuthEnabled;
	}
	
	public String getProxyHost() {
		return this.proxyHost;
	}
	
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}
	
	public int getProxyPort() {
		return this.proxyPort;
	}
	
	/**
	 * Any int is accepted, including negative values or ones above 65535.
	 */
	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}
	
	public String getProxyUserName() {
		return this.proxyUserName;
	}
	
	public void setProxyUserName(String proxyUserName) {
		this.proxyUserName = proxyUserName;
	}
	
	public String getProxyPassword() {
		return this.proxyPassword;
	}
	
	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}
}
