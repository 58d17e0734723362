package security.invocation;

/**
 * Failure of a URL invocation; the error code is the HTTP response code,
 * 0 or -1 when there was none.
 */
public class URLInvokerException extends Exception
{
	private int errorCode;

	public URLInvokerException(int errorCode)
	{
		super("URL invocation failed: " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
