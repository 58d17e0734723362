/*
 * Integration tests of the console's log pages and exports, which also provide the form helpers
 * EmailIT uses. action finds a form's target in a page's HTML, value reads a field, post sends
 * name/value pairs, and download follows the 302 that a save or export answers with. The tests
 * cover the command log and its clearing, the alert log's sort order, saving a page as a zip and
 * exporting it as a log file, and refusals for missing rights and for files outside the allowed
 * places. The last test ends its power user's session.
 */
package com.selnenia.oma;

import static com.selnenia.oma.ConsoleIT.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 9 through the running console: command log, alert log, saving a page, exporting data. */
public class LogsIT {

	/**
	 * Followed by a plugin's class name; the session's "/vid" is put in front of it.
	 */
	static final String PLUGIN = "/DataArea?plugin=com.selnenia.oma.webplugins.";

	@BeforeAll
	public static void start() throws Exception {
		ConsoleIT.waitForStart();
	}

	/** The action of the page's form that goes to the plugin, as the browser resolves it below /vid/. */
	static String action(String vid, String page, String plugin) {
		// plugin is a regex fragment, so a caller can pass "[.]SendEmailWebPlugin"; the first
		// matching form wins.
		Matcher m = Pattern.compile("action=\"([^\"]*" + plugin + "[^\"]*)\"").matcher(page);
		assertTrue(m.find(), page);
		// The action is taken as relative to /vid/ and its &amp; is undone, so vid "abc" with
		// action "SubmitForm?a=1&amp;b=2" gives "/abc/SubmitForm?a=1&b=2".
		return "/" + vid + "/" + m.group(1).replace("&amp;", "&");
	}

	static String value(String page, String name) {
		// The first field with that name wins.
		Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(page);
		assertTrue(m.find(), page);
		// &amp; is undone last, so "&amp;lt;" becomes "&lt;" and not "<".
		return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	/**
	 * fields alternate name and value; only the values are encoded, so ("a", "x y", "b", "1")
	 * gives "a=x+y&b=1", and no fields give an empty body.
	 */
	static HttpResponse<byte[]> post(HttpClient client, String url, String... fields) throws Exception {
		String form = "";
		for (int i = 0; i < fields.length; i += 2) {
			form += (i == 0 ? "" : "&") + fields[i] + "=" + URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8);
		}
		return client.send(HttpRequest.newBuilder(URI.create(BASE + url)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	static HttpResponse<byte[]> download(HttpClient client, String vid, HttpResponse<byte[]> redirect) throws Exception {
		// The save or export must answer with a redirect; its relative "./" target is resolved
		// under /vid/.
		assertEquals(302, redirect.statusCode(), new String(redirect.body()));
		String to = redirect.headers().firstValue("Location").orElse("").replace("./", "/" + vid + "/");
		return client.send(HttpRequest.newBuilder(URI.create(BASE + to)).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	@Test
	void theServersStartIsInTheCommandLogUntilItIsCleared() throws Exception {
		HttpClient admin = browser();
		String vid = vid(admin, "admin");
		String log = get(admin, "/" + vid + PLUGIN + "CmdLogWebPlugin").body();
		assertTrue(log.contains("Web server started; Name: "), log);

		// The clear form is posted with no fields.
		HttpResponse<byte[]> cleared = post(admin, action(vid, log, "ClearCmdLogWebPlugin"));
		assertEquals(302, cleared.statusCode());
		// Optional.get throws if the redirect has no Location header.
		log = get(admin, cleared.headers().firstValue("Location").get().replace("./", "/" + vid + "/")).body();
		assertFalse(log.contains("Web server started"), log);
		assertTrue(log.contains("The command log is empty."), log);
	}

	@Test
	void theAlertLogShowsTheDataManagersEventsInTheChosenOrder() throws Exception {
		HttpClient user = browser();
		String vid = vid(user, "user");
		String byTime = get(user, "/" + vid + PLUGIN + "AlertLogWebPlugin").body();
		// The default order puts 1052 before 1053 before 1306.
		assertInOrder(byTime, "1052", "1053", "1306");
		assertTrue(byTime.contains("Fan sensor detected a warning value"), byTime);

		// The column's ID sort link, with its &amp; undone before it is followed.
		Matcher id = Pattern.compile("href=\"([^\"]*newsortkey=ID[^\"]*)\"").matcher(byTime);
		assertTrue(id.find(), byTime);
		String byId = get(user, "/" + vid + "/" + id.group(1).replace("&amp;", "&")).body();
		// The first ID sort reverses the order; the same link on that page restores it.
		assertInOrder(byId, "1306", "1053", "1052");
		id = Pattern.compile("href=\"([^\"]*newsortkey=ID[^\"]*)\"").matcher(byId);
		assertTrue(id.find(), byId);
		assertInOrder(get(user, "/" + vid + "/" + id.group(1).replace("&amp;", "&")).body(), "1052", "1053", "1306");
		// A sort key and order that decode to values holding "&" must still show the events.
		assertTrue(get(user, "/" + vid + PLUGIN + "AlertLogWebPlugin&newsortkey=R%26D&order=up%26down").body().contains("<td>1052</td>"));
	}

	/**
	 * Each id's cell must exist and come before the next one's. For "1052", "1053", a missing
	 * "<td>1053</td>" (index -1) fails the "<" test, and a missing "<td>1052</td>" fails the != -1
	 * test.
	 */
	static void assertInOrder(String page, String... ids) {
		for (int i = 1; i < ids.length; i++) {
			assertTrue(page.indexOf("<td>" + ids[i - 1] + "</td>") < page.indexOf("<td>" + ids[i] + "</td>")
					&& page.indexOf("<td>" + ids[i - 1] + "</td>") != -1, ids[i - 1] + " before " + ids[i] + ":\n" + page);
		}
	}

	@Test
	void aSavedPageDownloadsAsAZipHoldingThePageAndExportedDataAsALogFile() throws Exception {
		HttpClient power = browser();
		String vid = vid(power, "power");
		String page = get(power, "/" + vid + PLUGIN + "AlertLogWebPlugin").body();

		// a path of the page that leads out of the web root is left out
		String saved = page.replace("</body>", "<img src=\"/oma/../../../../ini/oma.properties\"></body>");
		// The edited page is posted as pageCode, and the answer's redirect is followed to the
		// download.
		HttpResponse<byte[]> zip = download(power, vid, post(power, action(vid, page, "SaveLogWebPlugin"), "pageCode", saved, "vid", vid));
		assertEquals(200, zip.statusCode());
		assertTrue(zip.headers().firstValue("Content-Disposition").orElse("").matches("attachment; filename=\"oma_\\d+\\.zip\";"));
		String html = null, css = null;
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				// ISO-8859-1 maps every byte to one character, so any entry reads without decoding
				// errors.
				String text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
				// No entry name may climb out of the archive with "..".
				assertFalse(e.getName().contains(".."), e.getName());
				html = e.getName().matches("oma_\\d+\\.html") ? text : html;
				css = e.getName().equals("oma/css/oma.css") ? text : css;
			}
		}
		assertNotNull(css, "the page's style sheet");
		assertTrue(html != null && html.contains("Power supply redundancy is regained."), html);

		// Export loads the page as delimited text (fmt=cdsv), whose saveExportData posts it to the plugin
		String text = get(power, "/" + vid + PLUGIN + "AlertLogWebPlugin&fmt=cdsv").body();
		// DOTALL lets the match span the delimited text's many lines.
		Matcher pre = Pattern.compile("<PRE id=\"preid\">(.*)</PRE>", Pattern.DOTALL).matcher(text);
		assertTrue(pre.find() && text.contains("parent.saveExportData"), text);
		// The text is posted through the alert page's own ExportDataWebPlugin form.
		HttpResponse<byte[]> export = download(power, vid, post(power, action(vid, page, "ExportDataWebPlugin"),
				"exportdatacontent", pre.group(1), "vid", vid));
		assertTrue(export.headers().firstValue("Content-Disposition").orElse("").matches("attachment; filename=\"oma_\\d+\\.log\";"));
		// Exported lines are ";"-delimited, with the severity, event id, time and source first.
		assertTrue(new String(export.body(), StandardCharsets.ISO_8859_1).contains("\nNon-critical;1053;1767229200;Fan;"), new String(export.body()));
	}

	@Test
	void usersWithoutTheRightsAndFilesOutsideTheAllowedNamesAreRefused() throws Exception {
		HttpClient user = browser();
		String vid = vid(user, "user");
		String log = get(user, "/" + vid + PLUGIN + "CmdLogWebPlugin").body();
		// A user without the rights is not shown the clear or save buttons.
		assertFalse(log.contains("ClearCmdLogWebPlugin") || log.contains("SaveLogWebPlugin"), log);
		// Posting the clear form directly is still refused, with a message.
		String refused = new String(post(user, "/" + vid + "/SubmitForm?plugin=com.selnenia.oma.webplugins.ClearCmdLogWebPlugin&vid=" + vid).body());
		assertTrue(refused.contains("You do not have"), refused);
		String temp = new File("target/oma/apache-tomcat/temp").getAbsolutePath(); // where the downloads are
		// The same user gets 403 even for a download name inside the temp folder.
		assertEquals(403, get(user, "/" + vid + "/DownloadServlet?file=" + temp + "/oma_1.log&vid=" + vid).statusCode());

		HttpClient power = browser();
		vid = vid(power, "power");
		// A file whose path ends like a download in the temp folder but lies under var/look; its
		// content must not be served.
		File lookAlike = new File("target/oma/var/look/apache-tomcat/temp/oma_1.log").getAbsoluteFile();
		lookAlike.getParentFile().mkdirs();
		Files.writeString(lookAlike.toPath(), "outside the temp folder");
		assertFalse(get(power, "/" + vid + "/DownloadServlet?file=" + lookAlike + "&vid=" + vid).body().contains("outside the temp folder"));
		// A path outside the install answers 400.
		assertEquals(400, get(power, "/" + vid + "/DownloadServlet?file=/etc/passwd&vid=" + vid).statusCode());
		// After these refusals the session is over, so the plugin page answers 404.
		assertEquals(404, get(power, "/" + vid + PLUGIN + "CmdLogWebPlugin").statusCode(), "the session is ended");
	}
}
