/*
 * Unit tests that call the security package directly: isValidURI accepts a file parameter only
 * inside the folder its handler may serve, and UUDecode reads back what UUEncode wrote.
 */
package com.selnenia.oma;

import static org.junit.jupiter.api.Assertions.*;

import com.selnenia.oma.common.OMACSUtil;

import org.junit.jupiter.api.Test;

import security.X509.common.Codecs;
import security.web.SecurityTypeDefs;

/** Rules of the security package that no page shows on its own. */
public class SecurityTest {

	@Test
	void fileHandlersTakeFilesOfTheirOwnFolderOnly() {
		String temp = OMACSUtil.getInstance().getWebServerTempDirPath();
		// The same file name outside the web server's temporary folder is refused.
		assertTrue(SecurityTypeDefs.isValidURI("/x/DownloadServlet", "file", temp + "/web.cer"));
		assertFalse(SecurityTypeDefs.isValidURI("/x/DownloadServlet", "file", "/elsewhere/oma_1.log"));
		assertFalse(SecurityTypeDefs.isValidURI("/x/DownloadServlet", "file", "/elsewhere/web.cer"));
		assertTrue(SecurityTypeDefs.isValidURI("/x/ViewFile", "path", "/oma/upload/123"));
		assertFalse(SecurityTypeDefs.isValidURI("/x/ViewFile", "path", "/elsewhere/temp"));
	}

	@Test
	void uudecodeReadsWhatUUEncodeWrote() throws Exception {
		// The text is longer than 45 bytes, so the encoding spans more than one line.
		String text = "A text longer than the 45 bytes of one UUEncode line, in two lines.";
		assertEquals(text, Codecs.UUDecode(Codecs.UUEncode(text)));
	}
}
