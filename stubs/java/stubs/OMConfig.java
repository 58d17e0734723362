package stubs;

import com.selnenia.oma.registration.OMAWebServer;

/**
 * Stand-in for the product's omconfig command line, which the console runs to
 * stop its web server: "system webserver action=stop" is all it knows.
 */
public class OMConfig
{
	public static void main(String[] args)
	{
		if (String.join(" ", args).equals("system webserver action=stop"))
		{
			OMAWebServer.shutdown();
		}
		else
		{
			System.err.println("omconfig stand-in: not supported: " + String.join(" ", args));
			System.exit(1);
		}
	}
}
