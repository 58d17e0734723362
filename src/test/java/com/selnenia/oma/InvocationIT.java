package com.selnenia.oma;

import static org.junit.jupiter.api.Assertions.*;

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

	static String host;

	@BeforeAll
	static void start() throws Exception {
		ConsoleIT.waitForStart();
		Matcher cn = Pattern.compile("CN=([^,]*)").matcher(CertificatesIT.served().getSubjectX500Principal().getName());
		assertTrue(cn.find());
		host = cn.group(1);
	}

	static OMSAInvocation invocation(String host, String password, String plugin) {
		OMSAInvocation invocation = new OMSAInvocation(host, 1311, new URLCredentials("user", password));
		invocation.setPlugin(plugin);
		invocation.addParameter("managedws", "true");
		invocation.addParameter("fmt", "xml");
		return invocation;
	}

	static String trusted(OMSAInvocation invocation) {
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

		invocation.setCredentials(new URLCredentials("user", "wrong"));
		xml = trusted(invocation);
		assertFalse(xml.contains("<About>"), xml);

		invocation = invocation(host, "user", "com.selnenia.oma.webplugins.EchoWebPlugin");
		invocation.addParameter("echoStr", "two words");
		xml = trusted(invocation);
		assertTrue(xml.contains("<EchoString>two words</EchoString>"), xml);
	}

	@Test
	void aConsoleNotTrustedOrNotTheHostItsCertificateNamesIsRefused() {
		OMSAInvocation untrusted = invocation(host, "user", "com.selnenia.oma.webplugins.DetailAboutWebPlugin");
		assertEquals("", untrusted.getResponse());
		assertEquals(-1, untrusted.getReturnCode());

		OMSAInvocation otherName = invocation("127.0.0.1", "user", "com.selnenia.oma.webplugins.DetailAboutWebPlugin");
		assertEquals("", trusted(otherName));
		assertEquals(-1, otherName.getReturnCode());
	}
}
