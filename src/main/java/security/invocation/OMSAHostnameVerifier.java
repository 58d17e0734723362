package security.invocation;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * @see javax.net.ssl.HostnameVerifier
 */
public class OMSAHostnameVerifier implements HostnameVerifier {
	
	public boolean verify(String hostname, String peerHost) {
		return true;
	}

	public boolean verify(String hostname, SSLSession session) {
		return true;
	}

}
