package unnamed;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import security.invocation.OMSACertificateValidator;

/**
 * Server chains are judged by isServerTrusted, and checkServerTrusted turns a false result into a
 * CertificateException so that the handshake fails.
 */
public class CertificateTrustManager implements X509TrustManager {
	public OMSACertificateValidator certificateValidator = null;

        /**
         * Constructor
         * @param validator validator for server certificates, may be null
         */
        public CertificateTrustManager(OMSACertificateValidator validator) {
            certificateValidator = validator;
	}

	public boolean checkClientTrusted(X509Certificate[] cert) {
		return true;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (!isServerTrusted(chain)) {
			throw new CertificateException("Server certificate not trusted");
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	public boolean isClientTrusted(X509Certificate[] cert) {
		return true;
	}

	/**
	 * Method Name: isServerTrusted
	 * Delegates to the validator; without one, to the trust store of the Java runtime
	 */
	public boolean isServerTrusted(X509Certificate[] cert) {
		if (certificateValidator == null) {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory load the default trust store of the Java
				// runtime.
				factory.init((KeyStore) null);
				// "UNKNOWN": the key exchange is not known here, as in TLS 1.3
				((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(cert, "UNKNOWN");
				return true;
			} catch (Exception e) {
				// Any failure, whether a rejected chain or an unavailable algorithm, is reported
				// as untrusted and not rethrown.
				return false;
			}
		}
		return certificateValidator.accept(cert);
	}
    
 /**
  * Decodes a string by XORing each character with the running key masked to 0x5F
  */
 public static String toString(String dd, int i) {
    char[] dd_str = dd.toCharArray();
    // dd_cl is the same array as dd_str, so the characters are replaced in place.
    char[] dd_cl = dd_str;
    // By operator precedence the mask is ((2 + 2) << 5) - 1 ^ 0x20, which is (128 - 1) ^ 32 = 95,
    // or 0x5F. The key i grows by one for each character.
    for (int dd_array = 0, dd_defaultCase = dd_array, dd_int = dd_str.length, staticMask = (2 + 2 << 1 + 2 + 2) - 1 ^ 0x20; dd_defaultCase != dd_int; dd_defaultCase++) {
        char dd_char = dd_str[dd_array];
        int dd_default = i & staticMask;
        i++;
        dd_cl[dd_array++] = (char) (dd_default ^ dd_char);
    }
    return String.valueOf(dd_cl).intern();
}
}
