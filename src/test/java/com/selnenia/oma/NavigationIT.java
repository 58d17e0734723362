/*
 * Integration tests that log in to the running console and walk its pages by following the links
 * and frame sources found in each page's own HTML. login sets the shared client and vid fields,
 * and request and open depend on them, so a test calls login before anything else or sets client
 * itself. request resolves a relative href below /<vid>/ and appends the vid. open asserts status
 * 200 and strips the white space between tags so that assertions can match adjacent tags. href,
 * follow, frame and selected pull the next URL out of a page's text, and states turns a health
 * table into a component-to-status map in row order.
 */
package com.selnenia.oma;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * From the start page through the console by the pages' own links: the navigation bar, the
 * component tree, the tabs, the health, summary, echo, about and help pages. The frames' scripts
 * add the vid of their own URL to each link, and so does {@link #open}.
 */
public class NavigationIT {

	/**
	 * Group 1 is the href and group 2 the link text; the lazy attribute run lets other attributes
	 * come before href, and an anchor only matches when its text holds no nested tag.
	 */
	static final Pattern LINK = Pattern.compile("<a [^>]*?href=\"([^\"]*)\"[^>]*>([^<]*)</a>");

	/**
	 * Set by login (or directly by a test) and used by every later request of the same test.
	 */
	HttpClient client;
	String vid;

	@BeforeAll
	static void waitForStart() throws Exception {
		ConsoleIT.waitForStart();
	}

	/** Logs in (the user's password is its name) and returns the start page. */
	String login(String user) throws Exception {
		client = ConsoleIT.browser();
		String start = ConsoleIT.location(ConsoleIT.login(client, user, user));
		// The vid is everything after the first "vid=" of the start location, so it must be that
		// URL's last parameter; "/abc/OMSAStart?mode=omsa&vid=abc" gives "abc".
		vid = start.substring(start.indexOf("vid=") + 4);
		return open(start);
	}

	/** Requests a URL as a page of /<vid>/ links it. */
	HttpResponse<String> request(String href) throws Exception {
		// Hrefs read from HTML carry &amp; entities, which must be undone before the URL is sent.
		String url = href.replace("&amp;", "&");
		// Absolute paths are kept as they are, and relative ones are resolved under /<vid>/, as
		// the browser would resolve them from a page in that folder.
		url = url.startsWith("/") ? url : "/" + vid + "/" + url;
		// The vid is only added when the URL has none: "SNBServlet?component=X" becomes
		// "/v/SNBServlet?component=X&vid=v", and "OMSATaskServlet" becomes
		// "/v/OMSATaskServlet?vid=v".
		url += url.contains("vid=") ? "" : (url.contains("?") ? "&" : "?") + "vid=" + vid;
		return ConsoleIT.get(client, url);
	}

	/** The page at that URL, tags without the white space between them. */
	String open(String href) throws Exception {
		HttpResponse<String> page = request(href);
		assertEquals(200, page.statusCode(), href);
		// Only white space between a closing and an opening bracket is removed; text inside
		// elements keeps its spaces and newlines.
		return page.body().replaceAll(">\\s+<", "><");
	}

	/**
	 * Returns the href of the first link whose trimmed text equals text exactly; otherwise the
	 * test fails with the whole page in the message, and fail's generic return type lets that
	 * stand as the return value.
	 */
	static String href(String page, String text) {
		for (Matcher m = LINK.matcher(page); m.find();) {
			if (m.group(2).trim().equals(text)) {
				return m.group(1);
			}
		}
		return fail("no link " + text + " in " + page);
	}

	String follow(String page, String text) throws Exception {
		return open(href(page, text));
	}

	/** The page of a frame (frame or iframe) named so, or of the n-th iframe. */
	String frame(String page, String name) throws Exception {
		// The name goes into the pattern unescaped, and the tag must give name directly before
		// src.
		Matcher m = Pattern.compile("<i?frame name=\"" + name + "\" src=\"([^\"]*)\"").matcher(page);
		assertTrue(m.find(), name + " in " + page);
		return open(m.group(1));
	}

	/** The page a tabs frame opens on its load: its link with id="sel". */
	String selected(String page) throws Exception {
		// The id="sel" attribute must come after href within the same anchor tag.
		Matcher m = Pattern.compile("<a href=\"([^\"]*)\"[^>]*id=\"sel\"").matcher(page);
		assertTrue(m.find(), page);
		return open(m.group(1));
	}

	/** Component to status of a health page. */
	static Map<String, String> states(String health) {
		Map<String, String> states = new LinkedHashMap<String, String>();
		// The first cell is the status and the second a link whose text names the component.
		// LinkedHashMap keeps row order, so callers compare toString output in that order.
		for (Matcher m = Pattern.compile("<tr><td>([^<]*)</td><td><a [^>]*>([^<]*)</a>").matcher(health); m.find();) {
			states.put(m.group(2), m.group(1));
		}
		return states;
	}

	@Test
	void theTreeListsTheChassisWhoseTabsLeadToItsHealthPage() throws Exception {
		// The "ct" frame of the start page holds the component tree.
		String tree = frame(login("admin"), "ct");
		assertTrue(tree.contains(">System</a><ul><li><a href=\"SNBServlet?component=MainChassis"), tree);
		String tabs = follow(tree, "Main System Chassis");
		assertTrue(tabs.contains("<b>Main System Chassis</b>"), tabs);
		String pages = selected(tabs);
		// Joins the text of every link on the page with commas; get throws if the page has no link
		// at all.
		assertEquals("Health", LINK.matcher(pages).results().map(m -> m.group(2)).reduce((a, b) -> a + "," + b).get());
		String health = selected(pages);
		assertTrue(health.contains("<h2>Health</h2>"), health);
		assertEquals("{Fans=Non-critical, Memory=Ok, Power Supplies=Ok, Processors=Ok, Storage=Ok, Temperatures=Ok}",
				states(health).toString());
	}

	@Test
	void theTabAndPageFramesTakeNamesWithQuotesAndNoFileOutsideTheirFolder() throws Exception {
		frame(login("user"), "ct");
		// Quotes in snb and lsnb must not break either frame page.
		assertTrue(open("SNBServlet?component=MainChassis&snb=a'b&lsnb=a'b").contains("<b>Main System Chassis</b>"));
		assertTrue(open("LSNBServlet?component=MainChassis&snb=Properties&lsnb=a'b").contains(">Health</a>"));
		// The file is written under the server's folder so that the ../../ path below would reach
		// it if the servlet resolved it outside its own folder.
		Files.writeString(new File("target/oma/apache-tomcat/outside.xml").toPath(), "<Note>outside the docs</Note>");
		assertFalse(open("LSNBServlet?xml=../../outside.xml").contains("outside the docs"));
		// a program name with a quote, chosen on the applications page, stays a value in the frame's script
		request("SelectTaskServlet?application=x'y");
		assertTrue(open("SNBServlet?component=none").contains("OMSAStart?mode=x%27y'"));
	}

	@Test
	void systemHealthShowsTheChassisStateAndOpensItInTheTree() throws Exception {
		String tree = frame(login("user"), "ct");
		// System's tabs frame leads to its page list, whose selected entry is the health page.
		String health = selected(selected(follow(tree, "System")));
		assertTrue(health.contains("Overall health: <b>Non-critical</b>"), health);
		assertEquals("{Main System Chassis=Non-critical}", states(health).toString());
		String select = follow(health, "Main System Chassis");
		// The chassis link leads to a page whose script tells the tree frame (parent.ct) to select
		// that node.
		assertTrue(select.contains("parent.ct.select('MainChassis', '', '')"), select);
	}

	@Test
	void summaryAndEchoShowTheProductData() throws Exception {
		String pages = selected(follow(frame(login("user"), "ct"), "System"));
		String summary = follow(pages, "Summary");
		assertTrue(summary.contains("<h3>Server Administrator</h3><table><tr><th>Version</th><td>11.0.1</td>"), summary);
		// The expected vendor is read from the JVM running the test.
		assertTrue(summary.contains("<th>Java Runtime</th><td>" + System.getProperty("java.vendor")), summary);
		String echo = follow(pages, "Discovery");
		assertTrue(echo.contains("<th>Version</th><td>11.0.1</td>"), echo);
		assertTrue(echo.contains("<th>Global health</th><td>3</td>"), echo);
		assertTrue(echo.contains("<th>Launch point</th><td><a href=\"https://"), echo);
		// %26 decodes to an ampersand, which the page must show escaped as &amp;.
		assertTrue(open(href(pages, "Discovery") + "&echoStr=R%26D").contains("<th>Echo</th><td>R&amp;D</td>"));
	}

	@Test
	void theFailurePageShowsTheRequestsMessageAsText() throws Exception {
		login("user");
		// Both msg and SMStatus carry an encoded ampersand that must come back as escaped text.
		String failure = open("DataArea?plugin=com.selnenia.oma.webplugins.FailureWebPlugin&mode=port&msg=Port%201311%20%26%201312%20busy&SMStatus=1%20%26%202");
		assertTrue(failure.contains("<p>Port 1311 &amp; 1312 busy</p><p>Status: 1 &amp; 2</p>"), failure);
	}

	@Test
	void aboutShowsTheProductBrieflyAndInDetail() throws Exception {
		// The "gnb" frame is the navigation bar.
		String about = follow(frame(login("user"), "gnb"), "About");
		assertTrue(about.contains("<h2>Selnenia Server Administrator</h2>"), about);
		String brief = follow(about, "Version");
		assertTrue(brief.contains("<p>Version 11.0.1</p>") && !brief.contains("Java Runtime"), brief);
		String detail = follow(about, "Details");
		assertTrue(detail.contains("<p>Version 11.0.1</p>") && detail.contains("<td>Java Runtime</td>"), detail);
	}

	@Test
	void theLogInPagesBarOpensAboutAndHelpBeforeALogIn() throws Exception {
		// No log-in happens, so vid stays null and request appends vid=null to any URL that has no
		// vid.
		client = ConsoleIT.browser();
		Matcher bar = Pattern.compile("<iframe src=\"([^\"]*)\"").matcher(open("/"));
		assertTrue(bar.find());
		String nav = open(bar.group(1)), about = follow(nav, "About");
		String detail = open("/" + href(about, "Details"));
		assertTrue(detail.contains("<p>Version 11.0.1</p>") && detail.contains("<td>Java Runtime</td>"), detail);
		// The help page moves on through a refresh whose url= value ends at the closing quote.
		Matcher refresh = Pattern.compile("url=([^\"]*)\"").matcher(follow(nav, "Help"));
		assertTrue(refresh.find());
		assertTrue(ConsoleIT.location(request("/" + refresh.group(1))).startsWith("/help/omahip/en/omsa.html"));
	}

	@Test
	void helpOpensTheHelpOfTheLastPage() throws Exception {
		String start = login("user");
		// The health page is visited first so that Help refers to it as the last page.
		selected(selected(follow(frame(start, "ct"), "System")));
		String window = follow(frame(start, "gnb"), "Help");
		Matcher refresh = Pattern.compile("url=([^\"]*)\"").matcher(window);
		assertTrue(refresh.find(), window);
		String help = ConsoleIT.location(request(refresh.group(1)));
		assertTrue(help.startsWith("/help/omahip/en/omsa.html"), help);
		assertTrue(open(help).contains("<b>Health</b> shows the state"));
	}

	@Test
	void entriesNeedTheRightsOfTheirPlugins() throws Exception {
		// Index 0 holds the user's results and index 1 the administrator's; each login replaces
		// client and vid, so each pass works in its own session.
		String[] tabs = new String[2], prefs = new String[2], health = new String[2];
		for (int i = 0; i < 2; i++) {
			String start = login(i == 0 ? "user" : "admin");
			String system = follow(frame(start, "ct"), "System");
			tabs[i] = LINK.matcher(system).results().map(m -> m.group(2)).reduce((a, b) -> a + "," + b).get();
			health[i] = selected(selected(system));
			// The Preferences link answers with a redirect, whose location is fetched as-is before
			// its "ct" frame is read.
			prefs[i] = frame(ConsoleIT.get(client, ConsoleIT.location(request(href(frame(start, "gnb"), "Preferences")))).body(), "ct");
		}
		assertEquals("Properties,Logs", tabs[0]);
		assertEquals("Properties,Logs,Session Management,Shutdown", tabs[1]);
		assertFalse(health[0].contains("value=\"Save\""), health[0]);
		assertTrue(health[1].contains("value=\"Save\"") && health[1].contains("value=\"Export\""), health[1]);
		assertTrue(prefs[0].contains(">Preferences</a>") && !prefs[0].contains("Web Server"), prefs[0]);
		assertTrue(prefs[1].contains(">Web Server</a>"), prefs[1]);
	}

	@Test
	void theWebApplicationsOwnFilesAreNotServedBelowTheVid() throws Exception {
		login("user");
		// A raw get without a vid parameter, so the 404 comes from the path alone.
		assertEquals(404, ConsoleIT.get(client, "/" + vid + "/WEB-INF/web.xml").statusCode());
	}

	@Test
	void theApplicationsPageOpensAnApplication() throws Exception {
		login("user");
		String tasks = open("OMSATaskServlet");
		assertFalse(frame(tasks, "gnb").contains(">Preferences</a>"));
		String select = href(frame(tasks, "tasks"), "Server Administrator");
		// Choosing the application redirects to the start page in omsa mode under the same vid.
		assertTrue(ConsoleIT.location(request(select)).contains("/OMSAStart?mode=omsa&vid=" + vid));
	}

	@Test
	void aPageAsListTableAndDelimitedValues() throws Exception {
		login("user");
		// fmt is completed with lst, tbl or cdsv to ask for the list, table or delimited-values
		// form of the same health data.
		String page = "DataArea?plugin=com.selnenia.oma.webplugins.OverallHealthWebPlugin&component=MainChassis&ct=MainChassis&fmt=";
		assertTrue(open(page + "lst").contains("Status : Non-critical\nComponent : Fans\n\nStatus : Ok\nComponent : Memory\n"));
		assertTrue(open(page + "tbl").contains("Health\nStatus | Component\nNon-critical | Fans\n"));
		assertTrue(open(page + "cdsv").contains("Status;Component\nNon-critical;Fans\n"));
	}
}
