/*
 * Integration tests of log-out, user and server preferences, language choice and access
 * configuration, using ConsoleIT's HTTP helpers with a fresh client and log-in per session. page
 * fetches a plugin page below /<vid>/ and asserts 200. hidden reads values the server wrote into a
 * form, which serverForm copies into a complete server-preferences submission. access posts access
 * masks and returns the page as read back. Server-wide changes are put back in finally blocks.
 */
package com.selnenia.oma;

import static com.selnenia.oma.ConsoleIT.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Log out, user and server preferences, language and access configuration, through the running
 * console. What a test changes server-wide (port, session timeout, access) it puts back.
 */
public class PreferencesIT {

	/**
	 * Callers append a plugin class's simple name and any further parameters.
	 */
	static final String PLUGIN = "/DataArea?plugin=com.selnenia.oma.webplugins.";

	@BeforeAll
	static void console() throws Exception {
		ConsoleIT.waitForStart();
	}

	static HttpResponse<String> page(HttpClient client, String vid, String plugin) throws Exception {
		// The vid goes both into the path and into the query.
		HttpResponse<String> page = get(client, "/" + vid + PLUGIN + plugin + "&vid=" + vid);
		assertEquals(200, page.statusCode(), page.body());
		return page;
	}

	/** The value of a hidden field of the page's form. */
	static String hidden(String page, String name) {
		// The field name goes into the pattern unescaped, and value must directly follow name in
		// the tag.
		Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(page);
		assertTrue(m.find(), page);
		return m.group(1);
	}

	@Test
	void logOutEndsTheSession() throws Exception {
		HttpClient client = browser();
		String vid = vid(client, "user");
		get(client, "/" + vid + "/SelectTaskServlet?application=a%26b&vid=" + vid); // a program name with an ampersand
		// The logout page is fetched after a program name with an ampersand has been stored in the
		// session, and its link must still carry the plain vid.
		String logout = get(client, "/" + vid + "/OMSALogout?vid=" + vid).body();
		assertTrue(logout.contains("href=\"LogoutServlet?vid=" + vid + "\""), logout);

		String done = get(client, "/" + vid + "/LogoutServlet?vid=" + vid).body();
		assertTrue(done.contains("You have logged out"), done);
		// After logging out, the same vid no longer yields the preferences page; the status is not
		// checked, only the content.
		HttpResponse<String> after = get(client, "/" + vid + PLUGIN + "GUIPreferencesWebPlugin&vid=" + vid);
		assertFalse(after.body().contains("User Preferences"), after.body());
	}

	@Test
	void userPreferenceSavedShowsAgainAfterANewLogIn() throws Exception {
		HttpClient client = browser();
		String vid = vid(client, "user");
		assertTrue(page(client, vid, "GUIPreferencesWebPlugin").body().contains("<option value=\"blue\""), "the shipped scheme is offered");
		// nanoTime makes the address unique, so a value saved by an earlier run cannot satisfy the
		// checks.
		String mail = "user" + System.nanoTime() + "@example.com";
		String saved = location(postForm(client, "/" + vid + "/SubmitFormServletUser?plugin=com.selnenia.oma.webplugins.SetUserPrefWebPlugin",
				"scheme=blue&mailto=" + mail + "&vid=" + vid));
		// A successful save answers with a redirect to the reload page.
		assertEquals("/oma/reloadpref.html", saved);

		// A second client gets a new session, so the values shown must come from the stored
		// preferences.
		HttpClient again = browser();
		String v = vid(again, "user");
		String page = page(again, v, "GUIPreferencesWebPlugin").body();
		assertTrue(page.contains("<option value=\"blue\" selected>"), page);
		assertTrue(page.contains("value=\"" + mail + "\""), page);
		assertTrue(page.contains("/oma/skins/classic/schemes/blue/scheme.css"), "the chosen scheme styles the page under the system's skin");

		// Puts the scheme back to the system default so later log-ins of this user see no scheme.
		postForm(again, "/" + v + "/SubmitFormServletUser?plugin=com.selnenia.oma.webplugins.SetUserPrefWebPlugin", "scheme=default&mailto=" + mail + "&vid=" + v);
		assertFalse(page(again, v, "GUIPreferencesWebPlugin").body().contains("scheme.css"), "the system default links no scheme");
	}

	@Test
	void anAddressWithAnAmpersandIsShownAndLogged() throws Exception {
		HttpClient client = browser();
		String vid = vid(client, "power"), submit = "/" + vid + "/SubmitFormServletUser?plugin=com.selnenia.oma.webplugins.SetUserPrefWebPlugin";
		// %26 and %40 decode to & and @; the page must show the ampersand escaped.
		postForm(client, submit, "scheme=default&mailto=R%26D%40example.com&vid=" + vid);
		assertTrue(page(client, vid, "GUIPreferencesWebPlugin").body().contains("name=\"mailto\" value=\"R&amp;D@example.com\""));
		// Clearing the address gives a log entry with an empty toaddress.
		postForm(client, submit, "scheme=default&mailto=&vid=" + vid);
		String log = page(client, vid, "CmdLogWebPlugin").body();
		assertTrue(log.contains("<td>power</td><td>OMASERVER</td><td>User preferences changed; ProductName: Server Administrator; toaddress: </td>"), log);
	}

	/** The server preferences form of the page, with these values. */
	static String serverForm(String page, String vid, String timer, String port, String smtp, String algorithm, String cmdlog) {
		// Fields the tests do not vary get fixed values; supportLink and the salt are copied from
		// the freshly fetched page, so the submission carries the salt the server issued. Values
		// are inserted without URL-encoding, so callers pass only values that need none.
		return "restart=false&clbrowser=false&supportLink=" + hidden(page, "supportLink") + "&isCiphersChanged=false&ciphers=&isProtocolChanged=false"
				+ "&sslEnabledProtocols=TLSv1.2&isJREChanged=false&oldcustomdelimiter=&newcustomdelimiter=&sessionvalue=enable"
				+ "&timer=" + timer + "&httpsport=" + port + "&ipaddr=all&IPAddress=All&smtp=" + smtp + "&dns=&mailto="
				+ "&setSignAlgo=" + algorithm + "&cmdlog=" + cmdlog + "&csrfPreventionSalt=" + hidden(page, "csrfPreventionSalt") + "&vid=" + vid;
	}

	@Test
	void serverPreferenceSavedShowsAgain() throws Exception {
		HttpClient client = browser();
		String vid = vid(client, "admin");
		String smtp = "mail" + System.nanoTime() + ".example.com";
		String submit = "/" + vid + "/SubmitForm?plugin=com.selnenia.oma.webplugins.SetSvrPrefWebPlugin";
		try {
			String back = location(postForm(client, submit,
					serverForm(page(client, vid, "SvrPrefWebPlugin").body(), vid, "20", "1312", smtp, "SHA512", "7").replace("&mailto=", "&mailto=R%26D%40example.com")));
			assertTrue(back.contains("SvrPrefWebPlugin"), back);
			String page = page(client, vid, "SvrPrefWebPlugin").body();
			assertTrue(page.contains("name=\"timer\"") && page.contains("value=\"20\""), page);
			assertTrue(page.contains("name=\"httpsport\" size=\"6\" value=\"1312\""), page);
			assertTrue(page.contains("value=\"" + smtp + "\""), page);
			assertTrue(page.contains("<option value=\"SHA512\" selected>"), page);
			assertTrue(page.contains("name=\"cmdlog\" size=\"4\" value=\"7\""), page);
			assertTrue(page.contains("name=\"mailto\" value=\"R&amp;D@example.com\""), page);
		} finally {
			// The reset uses a new admin session and puts back the values 30, 1311, localhost,
			// SHA256 and 5.
			HttpClient admin = browser();
			String v = vid(admin, "admin");
			location(postForm(admin, "/" + v + "/SubmitForm?plugin=com.selnenia.oma.webplugins.SetSvrPrefWebPlugin",
					serverForm(page(admin, v, "SvrPrefWebPlugin").body(), v, "30", "1311", "localhost", "SHA256", "5")));
		}
	}

	@Test
	void serverPreferenceSubmitWithoutTheSaltIsRefusedAndEndsTheSession() throws Exception {
		HttpClient client = browser();
		String vid = vid(client, "admin");
		String form = serverForm(page(client, vid, "SvrPrefWebPlugin").body(), vid, "20", "1311", "forged.example.com", "SHA1", "5");
		HttpResponse<String> refused = postForm(client, "/" + vid + "/SubmitForm?plugin=com.selnenia.oma.webplugins.SetSvrPrefWebPlugin",
				form.replaceAll("&csrfPreventionSalt=[^&]*", ""));
		assertEquals(400, refused.statusCode(), refused.body());
		// The refused submit also ends the session: the same vid no longer gets a 200.
		assertNotEquals(200, get(client, "/" + vid + PLUGIN + "SvrPrefWebPlugin&vid=" + vid).statusCode());
		HttpClient admin = browser();
		// A new admin session confirms the forged SMTP host was not saved.
		assertFalse(page(admin, vid(admin, "admin"), "SvrPrefWebPlugin").body().contains("forged.example.com"));
	}

	@Test
	void languageChoiceChangesThePagesLocale() throws Exception {
		HttpClient client = browser();
		String vid = vid(client, "power");
		String before = page(client, vid, "GUIPreferencesWebPlugin").body();
		assertTrue(before.contains("<html lang=\"en\">") && before.contains("name=\"selectedlanguage\""), before);
		String next = location(postForm(client, "/" + vid + "/SubmitForm?plugin=com.selnenia.oma.webplugins.SetLanguageWebPlugin",
				"selectedlanguage=de&redirectpage=./OMSAStart?mode=pref&vid=" + vid));
		assertTrue(next.startsWith("./OMSAStart?mode=pref"), next);
		assertTrue(page(client, vid, "GUIPreferencesWebPlugin").body().contains("<html lang=\"de\">"));
	}

	static String access(HttpClient client, String vid, String masks) throws Exception {
		String back = location(postForm(client, "/" + vid + "/SubmitForm?plugin=com.selnenia.oma.webplugins.SetAccessconfgWebPlugin",
				"usermsk_modified=true" + masks + "&vid=" + vid));
		assertTrue(back.contains("AccessconfgWebPlugin"), back);
		return page(client, vid, "AccessconfgWebPlugin").body();
	}

	@Test
	void accessSettingIsReadBackAndDecidesWhoLogsIn() throws Exception {
		HttpClient client = browser();
		String vid = vid(client, "admin");
		try {
			// Only the power-user mask is on, so plain users must be refused at log-in.
			String page = access(client, vid, "&accesspwrusrmask=on");
			assertTrue(page.contains("name=\"accesspwrusrmask\" value=\"on\" checked"), page);
			assertFalse(page.contains("name=\"accessusrmask\" value=\"on\" checked"), page);
			// A refused user is redirected with denyLevel=poweruseronly.
			assertTrue(location(login(browser(), "user", "user")).contains("denyLevel=poweruseronly"));
			assertTrue(location(login(browser(), "power", "power")).contains("/OMSAStart"));
		} finally {
			// Both masks are turned back on even if an assertion failed.
			access(client, vid, "&accesspwrusrmask=on&accessusrmask=on");
		}
		assertTrue(location(login(browser(), "user", "user")).contains("/OMSAStart"));
	}

	@Test
	void pagesAndSubmitsBeyondTheUsersRightsShowTheNoAccessPage() throws Exception {
		HttpClient user = browser();
		String vid = vid(user, "user");
		// The user gets the page, but with the no-rights text instead of the form.
		assertTrue(page(user, vid, "SvrPrefWebPlugin").body().contains("You do not have the rights"));
		HttpClient power = browser();
		String pvid = vid(power, "power");
		// With no masks, this submit would shut out both levels if it were applied, so the log-in
		// check below shows it was not.
		HttpResponse<String> refused = postForm(power, "/" + pvid + "/SubmitForm?plugin=com.selnenia.oma.webplugins.SetAccessconfgWebPlugin",
				"usermsk_modified=true&vid=" + pvid);
		assertTrue(refused.body().contains("You do not have the rights"), refused.body());
		assertTrue(location(login(browser(), "user", "user")).contains("/OMSAStart"), "the access stayed as it was");
	}
}
