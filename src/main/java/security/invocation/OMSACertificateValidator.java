package security.invocation;

import java.security.cert.Certificate;

/**
 * Interface the defines the methods for certificate validations
 */
public interface OMSACertificateValidator {
	/**
	 * Are the certificates acceptable or not?
	 * 
	 * @param chain
	 *            The certificate chain
	 * 
	 * @return Is the chain acceptable?
	 */
	public boolean accept(Certificate[] chain);
}
