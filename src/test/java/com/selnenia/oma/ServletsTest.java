/*
 * Unit tests of OMAHttpServlet and OMSATaskServlet without a running console. Each response is a
 * dynamic proxy of HttpServletResponse that answers getWriter with a PrintWriter and every other
 * call with null. Requests come from ConsoleBuildTest.request with empty maps.
 */
package com.selnenia.oma;

import static org.junit.jupiter.api.Assertions.*;

import com.selnenia.oma.servlet.common.OMAHttpServlet;
import com.selnenia.oma.servlet.secure.OMSATaskServlet;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/** The servlets' base class, driven without a console. */
public class ServletsTest {

	/**
	 * Only NotAPlugin's static initializer sets this, so it stays false unless that class is
	 * initialized.
	 */
	static boolean initialized;

	static class NotAPlugin {
		static {
			initialized = true;
		}
	}

	@Test
	void contentHeaderOnAJavaVersionOfTwoCharacters() {
		String version = System.getProperty("java.version");
		// The property is JVM-wide, so the finally block restores the old value for later tests.
		System.setProperty("java.version", "17");
		try {
			assertEquals("text/html; charset=UTF-8", OMAHttpServlet.getContentHeader());
		} finally {
			System.setProperty("java.version", version);
		}
	}

	@Test
	void aPluginNameOfAnotherClassDoesNotInitializeIt() throws Exception {
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class },
				(proxy, method, args) -> method.getName().equals("getWriter") ? new PrintWriter(new StringWriter()) : null);
		// A class literal's getName does not initialize the class, so only convertXml could set
		// the flag.
		new OMAHttpServlet().convertXml(ConsoleBuildTest.request("/", new HashMap<>(), new HashMap<>()), response, NotAPlugin.class.getName());
		assertFalse(initialized);
	}

	@Test
	void taskPageWithoutASessionShowsWithTheSystemPreferences() throws Exception {
		StringWriter page = new StringWriter();
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class },
				(proxy, method, args) -> method.getName().equals("getWriter") ? new PrintWriter(page) : null);
		// The request carries no session, yet the page must still render.
		new OMSATaskServlet().doPost(ConsoleBuildTest.request("/OMSATaskServlet", new HashMap<>(), new HashMap<>()), response);
		assertTrue(page.toString().contains("<html"), page.toString());
	}
}
