/*
 * Integration tests that reach the running console over HTTPS and give the other *IT classes their
 * static HTTP and log-in helpers. waitForStart polls port 1311 before any test runs. browser
 * builds a client with its own cookie store that accepts the console's certificate. get, postForm,
 * login, location and vid chain together so that a log-in yields the session's vid from its
 * redirect. The tests run in their @Order, and the stop test must stay last because nothing
 * listens on 1311 after it.
 */
package com.selnenia.oma;

import static org.junit.jupiter.api.Assertions.*;

import java.net.CookieManager;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The console as the README starts it (the build's pre-integration-test), spoken to over HTTPS.
 * Its helpers serve the other *IT classes; it stops the console, so it runs last.
 */
@TestMethodOrder(OrderAnnotation.class)
@Order(Integer.MAX_VALUE)
public class ConsoleIT {

	/**
	 * get and postForm put this base in front of every path that starts with "/".
	 */
	static final String BASE = "https://localhost:1311";

	/**
	 * A plain TCP connect works only if something accepts on the port. Any exception, whether
	 * refused or unresolved, counts as not listening, and try-with-resources closes the probe
	 * socket at once.
	 */
	static boolean listens(int port) {
		try (Socket s = new Socket("localhost", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static boolean listening() {
		return listens(1311);
	}

	@BeforeAll
	public static void waitForStart() throws Exception {
		// the console's certificate names the host, not localhost
		System.setProperty("jdk.internal.httpclient.disableHostnameVerification", "true");
		// Stops as soon as the port answers, or after 240 tries half a second apart, which is
		// about two minutes.
		for (int i = 0; i < 240 && !listening(); i++) {
			Thread.sleep(500);
		}
		// Checked once more, so a console that never started fails here with one message instead
		// of in each test.
		assertTrue(listening(), "the console listens on 1311");
	}

	/** TLS that trusts the console's self-signed certificate. */
	static SSLContext trustingTls() throws Exception {
		// The trust manager accepts every chain and names no issuers. With null key managers the
		// client presents no certificate, and a null SecureRandom leaves the source of randomness
		// to the provider.
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String type) {}
			public void checkServerTrusted(X509Certificate[] chain, String type) {}
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		} }, null);
		return tls;
	}

	/** A browser: its own cookies, the console's self-signed certificate trusted, redirects left to the test. */
	static HttpClient browser() throws Exception {
		// HttpClient's default redirect policy is NEVER, so a 302 reaches location() unfollowed.
		return HttpClient.newBuilder().sslContext(trustingTls()).cookieHandler(new CookieManager()).build();
	}

	static HttpResponse<String> get(HttpClient client, String url) throws Exception {
		// A leading "/" marks a console path and gets BASE in front, so "/omalogin.html" becomes
		// BASE + "/omalogin.html". Any other string is taken as a full URL.
		return client.send(HttpRequest.newBuilder(URI.create(url.startsWith("/") ? BASE + url : url)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	/** Posts an url-encoded form, as a browser submits it. */
	static HttpResponse<String> postForm(HttpClient client, String path, String form) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(BASE + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	static HttpResponse<String> login(HttpClient client, String user, String password) throws Exception {
		// Both values are URL-encoded in UTF-8, so an empty user goes out as "user=" and an "&"
		// inside a value cannot split the form. managedws and manuallogin are always sent as true.
		return postForm(client, "/LoginServlet", "user=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&password="
				+ URLEncoder.encode(password, StandardCharsets.UTF_8) + "&managedws=true&manuallogin=true");
	}

	/** Logs the user in (password = user name) and returns the session's vid. */
	static String vid(HttpClient client, String user) throws Exception {
		// location asserts the 302, and the target must carry vid=.
		String start = location(login(client, user, user));
		assertTrue(start.contains("vid="), start);
		// Everything after the first "vid=" is returned, so ".../OMSAStart?vid=abc" gives "abc". A
		// parameter following it would stay in the result.
		return start.substring(start.indexOf("vid=") + 4);
	}

	static String location(HttpResponse<String> response) {
		// Fails with the body as the message unless the status is 302. A missing Location header
		// gives "", which then fails the caller's contains check.
		assertEquals(302, response.statusCode(), response.body());
		return response.headers().firstValue("Location").orElse("");
	}

	@Test
	@Order(1)
	void startLeadsToTheLoginPage() throws Exception {
		HttpResponse<String> page = get(browser(), "/");
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("name=\"password\""), page.body());
		assertTrue(page.body().contains("LoginServlet"), page.body());
		// The log-in page itself carries the managedws field that login() sends.
		assertTrue(get(browser(), "/omalogin.html").body().contains("managedws"));
	}

	@Test
	@Order(2)
	void userOfTheUsersFileLogsInAndGetsTheStartPage() throws Exception {
		HttpClient client = browser();
		// The users-file account logs in with its name as its password.
		String start = location(login(client, "user", "user"));
		assertTrue(start.contains("/OMSAStart"), start);
		HttpResponse<String> page = get(client, start);
		assertEquals(200, page.statusCode());
		// The start page must hold the fields named ct and da.
		assertTrue(page.body().contains("name=\"ct\"") && page.body().contains("name=\"da\""), page.body());
	}

	@Test
	@Order(3)
	void wrongPasswordAndEmptyUserAreRefusedWithTheirMessage() throws Exception {
		// Each attempt uses a fresh browser, so no session cookie carries over from an earlier
		// log-in.
		String refused = location(login(browser(), "user", "wrong"));
		assertTrue(refused.contains("omalogin.html?msgStatus=false"), refused);
		String empty = location(login(browser(), "", "x"));
		assertTrue(empty.contains("omalogin.html?msgStatus=false") && empty.contains("UserEmpty=true"), empty);
		// the log-in redirects to its own URL: an encoded line break in it is refused, in capitals too
		assertEquals(403, postForm(browser(), "/LoginServlet?page=%0A", "user=user&password=user&managedws=true&manuallogin=true").statusCode());
	}

	@Test
	@Order(4)
	void onlyTheAdministratorStopsTheConsole() throws Exception {
		HttpClient user = browser();
		String start = location(login(user, "user", "user"));
		// The vid is cut out as in vid(), without its assertion.
		String vid = start.substring(start.indexOf("vid=") + 4);
		// A session without the right is sent to OMSALogout with its vid instead of the stop
		// command.
		String refused = location(get(user, "/" + vid + "/OMSAStopServlet?vid=" + vid));
		assertTrue(refused.contains("OMSALogout?vid="), refused);

		HttpClient client = browser();
		start = location(login(client, "admin", "admin"));
		vid = start.substring(start.indexOf("vid=") + 4);
		// Only the administrator's redirect carries command=stop.
		String stopped = location(get(client, "/" + vid + "/OMSAStopServlet?vid=" + vid));
		assertTrue(stopped.contains("OMSALogout?command=stop"), stopped);
		// Gives the console up to 120 × 500 ms, about a minute, to close the port.
		for (int i = 0; i < 120 && listening(); i++) {
			Thread.sleep(500);
		}
		assertFalse(listening(), "the console stopped");
	}
}
