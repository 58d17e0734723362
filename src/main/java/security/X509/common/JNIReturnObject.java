/*
 * Holds a public, mutable integer status and message string, starting at zero and empty.
 */
package security.X509.common;

public class JNIReturnObject {
	public int status = 0;
	public String message = "";

}
