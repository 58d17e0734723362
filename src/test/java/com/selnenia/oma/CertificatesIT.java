/*
 * Drives the certificate pages of a running console over HTTP as logged-in users, then reads the
 * certificate the console serves over TLS on port 1311 to check what each page did. The tests run
 * in the order of their Order annotations and build on each other: the second test makes its
 * request from the first alias the Reuse page lists, and the fourth imports the PKCS12 file the
 * third writes. The helpers pair an HttpClient with its vid in an Object array, post forms to
 * SubmitForm, fetch DataArea pages, upload files as multipart forms and restart the console,
 * polling until a different certificate is served.
 */
package com.selnenia.oma;

import static com.selnenia.oma.ConsoleIT.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web server's certificate (security.X509) through its pages, as an administrator uses them,
 * and the certificate the console serves on 1311 after the restart those pages offer. The console
 * is left serving the last certificate imported.
 */
@TestMethodOrder(OrderAnnotation.class)
// it leaves an imported certificate, which hides the signing algorithm of the server preferences
@Order(Integer.MAX_VALUE - 1)
public class CertificatesIT {

	/**
	 * Prefix of the certificate page classes; callers append the class name and, for DataArea
	 * pages, any further parameters such as &alias=.
	 */
	static final String X509 = "security.X509.webplugins.";

	/**
	 * Static, so files made by one test, such as web.p12, are still there for the next.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void console() throws Exception {
		waitForStart();
	}

	/** A client logged in as that user, with its vid. */
	static Object[] session(String user) throws Exception {
		// Element 0 is the client and element 1 the vid; each helper below puts the vid into the
		// path, and the posts put it into the query or body too.
		HttpClient client = browser();
		return new Object[] { client, vid(client, user) };
	}

	static HttpResponse<String> post(Object[] s, String plugin, String form) throws Exception {
		// The plugin parameter names the class that handles the post, and the vid is appended to
		// the body. An empty form, as in the restart post, still becomes "&vid=...".
		return ((HttpClient) s[0]).send(HttpRequest.newBuilder(URI.create(BASE + "/" + s[1] + "/SubmitForm?plugin=" + plugin))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form + "&vid=" + s[1])).build(), HttpResponse.BodyHandlers.ofString());
	}

	static String page(Object[] s, String query) throws Exception {
		// A query starting with ./ is a relative location from location(); its dot is dropped so
		// it resolves under the vid path. Anything else is a plugin name with parameters, so X509
		// + "ReuseWebPlugin" becomes /vid/DataArea?plugin=security.X509.webplugins.ReuseWebPlugin.
		String url = query.startsWith("./") ? query.substring(1) : "/DataArea?plugin=" + query;
		HttpResponse<String> page = get((HttpClient) s[0], "/" + s[1] + url);
		// Any status but 200 fails the test, with the page body as the message.
		assertEquals(200, page.statusCode(), page.body());
		return page.body();
	}

	/** A file posted to UploadCertServlet with the form's other fields, as the import pages do. */
	static String upload(Object[] s, String fields, Path file) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Each field becomes its own form-data part, so fields must hold at least one name=value
		// pair. The limit of 2 keeps any later = inside the value, so root=true gives the part
		// root with the value true.
		for (String field : fields.split("&")) {
			String[] f = field.split("=", 2);
			body.writeBytes(("--b0undary\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// The file is the last part, named certfile, with its bytes sent unchanged under a generic
		// content type.
		body.writeBytes(("--b0undary\r\nContent-Disposition: form-data; name=\"certfile\"; filename=\"" + file.getFileName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.writeBytes(Files.readAllBytes(file));
		body.writeBytes("\r\n--b0undary--\r\n".getBytes(StandardCharsets.UTF_8));
		// The boundary in the header must match the b0undary markers written above. The tests
		// search the location taken from the response for status= and errid=, then open it with
		// page().
		return location(((HttpClient) s[0]).send(HttpRequest.newBuilder(URI.create(BASE + "/" + s[1] + "/UploadCertServlet?vid=" + s[1]))
				.header("Content-Type", "multipart/form-data; boundary=b0undary")
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString()));
	}

	/** The certificate the console serves now. */
	static X509Certificate served() throws Exception {
		try (SSLSocket socket = (SSLSocket) ConsoleIT.trustingTls().getSocketFactory().createSocket("localhost", 1311)) {
			// Element 0 of the peer chain is the server's own certificate, the one the tests
			// compare and inspect.
			return (X509Certificate) socket.getSession().getPeerCertificates()[0];
		}
	}

	/** The restart the pages offer (RstServiceWebPlugin); returns the certificate served after it. */
	static X509Certificate restart(Object[] s) throws Exception {
		// The certificate served before the restart is the baseline; the restart counts as done
		// only when a different one is served.
		X509Certificate before = served();
		// The location of the restart post must mention autorestart before any polling starts.
		assertTrue(location(post(s, "com.selnenia.oma.webplugins.RstServiceWebPlugin", "")).contains("autorestart"));
		// Polls every 500 ms for up to 240 tries, about two minutes. Connection errors while the
		// server is down are swallowed and lead to the next try.
		for (int i = 0; i < 240; i++) {
			Thread.sleep(500);
			try {
				if (!served().equals(before)) {
					return served();
				}
			} catch (Exception stillDown) {
			}
		}
		// fail() always throws; its generic return type lets it stand as the method's result.
		return fail("the console serves its former certificate");
	}

	static void keytool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		// Uses the keytool of the Java runtime running the tests, started in the temporary
		// directory, so names like ca.p12 and web.csr resolve there.
		command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
		System.arraycopy(args, 0, command, 1, args.length);
		Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		// The merged output is read fully before waitFor, and a nonzero exit fails the test with
		// that output as the message.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
	}

	/** The aliases the Reuse page offers: the keystore's certificates. */
	static String aliases(Object[] s) throws Exception {
		// DOTALL lets the options span lines, and the lazy group stops at the first closing select
		// tag, so the result is the option elements as raw HTML.
		Matcher m = Pattern.compile("<select name=\"option\">(.*?)</select>", Pattern.DOTALL).matcher(page(s, X509 + "ReuseWebPlugin"));
		assertTrue(m.find());
		return m.group(1);
	}

	/**
	 * validity is a parameter so a test can send it blank. The other fields are fixed, including
	 * SHA384 as the signing algorithm that the first test later finds in the served certificate.
	 */
	static String generateForm(String alias, String validity) {
		return "generated=true&alias=" + alias + "&keysize=2048&setSignAlgo=SHA384&validity=" + validity
				+ "&comname=localhost&org=Generated+Org&orgunit=Test&locality=Town&state=State&country=DE";
	}

	@Test
	@Order(1)
	void generatedCertificateIsDisplayedAndServedOnlyAnAdministratorGenerates() throws Exception {
		// The current time in the alias keeps it apart from aliases left by earlier runs.
		String alias = "gen" + System.currentTimeMillis();
		Object[] power = session("power");
		// A power user posts the same form first; the administrator's Reuse list must then lack
		// the alias, so that post generated nothing.
		assertEquals(200, post(power, X509 + "GenerateWebPlugin", generateForm(alias, "30")).statusCode());

		Object[] admin = session("admin");
		assertFalse(aliases(admin).contains(alias), "a power user generates nothing");
		// The generate form offers Germany under the code DE, the country that generateForm sends.
		assertTrue(page(admin, X509 + "GencertWebPlugin").contains("<option value=\"DE\">Germany</option>"));
		String next = location(post(admin, X509 + "GenerateWebPlugin", generateForm(alias, "30")));
		// A successful generate points on to the make-active page in generate mode.
		assertTrue(next.contains("MakeActiveWebPlugin&mode=generate"), next);
		String display = page(admin, X509 + "DisplayWebPlugin&alias=" + alias);
		assertTrue(display.contains("O=Generated Org"), display);
		// The mode parameter comes back in the XML: a%22b arrives as a"b and must be written as
		// a&quot;b inside the attribute.
		String mode = page(admin, X509 + "MakeActiveWebPlugin&fmt=xml&mode=a%22b");
		assertTrue(mode.contains("<MakeActive mode=\"a&quot;b\""), mode);

		// The served certificate must be the generated one: its organization, SHA384withRSA from
		// setSignAlgo=SHA384, and its serial number in upper-case hex as shown on the display
		// page.
		X509Certificate served = restart(admin);
		assertTrue(served.getSubjectX500Principal().getName().contains("O=Generated Org"), served.toString());
		assertEquals("SHA384withRSA", served.getSigAlgName());
		assertTrue(display.contains(served.getSerialNumber().toString(16).toUpperCase()), display);
	}

	@Test
	@Order(2)
	void requestComesBackAsPemThatParsesAndTheAuthoritysReplyIsServedAfterItsRoot() throws Exception {
		Object[] admin = session("admin");
		// Keeps only the value of the first option, the alias listed first, which the request is
		// made from.
		String alias = aliases(admin).replaceAll("(?s).*?<option value=\"([^\"]*)\".*", "$1");
		// Posting subreq=csr answers with a location whose page holds the request. The PEM block
		// is cut out of that page and written to web.csr for keytool.
		String request = page(admin, location(post(admin, X509 + "ReqoptionWebPlugin", "option=" + alias + "&subreq=csr")));
		Matcher pem = Pattern.compile("-----BEGIN NEW CERTIFICATE REQUEST-----[A-Za-z0-9+/=\\s]+-----END NEW CERTIFICATE REQUEST-----").matcher(request);
		assertTrue(pem.find(), request);
		Files.writeString(dir.resolve("web.csr"), pem.group());

		// a certificate authority signs it: keytool parses the request
		keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=Test Root CA", "-ext", "bc:c", "-validity", "30",
				"-keystore", "ca.p12", "-storepass", "secret");
		// The root is exported as PEM for upload, and gencert signs web.csr with the ca key into
		// reply.pem, so the reply chains to that root.
		keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", "ca.p12", "-storepass", "secret", "-file", "root.pem");
		keytool("-gencert", "-rfc", "-alias", "ca", "-keystore", "ca.p12", "-storepass", "secret", "-infile", "web.csr",
				"-outfile", "reply.pem", "-validity", "30");

		// With root=true the upload leads back to the import page, not to a status.
		String root = upload(admin, "root=true", dir.resolve("root.pem"));
		assertTrue(root.contains("CertimportWebPlugin"), root);
		// the root as a trusted certificate of the keystore too, under an alias sorted first, is displayed as itself
		assertTrue(upload(admin, "alias=aroot", dir.resolve("root.pem")).contains("status=success"));
		assertTrue(page(admin, X509 + "DisplayWebPlugin&alias=aroot").contains("CN=Test Root CA"));
		// The reply is uploaded under the alias that made the request. It must succeed, and the
		// page it leads to must name the file.
		String reply = upload(admin, "alias=" + alias, dir.resolve("reply.pem"));
		assertTrue(reply.contains("status=success"), reply);
		assertTrue(page(admin, reply).contains("reply.pem was imported"));

		// After the restart the signed reply is served: it is issued by the test root and keeps
		// the subject of the generated key.
		X509Certificate served = restart(admin);
		assertEquals("CN=Test Root CA", served.getIssuerX500Principal().getName());
		assertTrue(served.getSubjectX500Principal().getName().contains("O=Generated Org"), served.toString());
	}

	@Test
	@Order(3)
	void wrongPkcs12PasswordIsRefusedWithItsMessage() throws Exception {
		// Made with the password right1 and left in the shared directory for the next test.
		keytool("-genkeypair", "-alias", "web", "-keyalg", "RSA", "-dname", "CN=localhost, O=PKCS12 Org", "-validity", "30",
				"-keystore", "web.p12", "-storetype", "PKCS12", "-storepass", "right1");
		Object[] admin = session("admin");
		X509Certificate before = served();
		// A wrong password must fail with errid=1 and show its message. It must also add no web
		// alias and leave the served certificate unchanged.
		String refused = upload(admin, "pkcs12=true&password=wrong1", dir.resolve("web.p12"));
		assertTrue(refused.contains("status=failure") && refused.contains("errid=1"), refused);
		assertTrue(page(admin, refused).contains("the password is incorrect"));
		assertFalse(aliases(admin).contains("\"web\""));
		assertEquals(before, served());
	}

	@Test
	@Order(4)
	void pkcs12ImportReplacesTheCertificate() throws Exception {
		Object[] admin = session("admin");
		String imported = upload(admin, "pkcs12=true&password=right1", dir.resolve("web.p12"));
		assertTrue(imported.contains("status=success") && imported.contains("errid=0"), imported);
		// After the PKCS12 import the Reuse list holds only the alias web, so the earlier entries
		// are gone.
		assertEquals("<option value=\"web\">web</option>", aliases(admin));
		// The served subject is in RFC 2253 form, with no space after the comma, unlike the dname
		// given to keytool.
		assertEquals("CN=localhost,O=PKCS12 Org", restart(admin).getSubjectX500Principal().getName());
	}

	@Test
	@Order(5)
	void blankFieldOfTheGenerateFormIsRefused() throws Exception {
		Object[] admin = session("admin");
		String alias = "blank" + System.currentTimeMillis();
		// A blank validity must keep the post from reaching the make-active page and must add no
		// alias.
		assertFalse(location(post(admin, X509 + "GenerateWebPlugin", generateForm(alias, ""))).contains("MakeActiveWebPlugin"));
		assertFalse(aliases(admin).contains(alias));
	}

	@Test
	@Order(6)
	void fileOverTheOneMegabyteLimitIsRefusedAlsoWhenItsLengthIsNotDeclared() throws Exception {
		Object[] admin = session("admin");
		// The file part alone is 1 << 20 = 1048576 bytes, so with its headers the body is over one
		// megabyte.
		byte[] body = ("--b0undary\r\nContent-Disposition: form-data; name=\"certfile\"; filename=\"big.cer\"\r\n\r\n"
				+ "x".repeat(1 << 20) + "\r\n--b0undary--\r\n").getBytes(StandardCharsets.UTF_8);
		// a body from a stream is sent chunked, without Content-Length
		HttpResponse<String> page = ((HttpClient) admin[0]).send(HttpRequest.newBuilder(URI.create(BASE + "/" + admin[1] + "/UploadCertServlet?vid=" + admin[1]))
				.header("Content-Type", "multipart/form-data; boundary=b0undary")
				.POST(HttpRequest.BodyPublishers.ofInputStream(() -> new ByteArrayInputStream(body))).build(), HttpResponse.BodyHandlers.ofString());
		// The refusal shows as a page titled Failure; the status code and body form the failure
		// message.
		assertTrue(page.body().contains("<title>Failure</title>"), page.statusCode() + page.body());
	}
}
