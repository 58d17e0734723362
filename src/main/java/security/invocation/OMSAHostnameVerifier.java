package security.invocation;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HttpsURLConnection asks the verifier only when the host is not one the server's certificate
 * names; this one answers as the default verifier does, which refuses it.
 * @see javax.net.ssl.HostnameVerifier
 */
public class OMSAHostnameVerifier implements HostnameVerifier {
	
	/**
	 * Not part of HostnameVerifier; matches only when the names are equal ignoring case, so "Host"
	 * matches "host".
	 */
	public boolean verify(String hostname, String peerHost) {
		return hostname.equalsIgnoreCase(peerHost);
	}

	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}

}
