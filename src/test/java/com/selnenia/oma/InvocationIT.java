/*
 * Integration tests of the OMSAInvocation library against the running console. start waits for the
 * console and takes the host name from the CN of the certificate that CertificatesIT.served
 * returns. invocation builds a request for one plugin with managedws and fmt=xml, and trusted runs
 * it with the console's keystore as trust store. The tests cover a good and a wrong password, a
 * console that is untrusted or reached by another name, and a CONNECT proxy on a thread that asks
 * for Digest credentials before it tunnels.
 */
package com.selnenia.oma;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import security.invocation.OMSAInvocation;
import security.invocation.URLCredentials;

/**
 * The URL-invocation library against the running console: one request, signed in by its parameters,
 * to the host its certificate names, that certificate trusted through the console's keystore as the README's example does.
 */
public class InvocationIT {

	/**
	 * Set once in start. Every trusted call must use it, because reaching the console by another
	 * name is refused.
	 */
	static String host;

	@BeforeAll
	static void start() throws Exception {
		ConsoleIT.waitForStart();
		// The group stops at the first comma, so a subject "CN=server1,OU=x" gives "server1".
		Matcher cn = Pattern.compile("CN=([^,]*)").matcher(CertificatesIT.served().getSubjectX500Principal().getName());
		assertTrue(cn.find());
		host = cn.group(1);
	}

	static OMSAInvocation invocation(String host, String password, String plugin) {
		// Always user "user" on port 1311; only the host, password and plugin vary.
		OMSAInvocation invocation = new OMSAInvocation(host, 1311, new URLCredentials("user", password));
		invocation.setPlugin(plugin);
		invocation.addParameter("managedws", "true");
		invocation.addParameter("fmt", "xml");
		return invocation;
	}

	static String trusted(OMSAInvocation invocation) {
		// The trust store is set only around this call and cleared in finally, so calls made
		// outside trusted() run without it.
		System.setProperty("javax.net.ssl.trustStore", "target/oma/apache-tomcat/conf/keystore.db");
		try {
			return invocation.getResponse();
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
		}
	}

	@Test
	void invocationGetsThePluginsXmlAndNotWithAWrongPassword() {
		OMSAInvocation invocation = invocation(host, "user", "com.selnenia.oma.webplugins.DetailAboutWebPlugin");
		String xml = trusted(invocation);
		assertEquals(200, invocation.getReturnCode());
		assertTrue(xml.contains("<About><AboutInfo><ProductName>Server Administrator</ProductName>"), xml);

		// The same invocation is sent again with only the password changed.
		invocation.setCredentials(new URLCredentials("user", "wrong"));
		xml = trusted(invocation);
		assertFalse(xml.contains("<About>"), xml);

		invocation = invocation(host, "user", "com.selnenia.oma.webplugins.EchoWebPlugin");
		// A value with a space must arrive intact in the echo.
		invocation.addParameter("echoStr", "two words");
		xml = trusted(invocation);
		assertTrue(xml.contains("<EchoString>two words</EchoString>"), xml);
	}

	@Test
	void aConsoleNotTrustedOrNotTheHostItsCertificateNamesIsRefused() {
		OMSAInvocation untrusted = invocation(host, "user", "com.selnenia.oma.webplugins.DetailAboutWebPlugin");
		// Without the trust store the library does not throw; it answers "" with return code -1.
		assertEquals("", untrusted.getResponse());
		assertEquals(-1, untrusted.getReturnCode());

		OMSAInvocation otherName = invocation("127.0.0.1", "user", "com.selnenia.oma.webplugins.DetailAboutWebPlugin");
		assertEquals("", trusted(otherName));
		assertEquals(-1, otherName.getReturnCode());
	}

	@Test
	void throughAProxyItsCredentialsAnswerItsChallengeToTheConnect() throws Exception {
		// Synchronized because the proxy thread adds to the list while the test thread reads it.
		List<String> connects = Collections.synchronizedList(new ArrayList<>());
		// Port 0 lets the system pick a free port. Closing the socket when the try ends makes
		// accept throw, which ends the proxy thread's loop.
		try (ServerSocket proxy = new ServerSocket(0)) {
			Thread thread = new Thread(() -> {
				try {
					while (true) {
						Socket client = proxy.accept();
						InputStream in = client.getInputStream();
						StringBuilder head = new StringBuilder();
						// Reads one byte at a time until the blank line that ends a request head.
						while (!head.toString().endsWith("\r\n\r\n")) {
							head.append((char) in.read());
						}
						connects.add(head.toString());
						// Lower-cased so that header case does not matter. A CONNECT without
						// Digest credentials for proxyuser gets a 407 challenge and the socket is
						// closed.
						if (!head.toString().toLowerCase().contains("proxy-authorization: digest username=\"proxyuser\"")) {
							client.getOutputStream().write("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Digest realm=\"proxy\", nonce=\"1\"\r\nContent-Length: 0\r\n\r\n".getBytes());
							client.close();
							continue;
						}
						// Opens the tunnel: connects to the console, confirms with 200, then
						// copies server to client on a new thread and client to server on this
						// one. The next connection is accepted only after the client side ends.
						Socket server = new Socket(host, 1311);
						client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
						new Thread(() -> pipe(server, client)).start();
						pipe(client, server);
					}
				} catch (Exception e) {
					// the proxy is closed
				}
			});
			thread.start();

			OMSAInvocation invocation = invocation(host, "user", "com.selnenia.oma.webplugins.DetailAboutWebPlugin");
			invocation.getCredentials().setProxyEnabled(true);
			invocation.getCredentials().setProxyHost("localhost");
			invocation.getCredentials().setProxyPort(proxy.getLocalPort());
			invocation.getCredentials().setProxyUserName("proxyuser");
			invocation.getCredentials().setProxyPassword("proxypassword");
			String xml = trusted(invocation);
			assertTrue(xml.contains("<About><AboutInfo>"), xml);
			// Exactly two CONNECTs are expected: the first answered with the challenge, the second
			// carrying the credentials.
			assertEquals(2, connects.size(), connects.toString());
			assertTrue(connects.get(0).startsWith("CONNECT " + host + ":1311 "), connects.toString());
		}
	}

	/**
	 * Copies until the source ends, then half-closes the destination's output so the far end sees
	 * end of stream. Exceptions raised when either side closes are swallowed.
	 */
	static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (Exception e) {
			// the other side closed
		}
	}
}
