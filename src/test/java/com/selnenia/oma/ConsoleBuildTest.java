/*
 * Unit tests that run console classes in process: a stylesheet built by getXSLDocPath and applied
 * by OMAStylesheetLoader, user and server preferences, temporary file names, browser locale
 * choice, the data bridge broker, the XSS filter and the certificate trust manager. Requests and
 * responses are dynamic proxies that answer only the calls the tests need. The tests write under
 * the console's XSL, install and temp paths, and the preferences test restores the file it
 * changes.
 */
package com.selnenia.oma;

import static org.junit.jupiter.api.Assertions.*;

import com.selnenia.oma.common.InitializationException;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMAStylesheetLoader;
import com.selnenia.oma.common.OMATempFile;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.db.DataBridgeBroker;
import com.selnenia.oma.servlet.common.OMAHttpServlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

import security.web.SecurityTypeDefs;
import security.web.XSSFilter;
import unnamed.CertificateTrustManager;

/** The rules carried by the classes that the first commit lacked, driven through its code. */
public class ConsoleBuildTest {

	/** A request answering the given headers and parameters, with no session. */
	static HttpServletRequest request(String uri, Map<String, String> headers, Map<String, String> params) {
		return (HttpServletRequest) Proxy.newProxyInstance(ConsoleBuildTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getRequestURI": return uri;
					case "getHeader": return headers.get(args[0]);
					case "getParameter": return params.get(args[0]);
					case "getParameterNames": return Collections.enumeration(params.keySet());
					// A name absent from the map still gives a one-element array holding null.
					case "getParameterValues": return new String[] { params.get(args[0]) };
					// Any other method returns 0 when its return type is int, and null otherwise.
					default: return method.getReturnType() == int.class ? 0 : null;
					}
				});
	}

	@Test
	void inlineStylesheetOfGetXSLDocPathTransforms() throws Exception {
		OMACSUtil util = OMACSUtil.getInstance();
		File template = new File(util.getOMAXSLRootPath() + "/test/template/web/greet.xsl");
		File english = new File(util.getOMAXSLRootPath() + "/test/template/en/web/greet.xsl");
		// The template under web and its English copy under en/web are written side by side. The
		// template applies templates in mode greet, which only the English file defines.
		template.getParentFile().mkdirs();
		english.getParentFile().mkdirs();
		String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>";
		Files.writeString(template.toPath(), xsl + "<xsl:output method='text'/>"
				+ "<xsl:template match='/'><xsl:apply-templates select='OMA/Name' mode='greet'/></xsl:template></xsl:stylesheet>");
		Files.writeString(english.toPath(), xsl + "<xsl:template match='Name' mode='greet'>Hello <xsl:value-of select='.'/></xsl:template></xsl:stylesheet>");

		// For Locale.US the result is inline stylesheet text starting with <?xml, which
		// OMAStylesheetLoader reads from a StringReader instead of opening as a file path.
		String path = util.getXSLDocPath(Locale.US, "test", "web", "greet.xsl");
		assertTrue(path.startsWith("<?xml"), path);
		StringWriter out = new StringWriter();
		new OMAStylesheetLoader(path).process(new StringReader("<OMA><Name>world</Name></OMA>"), out);
		// The output method is text, so the result is the bare greeting once whitespace is
		// trimmed.
		assertEquals("Hello world", out.toString().trim());
	}

	@Test
	void preferencesAreStoredPerUserAndServerWide() throws Exception {
		File file = new File(OMACSUtil.getInstance().getOMAInstallPath() + "/ini/oma.properties");
		// The shipped file is kept so it can be written back at the end.
		byte[] shipped = Files.readAllBytes(file.toPath());
		OMAUserPreferences alice = new OMAUserPreferences("alice");
		alice.setSkin("modern");
		alice.setToAddress("alice@example.org");
		alice.setSMTPHost("mail.example.org");
		// The per-user store keeps the skin, while the server-wide store writes the SMTP host.
		alice.storePreferences();
		alice.storeServerPreferences();

		OMAUserPreferences again = new OMAUserPreferences("alice");
		assertEquals("modern", again.getSkin());
		assertEquals("alice@example.org", again.getToAddress());
		// An unset preference reads as an empty string, not null.
		assertEquals("", again.getScheme());
		OMAUserPreferences bob = new OMAUserPreferences("bob");
		// A second user gets none of the first user's skin but the same SMTP host, since that is
		// stored server-wide.
		assertEquals("", bob.getSkin());
		assertEquals("mail.example.org", bob.getSMTPHost());

		Properties stored = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			stored.load(in);
		}
		// The server-wide SMTP host must land in oma.properties under preferences.system.smtp.
		assertEquals("mail.example.org", stored.getProperty("preferences.system.smtp"), "the key OMSAEmail reads");
		Files.write(file.toPath(), shipped); // the integration tests send e-mail with the shipped settings
	}

	@Test
	void tempFileNamesAreUniqueDownloadableAndDeletedWhenUnbound() throws Exception {
		OMATempFile zip = new OMATempFile("zip");
		String name = zip.getTempName();
		// Names sit in the web server temp directory and start with oma_.
		assertTrue(name.startsWith(OMACSUtil.getInstance().getWebServerTempDirPath() + "/oma_"), name);
		// The name must also pass the URI check for the file parameter of DownloadServlet.
		assertTrue(SecurityTypeDefs.isValidURI("/omsa/DownloadServlet", "file", name), name);
		// A second file of the same extension must get a different name.
		assertNotEquals(name, new OMATempFile("zip").getTempName());
		// With no extension the name is oma_ followed by digits only.
		assertTrue(new OMATempFile().getTempName().matches(".*/oma_\\d+"));

		Files.writeString(new File(name).toPath(), "zip");
		// The session unbinding callback deletes the file; null is passed because no event is
		// needed.
		zip.valueUnbound(null);
		assertFalse(new File(name).exists());
	}

	@Test
	void browserInfoChoosesFirstSupportedLanguage() {
		OMAHttpServlet servlet = new OMAHttpServlet();
		Map<String, String> headers = new HashMap<>();
		// ko is skipped, so the second tag decides: de-de;q=0.8 splits at the hyphen into language
		// de and country DE once the ;q part is dropped, as Util.getLocaleForLanguage does.
		headers.put("Accept-Language", "ko,de-de;q=0.8,en;q=0.5");
		Vector info = servlet.getBrowserInfo(request("/", headers, new HashMap<>()), null);
		assertEquals(new Locale("de", "DE"), info.elementAt(0));
		assertEquals("UTF-8", info.elementAt(1));

		// With no supported language among the tags, the choice falls back to Locale.US.
		headers.put("Accept-Language", "ko,ru");
		info = servlet.getBrowserInfo(request("/", headers, new HashMap<>()), null);
		assertEquals(Locale.US, info.elementAt(0));
	}

	@Test
	void brokerCachesBridgesAndRefusesUnknownDataArea() throws Exception {
		DataBridgeBroker broker = DataBridgeBroker.getInstance();
		// The same name gives the same cached bridge. For an unknown name the bridge class from
		// oma.databridge cannot be built, and the broker throws InitializationException.
		assertSame(broker.getDataBridge("csda"), broker.getDataBridge("csda"));
		assertThrows(InitializationException.class, () -> broker.getDataBridge("nosuchda"));
	}

	@Test
	void xssFilterPassesPageCodeAndRefusesMarkupElsewhere() throws Exception {
		XSSFilter filter = new XSSFilter();
		// One-element arrays let the lambdas count passes and record the sendError status.
		int[] passed = { 0 };
		int[] error = { 0 };
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, (proxy, method, args) -> {
					if (method.getName().equals("sendError")) {
						error[0] = (Integer) args[0];
					}
					return null;
				});
		Map<String, String> params = new HashMap<>();
		// Markup and onload= in pageCode must still let the chain run once.
		params.put("pageCode", "<html><body onload=\"x()\">page</body></html>");
		params.put("plugin", "com.selnenia.oma.webplugins.ShowSendEmailWebPlugin");
		filter.doFilter(request("/abc/DataArea", new HashMap<>(), params), response, (req, resp) -> passed[0]++);
		assertEquals(1, passed[0]);

		// A script tag in plugin must keep the request from the chain, leaving the count at 1, and
		// the response must get 400.
		params.put("plugin", "<script>alert(1)</script>");
		filter.doFilter(request("/abc/DataArea", new HashMap<>(), params), response, (req, resp) -> passed[0]++);
		assertEquals(1, passed[0]);
		assertEquals(HttpServletResponse.SC_BAD_REQUEST, error[0]);
	}

	@Test
	void trustManagerRefusesServerChainThatTheValidatorRejects() throws Exception {
		X509Certificate[] chain = new X509Certificate[0];
		// An empty chain passes when the validator accepts it and fails with CertificateException
		// when the validator refuses it.
		new CertificateTrustManager(certs -> true).checkServerTrusted(chain, "RSA");
		assertThrows(CertificateException.class, () -> new CertificateTrustManager(certs -> false).checkServerTrusted(chain, "RSA"));
		// without a validator the Java runtime's trust store decides
		assertThrows(CertificateException.class, () -> new CertificateTrustManager(null).checkServerTrusted(chain, "RSA"));
	}
}
