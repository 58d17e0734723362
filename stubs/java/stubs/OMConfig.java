package stubs;

import com.selnenia.oma.registration.OMAWebServer;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the product's omconfig command line, which the console runs to
 * stop its web server and the certificate commands (CertificatesJNIWrapper) run
 * to restart it: "system webserver action=stop" and "action=restart" are all it knows.
 */
public class OMConfig
{
	public static void main(String[] args) throws Exception
	{
		if (String.join(" ", args).equals("system webserver action=stop"))
		{
			OMAWebServer.shutdown();
		}
		else if (String.join(" ", args).equals("system webserver action=restart"))
		{
			restart();
		}
		else
		{
			System.err.println("omconfig stand-in: not supported: " + String.join(" ", args));
			System.exit(1);
		}
	}

	/**
	 * As the service manager would: the console of this install root is stopped through
	 * OMAWebServer.shutdown and, once its process has ended, started again with the same
	 * command line, on its own (its output goes to console.out in the install root).
	 */
	private static void restart() throws Exception
	{
		String root = "-Doma.root=" + System.getProperty("oma.root");
		ProcessHandle console = ProcessHandle.allProcesses().filter(p -> {
			List<String> a = Arrays.asList(p.info().arguments().orElse(new String[0]));
			return a.contains(root) && a.contains(OMAWebServer.class.getName());
		}).findFirst().orElse(null);
		if (console == null)
		{
			System.err.println("omconfig stand-in: the web server is not running");
			System.exit(1);
		}
		List<String> command = new ArrayList<String>();
		command.add(console.info().command().get());
		command.addAll(Arrays.asList(console.info().arguments().get()));
		OMAWebServer.shutdown();
		console.onExit().get(60, TimeUnit.SECONDS);
		new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(Redirect.appendTo(new File("console.out"))).start();
	}
}
