/*
 * Integration tests that mail pages through the running console and the local mail server, then
 * read what arrived over POP3. They reuse ConsoleIT's log-in and HTTP helpers and LogsIT's form
 * helpers. emailPage opens the alert log and posts its HTML to ShowSendEmailWebPlugin; the tests
 * then post that form to SendEmailWebPlugin or UploadServlet, and mailbox reads back the messages
 * for the address. Every address is made unique with System.nanoTime, so exactly one message is
 * expected in it. One test runs OMSAEmail as a separate process from the built install.
 */
package com.selnenia.oma;

import static com.selnenia.oma.ConsoleIT.*;
import static com.selnenia.oma.LogsIT.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 10 and the upload of job 13 through the running console, and the OMSAEmail command, with the
 * GreenMail the build starts (SMTP and POP3 on the pom's oma.smtp.port and oma.pop3.port).
 */
public class EmailIT {

	/**
	 * The POP3 port the mail server answers on; the command-line test sends over SMTP on 3025.
	 */
	static final int POP3 = 3110;

	@BeforeAll
	public static void start() throws Exception {
		// Waits for the console first, then up to 60 × 500 ms for POP3. A POP3 port that stays
		// closed is not asserted here; it fails later in mailbox.
		ConsoleIT.waitForStart();
		for (int i = 0; i < 60 && !listens(POP3); i++) {
			Thread.sleep(500);
		}
	}

	/** The messages GreenMail holds for the address. */
	static Message[] mailbox(String address) throws Exception {
		Store store = Session.getInstance(new Properties()).getStore("pop3");
		// The address serves as both user name and password. The store and folder are left open.
		store.connect("localhost", POP3, address, address);
		Folder inbox = store.getFolder("INBOX");
		inbox.open(Folder.READ_ONLY);
		return inbox.getMessages();
	}

	/** The e-mail page for the alert log, as its E-mail button opens it. */
	static String emailPage(HttpClient client, String vid) throws Exception {
		// The alert log's own HTML becomes pageCode, the page that gets mailed, and caller is the
		// full URL it was loaded from.
		String url = "/" + vid + PLUGIN + "AlertLogWebPlugin", log = get(client, url).body();
		// post answers with bytes, which are decoded as UTF-8.
		return new String(post(client, action(vid, log, "ShowSendEmailWebPlugin"), "pageCode", log, "pageName", value(log, "pageName"),
				"caller", BASE + url, "vid", vid).body(), StandardCharsets.UTF_8);
	}

	@Test
	void anEmailedPageArrivesWithThePageAttached() throws Exception {
		HttpClient admin = browser();
		String vid = vid(admin, "admin");
		String page = emailPage(admin, vid);
		String to = "ops" + System.nanoTime() + "@localhost";

		List<String> form = new ArrayList<String>(List.of("to", to, "subject", value(page, "subject"), "desc", "The alert log",
				"smtp", value(page, "smtp"), "prevPage", value(page, "prevPage")));
		// Every attachment value the page offers is sent back, one "attachment" field each.
		Matcher attachment = Pattern.compile("name=\"attachment\" value=\"(\\d+)\"").matcher(page);
		while (attachment.find()) {
			form.addAll(List.of("attachment", attachment.group(1)));
		}
		// "[.]" matches a literal dot, so the match is ".SendEmailWebPlugin" and not the
		// ShowSendEmailWebPlugin action, whose name also contains SendEmailWebPlugin.
		HttpResponse<byte[]> sent = post(admin, action(vid, page, "[.]SendEmailWebPlugin"), form.toArray(new String[0]));
		// A relative "./X" redirect is resolved under /vid/.
		String result = get(admin, sent.headers().firstValue("Location").orElse("").replace("./", "/" + vid + "/")).body();
		assertTrue(result.contains("The e-mail was sent to " + to), result);

		Message[] mails = mailbox(to);
		assertEquals(1, mails.length);
		assertEquals(value(page, "subject"), mails[0].getSubject());
		// The sender is compared as a bare address: "Name <admin@localhost>" becomes
		// "admin@localhost", and a sender without angle brackets is compared as it is.
		assertEquals("admin@localhost", mails[0].getFrom()[0].toString().replaceAll(".*<(.*)>", "$1"));
		// The saved page travels as the second body part of the message.
		Part zip = ((Multipart) mails[0].getContent()).getBodyPart(1);
		assertTrue(zip.getFileName().matches("oma_\\d+\\.zip"), zip.getFileName());
		String html = null;
		try (ZipInputStream in = new ZipInputStream(zip.getInputStream())) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				// Keeps the last entry named oma_<digits>.html and reads past every other entry.
				html = e.getName().matches("oma_\\d+\\.html") ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : html;
			}
		}
		assertTrue(html != null && html.contains("Power supply redundancy is regained."), html);
	}

	@Test
	void requestTextShowsAsTextAndNoFileOutsideTheWebRootOrUploadFolderIsAttached() throws Exception {
		HttpClient admin = browser();
		String vid = vid(admin, "admin"), url = "/" + vid + PLUGIN + "ShowSendEmailWebPlugin";
		// pageCode points an image at a path that climbs out of the web root, and pageName and
		// caller hold "&" and "<" so their escaping shows in the answer.
		String page = new String(post(admin, url, "pageCode", "<img src=\"/oma/../../../../ini/oma.properties\">", "pageName", "R&D",
				"caller", "./DataArea?n=1<2", "vid", vid).body(), StandardCharsets.UTF_8);
		// The name comes back escaped as R&amp;D, and caller comes back as the prevPage field.
		assertTrue(page.contains("R&amp;D\"") && page.contains("name=\"prevPage\" value=\"./DataArea?n=1<2\""), page);
		assertFalse(page.contains("oma.properties"), page);
		// A ufile value that climbs out of the upload folder must not bring in the file.
		assertFalse(get(admin, url + "&ufile=../../../../../ini/oma.properties").body().contains("oma.properties"));
		// The exception parameter decodes to "1 & 2" and must appear escaped inside the message.
		assertTrue(get(admin, url + "&attachment=true&exception=1%20%26%202").body().contains("(error 1 &amp; 2)"));
		// The failure page opened with caller=email offers a way back to the e-mail form.
		assertTrue(get(admin, "/" + vid + PLUGIN + "GeneralFailureWebPlugin&caller=email").body().contains("Back to the e-mail"));
	}

	@Test
	void theOMSAEmailCommandSendsThroughTheServerPreferencesSMTPHost() throws Exception {
		File root = new File("target/oma").getAbsoluteFile();
		String to = "cli" + System.nanoTime() + "@localhost";
		// Runs OMSAEmail in a new JVM from the built tree, with the web application's libraries
		// and lib/ on the class path (":"-separated). The data bridge and SMTP port are given as
		// system properties; the host comes from the server preferences.
		Process command = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				root + "/apache-tomcat/webapps/omsa/WEB-INF/lib/*:" + root + "/lib/*", "-Doma.root=" + root,
				"-Doma.databridge=stubs.DataManager", "-Dmail.smtp.port=3025", "com.selnenia.oma.common.OMSAEmail",
				"-t", to, "-f", "admin@localhost", "-s", "From the command", "-b", "Body of the message")
				.directory(root).inheritIO().start();
		// An exit code of 0 is expected; inheritIO sends the command's output to the test's
		// console.
		assertEquals(0, command.waitFor());

		Message[] mails = mailbox(to);
		assertEquals(1, mails.length);
		assertEquals("From the command", mails[0].getSubject());
		// The text body is the first body part.
		assertEquals("Body of the message", ((Multipart) mails[0].getContent()).getBodyPart(0).getContent());
	}

	@Test
	void anUploadedFileIsStoredAndAttachedToTheEmail() throws Exception {
		HttpClient power = browser();
		String vid = vid(power, "power");
		// lines end in CR LF, or in a bare LF as some clients send them
		for (String nl : new String[] { "\r\n", "\n" }) {
			// Each round opens a fresh e-mail page, so the redirectURL sent back is that page's
			// own.
			String page = emailPage(power, vid);

			// The boundary is unique per round, and the body is built by hand so that the chosen
			// line ending appears on every line.
			String boundary = "----upload" + System.nanoTime(), body = "";
			String[][] fields = { { "redirectURL", value(page, "redirectURL") }, { "subject", "With notes" }, { "desc", "See the notes" } };
			for (String[] f : fields) {
				// Each field part is a boundary line, its Content-Disposition header, a blank line
				// and the value.
				body += "--" + boundary + nl + "Content-Disposition: form-data; name=\"" + f[0] + "\"" + nl + nl + f[1] + nl;
			}
			// The file part names notes.txt as text/plain, and the closing boundary ends with
			// "--".
			body += "--" + boundary + nl + "Content-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"" + nl
					+ "Content-Type: text/plain" + nl + nl + "The uploaded notes" + nl + "--" + boundary + "--" + nl;
			HttpResponse<String> uploaded = power.send(HttpRequest.newBuilder(URI.create(BASE + action(vid, page, "UploadServlet")))
					.header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString(body)).build(),
					HttpResponse.BodyHandlers.ofString());
			String next = location(uploaded);
			// The redirect names the stored file in its ufile parameter.
			assertTrue(next.contains("ufile=notes.txt"), next);

			// The reopened form still holds the subject sent with the upload.
			page = get(power, next.replace("./", "/" + vid + "/")).body();
			assertTrue(page.contains("value=\"With notes\""), page);
			Matcher view = Pattern.compile("href=\"(\\./ViewFile[^\"]*file=notes.txt[^\"]*)\"").matcher(page);
			assertTrue(view.find(), page);
			// The ViewFile link's &amp; is undone and "./" resolved under /vid/ before it is
			// followed, and the stored text must come back unchanged.
			assertEquals("The uploaded notes", get(power, view.group(1).replace("&amp;", "&").replace("./", "/" + vid + "/")).body());
		}
		// A ViewFile request whose file is a full URL to another site gets 404, not a redirect.
		assertEquals(404, get(power, "/" + vid + "/ViewFile?file=https://example.org/&vid=" + vid).statusCode(), "no redirection to another site");
	}
}
