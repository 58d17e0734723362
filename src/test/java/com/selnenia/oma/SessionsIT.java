/*
 * Integration tests run in @Order sequence: session management, remote-node log-in, the logging
 * servlet, the compression servlet, the applet log-in and, last, a restart that briefly stops the
 * console. post builds a raw POST with any content type and body handler, plus extra headers given
 * as name/value pairs. appletLogin writes the applet's binary log-in with DataOutputStream and
 * returns the answer for the test to read with DataInputStream.
 */
package com.selnenia.oma;

import static com.selnenia.oma.ConsoleIT.browser;
import static com.selnenia.oma.ConsoleIT.get;
import static com.selnenia.oma.ConsoleIT.location;
import static com.selnenia.oma.ConsoleIT.login;
import static com.selnenia.oma.ConsoleIT.postForm;
import static com.selnenia.oma.ConsoleIT.vid;
import static org.junit.jupiter.api.Assertions.*;

import com.selnenia.oma.common.DellEncrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Session management, restart, the log-in to a remote node, the logging and compression
 * servlets and the applet log-in, through the running console.
 */
@TestMethodOrder(OrderAnnotation.class)
public class SessionsIT {

	/**
	 * The prefix has no leading slash; callers put "/" + vid + "/" before it.
	 */
	static final String PLUGIN = "DataArea?plugin=com.selnenia.oma.webplugins.";

	@BeforeAll
	static void waitForStart() throws Exception {
		ConsoleIT.waitForStart();
	}

	static <T> HttpResponse<T> post(HttpClient client, String path, HttpRequest.BodyPublisher body, String contentType,
			HttpResponse.BodyHandler<T> handler, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(ConsoleIT.BASE + path)).header("Content-Type", contentType).POST(body);
		// Headers come in name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		return client.send(request.build(), handler);
	}

	@Test
	@Order(1)
	void theAdministratorSeesTheLoggedInUsersAndEndsOneOfTheirSessions() throws Exception {
		HttpClient power = browser();
		String powerVid = vid(power, "power");
		HttpClient admin = browser();
		String sessions = "/" + vid(admin, "admin") + "/" + PLUGIN + "SessionMgmtWebPlugin";
		assertTrue(get(power, "/" + powerVid + "/" + PLUGIN + "SessionMgmtWebPlugin").body().contains("do not have the rights"));

		String list = get(admin, sessions).body();
		assertTrue(list.contains("<td>admin</td>") && list.contains("<td>power</td>"), list);
		// sessions are listed as they were made: the last power user's is this one
		Matcher row = Pattern.compile("<td>power</td>.*?RemoveSessionWebPlugin&(?:amp;)?oid=(\\d+)", Pattern.DOTALL).matcher(list);
		String oid = null;
		int powerSessions = 0;
		// Counts the power rows and keeps the oid of the last one.
		for (; row.find(); powerSessions++) {
			oid = row.group(1);
		}
		String ended = get(admin, sessions.replace("SessionMgmtWebPlugin", "RemoveSessionWebPlugin&oid=" + oid)).body();
		assertTrue(ended.contains("The session has been ended"), ended);
		// Splitting with -1 keeps trailing empty pieces, so the occurrence count is length - 1:
		// three rows give four pieces.
		assertEquals(powerSessions - 1, get(admin, sessions).body().split("<td>power</td>", -1).length - 1);
		assertNotEquals(200, get(power, "/" + powerVid + "/" + PLUGIN + "SessionMgmtWebPlugin").statusCode());
	}

	@Test
	@Order(2)
	void aRemoteNodeLogInReachesThisMachineAndABadPortOrPasswordIsRefused() throws Exception {
		String form = "user=admin&manuallogin=true&managedws=false&targetmachine=localhost";
		HttpClient client = browser();
		String start = location(postForm(client, "/LoginServlet", form + "&password=admin"));
		assertTrue(start.contains("/OMSAStart"), start);
		HttpResponse<String> page = get(client, start);
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("name=\"da\""), page.body());

		// Appends :70000 to the target machine, beyond 65535, the highest TCP port.
		String badPort = location(postForm(browser(), "/LoginServlet", form + ":70000&password=admin"));
		assertTrue(badPort.contains("omalogin.html?msgStatus=false") && badPort.contains("portErr=true"), badPort);
		String badPassword = location(postForm(browser(), "/LoginServlet", form + "&password=wrong"));
		assertTrue(badPassword.contains("omalogin.html?msgStatus=false") && badPassword.contains("wsErr=401"), badPassword);
	}

	@Test
	@Order(3)
	void theLoggingServletChangesTheLogLevel() throws Exception {
		HttpClient admin = browser();
		String vid = vid(admin, "admin");
		String servlet = "/" + vid + "/OMALoggingServlet?vid=" + vid;
		String marker = "SessionsIT-" + System.nanoTime();
		String log;
		try {
			// The marker is sent in an Authorization header so the log can later be checked for
			// it.
			admin.send(HttpRequest.newBuilder(URI.create(ConsoleIT.BASE + servlet)).header("Authorization", "Bearer " + marker).build(),
					HttpResponse.BodyHandlers.ofString());
			get(admin, servlet + "&loglevel=3");
			get(admin, servlet + "&level=9&log=" + marker + "-debug");
			get(admin, servlet + "&level=3&log=" + marker + "-information");
			log = get(admin, servlet + "&viewlog=true").body();
		} finally {
			get(admin, servlet + "&loglevel=9");
		}
		assertTrue(log.contains(marker + "-information"), "a level-3 message is logged at level 3");
		assertFalse(log.contains(marker + "-debug"), "a level-9 message is not logged at level 3");
		assertFalse(log.contains("Bearer " + marker), "no credentials are logged");
	}

	@Test
	@Order(4)
	void theCompressionServletAnswersTheRequestBodyCompressed() throws Exception {
		byte[] body = "The compression servlet answers what it is sent. ".repeat(40).getBytes(StandardCharsets.UTF_8);
		for (String encoding : new String[] { "gzip", "deflate" }) {
			HttpResponse<InputStream> answer = post(browser(), "/OMACompressionServlet", HttpRequest.BodyPublishers.ofByteArray(body),
					"application/octet-stream", HttpResponse.BodyHandlers.ofInputStream(), "Accept-Encoding", encoding);
			assertEquals(encoding, answer.headers().firstValue("Content-Encoding").orElse(""));
			// InflaterInputStream with its default Inflater reads the zlib-wrapped deflate format.
			InputStream in = encoding.equals("gzip") ? new GZIPInputStream(answer.body()) : new InflaterInputStream(answer.body());
			assertArrayEquals(body, in.readAllBytes(), encoding);
		}
		// there is no compress (LZW) encoder: such a client gets the body unencoded
		HttpResponse<byte[]> plain = post(browser(), "/OMACompressionServlet", HttpRequest.BodyPublishers.ofByteArray(body),
				"application/octet-stream", HttpResponse.BodyHandlers.ofByteArray(), "Accept-Encoding", "compress");
		assertArrayEquals(body, plain.body());
	}

	static DataInputStream appletLogin(HttpClient client, String user, String password) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bytes);
		// Four writeUTF fields, each with a two-byte length prefix: empty, user, password, empty.
		stream.writeUTF("");
		stream.writeUTF(user);
		// the applet sends each byte of the encrypted password as one character
		stream.writeUTF(new String(DellEncrypt.DellEncryptEx(password.getBytes(StandardCharsets.UTF_8)), StandardCharsets.ISO_8859_1));
		stream.writeUTF("");
		HttpResponse<byte[]> answer = post(client, "/AppletLogin", HttpRequest.BodyPublishers.ofByteArray(bytes.toByteArray()),
				"application/octet-stream", HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, answer.statusCode());
		// The answer holds a success flag and, on success, the start URL.
		return new DataInputStream(new ByteArrayInputStream(answer.body()));
	}

	@Test
	@Order(5)
	void theAppletLogsInThroughItsBinaryStream() throws Exception {
		String page = get(browser(), "/AppletLogin").body();
		assertTrue(page.contains("code=\"LoginApplet\"") && page.contains("name=\"domainList\""), page);

		// Only the flag is read on failure.
		assertFalse(appletLogin(browser(), "admin", "wrong").readBoolean());
		HttpClient applet = browser();
		DataInputStream answer = appletLogin(applet, "admin", "admin");
		assertTrue(answer.readBoolean());
		String start = answer.readUTF();
		assertTrue(start.startsWith(ConsoleIT.BASE + "/") && start.endsWith("/omatasks.html"), start);
		// the applet's session is an administrator's
		String sessions = get(applet, "/" + PLUGIN + "SessionMgmtWebPlugin").body();
		assertTrue(sessions.contains("Session Management") && sessions.contains("<td>admin</td>"), sessions);
		assertEquals(200, get(applet, "/OMSAStart").statusCode());
		assertEquals(200, get(applet, "/OMSAStart?mode=omsa").statusCode());
		// a log-in on a session gives it a new id
		CookieStore cookies = ((CookieManager) applet.cookieHandler().get()).getCookieStore();
		String before = cookies.getCookies().toString();
		assertTrue(appletLogin(applet, "user", "user").readBoolean());
		assertNotEquals(before, cookies.getCookies().toString());
	}

	@Test
	@Order(6)
	void onlyTheAdministratorRestartsTheConsoleAndItComesBack() throws Exception {
		HttpClient power = browser();
		String powerVid = vid(power, "power");
		String restart = "/SubmitForm?plugin=com.selnenia.oma.webplugins.RstServiceWebPlugin";
		assertTrue(postForm(power, "/" + powerVid + restart, "vid=" + powerVid).body().contains("do not have the rights"));

		HttpClient admin = browser();
		String vid = vid(admin, "admin");
		String reminder = get(admin, "/" + vid + "/" + PLUGIN + "RemRstWebPlugin&mode=svc").body();
		assertTrue(reminder.contains("SubmitForm?plugin=com.selnenia.oma.webplugins.RstServiceWebPlugin"), reminder);
		// A quote appended to mode must not stop the reminder page from naming the restart plugin.
		assertTrue(get(admin, "/" + vid + "/" + PLUGIN + "RemRstWebPlugin&mode=svc%22").body().contains("RstServiceWebPlugin"));
		String next = location(postForm(admin, "/" + vid + restart, "vid=" + vid));
		assertTrue(next.contains("OMSALogout?autorestart=1"), next);
		// the restart waits 3 s, then the console is away for about a second
		for (int i = 0; i < 1000 && ConsoleIT.listening(); i++) {
			Thread.sleep(20);
		}
		assertFalse(ConsoleIT.listening(), "the console stopped");
		ConsoleIT.waitForStart();
		assertTrue(location(login(browser(), "user", "user")).contains("/OMSAStart"));
	}
}
