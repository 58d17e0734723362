/*
 * Unit tests that need no running console. One checks that OMACSUtil builds every path it reports
 * from the oma.root system property, and that the web server directory comes from omprv32.ini. The
 * other writes a command-log entry through OMACSUtil and finds it in the XML file that
 * CmdLogWebPlugin then points to.
 */
package com.selnenia.oma;

import static org.junit.jupiter.api.Assertions.*;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.webplugins.CmdLogWebPlugin;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The data-manager stand-in's answers, as the project's callers read them. */
public class DataAreaCallersTest {

	/**
	 * Read once when the class loads; every expected path below is built from it.
	 */
	static final String ROOT = System.getProperty("oma.root");

	@Test
	void everyPathComesFromTheInstallRoot() throws Exception {
		OMACSUtil util = OMACSUtil.getInstance();
		assertEquals(ROOT, util.getOMAINIRootPath());
		assertEquals(ROOT, util.getOMAInstallPath());
		assertEquals(ROOT + "/xsl", util.getOMAXSLRootPath());
		assertEquals(ROOT + "/var", util.getOMAVARRootPath());
		assertEquals(ROOT + "/var/wwwroot/oma/upload", util.getOMAUploadPath());
		assertEquals(ROOT + "/var/download", util.getOMADownloadPath());
		assertEquals(ROOT + "/apache-tomcat/webapps/omsa", util.getOMAWEBDocsPath());
		// The canonical path resolves any "." or ".." segments in the configured value, so only
		// the place it names is compared.
		assertEquals(ROOT + "/apache-tomcat", new File(util.getWebServerDirPath()).getCanonicalPath(), "from omprv32.ini");
		assertTrue(new File(util.getOMAPrivateIniPath()).exists());
		assertEquals(InetAddress.getLocalHost().getHostName(), util.getHostName());
		assertEquals("Server Administrator", util.getProductName());
	}

	@Test
	void commandLogWrittenThroughOMACSUtilIsWhatCmdLogReads() throws Exception {
		// System.nanoTime makes the description unique, so an entry left by an earlier run cannot
		// satisfy the check.
		String description = "Changed the session timeout " + System.nanoTime();
		OMACSUtil.getInstance().appendToCmdLog(6051, "admin", "SvrPref", description, 1);

		CmdLogWebPlugin plugin = new CmdLogWebPlugin();
		plugin.setUserRights("7", "7");
		plugin.setUserInfo("admin");
		// The plugin answers with the log file's path inside <Path> tags, which are stripped
		// before the file is read.
		String path = plugin.getXMLStringFromWebPlugin(null);
		assertTrue(path.startsWith("<Path>"), path);
		String log = Files.readString(new File(path.replaceAll("</?Path>", "")).toPath());
		assertTrue(log.contains("<EventLog>") && log.contains(description), log);
		assertTrue(log.contains("<User>admin</User>"), log);
	}
}
