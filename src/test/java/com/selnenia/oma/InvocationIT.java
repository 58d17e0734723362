package com.selnenia.oma;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import security.invocation.OMSAInvocation;
import security.invocation.URLCredentials;

/** The URL-invocation library against the running console: one request, signed in by its parameters. */
public class InvocationIT {

	@BeforeAll
	static void start() throws Exception {
		ConsoleIT.waitForStart();
	}

	@Test
	void invocationGetsThePluginsXmlAndNotWithAWrongPassword() {
		OMSAInvocation invocation = new OMSAInvocation("localhost", 1311, new URLCredentials("user", "user"));
		invocation.setPlugin("com.selnenia.oma.webplugins.DetailAboutWebPlugin");
		invocation.addParameter("managedws", "true");
		invocation.addParameter("fmt", "xml");
		String xml = invocation.getResponse();
		assertEquals(200, invocation.getReturnCode());
		assertTrue(xml.contains("<About><AboutInfo><ProductName>Server Administrator</ProductName>"), xml);

		invocation.setCredentials(new URLCredentials("user", "wrong"));
		xml = invocation.getResponse();
		assertFalse(xml.contains("<About>"), xml);
	}
}
