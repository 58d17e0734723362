import security.invocation.OMSAInvocation;
import security.invocation.URLCredentials;

/**
 * Example of the URL-invocation library: calls a web plugin of a running console over HTTPS,
 * in a one-request session opened by the user and password, and prints the plugin's XML.
 *
 *   java ... InvokePlugin host port user password plugin [name=value ...]
 */
public class InvokePlugin
{
	public static void main(String[] args)
	{
		OMSAInvocation invocation = new OMSAInvocation(args[0], Integer.parseInt(args[1]), new URLCredentials(args[2], args[3]));
		invocation.setPlugin(args[4]);
		invocation.addParameter("managedws", "true"); // sign in to the console's own system
		invocation.addParameter("fmt", "xml"); // the plugin's XML, no stylesheet
		for (int i = 5; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			invocation.addParameter(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		System.out.println(invocation.getResponse());
		System.out.println("HTTP " + invocation.getReturnCode());
	}
}
