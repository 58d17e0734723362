package com.selnenia.oma;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command-line tools and the CLI-plugin example, each run as its own command on an install tree laid out here. */
public class ToolsTest {

	/**
	 * The test's own classpath, handed to each child JVM so that it finds the product and the stub
	 * classes.
	 */
	static final String CP = System.getProperty("java.class.path");

	@TempDir
	File root;

	/** Runs a main class in its own JVM, in dir; returns what it printed. */
	static String run(File dir, String classpath, String... args) throws Exception {
		// Uses the running JVM's java. The export lets classpath code use sun.security.x509, which
		// the module system closes otherwise.
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"--add-exports=java.base/sun.security.x509=ALL-UNNAMED", "-cp", classpath));
		command.addAll(Arrays.asList(args));
		// stderr is merged into the output, and the output is read to the end before waitFor, so a
		// full pipe cannot block the child. The exit code is not checked.
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	/** A jar whose manifest section carries the secret that OMAKeystore derives the keystore passwords from. */
	static void jar(File file, String section, String secret) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getEntries().put(section, new Attributes());
		manifest.getAttributes(section).putValue("OMA-Secret", secret);
		new JarOutputStream(new FileOutputStream(file), manifest).close();
	}

	static void jars(File lib, String suffix, String secret) throws Exception {
		// The "omsa-" and "ompref-" prefixes keep the two jars' secrets apart. A ".bak" suffix
		// makes the backed-up copies.
		jar(new File(lib, "OMSA.jar" + suffix), "com/selnenia/oma/servlet/common/OMAWPUtil.class", "omsa-" + secret);
		jar(new File(lib, "OMPREF.jar" + suffix), "com/selnenia/oma/common/OMACSUtil.class", "ompref-" + secret);
	}

	/** The product's Linux layout below root, with the console's server.xml and web.xml; returns the Tomcat folder. */
	File tree() throws Exception {
		// The shipped tree named by oma.root supplies server.xml and web.xml. Everything else is
		// written fresh below root.
		String shipped = System.getProperty("oma.root") + "/apache-tomcat";
		File tomcat = new File(root, "lib/openmanage/apache-tomcat");
		new File(tomcat, "webapps/omsa/WEB-INF/lib").mkdirs();
		new File(tomcat, "conf").mkdirs();
		new File(tomcat, "logs").mkdirs();
		new File(root, "var/log/openmanage").mkdirs();
		new File(root, "share/applications").mkdirs();
		new File(root, "etc/openmanage/oma/ini").mkdirs();
		Files.copy(new File(shipped, "conf/server.xml").toPath(), new File(tomcat, "conf/server.xml").toPath());
		Files.copy(new File(shipped, "webapps/omsa/WEB-INF/web.xml").toPath(), new File(tomcat, "webapps/omsa/WEB-INF/web.xml").toPath());
		// The trailing slash on webserverrootpath is part of the value. SHA1 is the starting
		// algorithm that the backup in the upgrade test replaces.
		Files.writeString(new File(root, "etc/openmanage/oma/ini/omprv32.ini").toPath(),
				"webserverrootpath=" + root + "/lib/openmanage/\n[certificates]\nkey_signing_algorithm=SHA1\n");
		// Starts on localhost:1311. The upgrade must rewrite it to the restored address and port.
		Files.writeString(new File(root, "share/applications/srvadmin.desktop").toPath(),
				"[Desktop Entry]\nExec=xdg-open https://localhost:1311\n");
		return tomcat;
	}

	@Test
	void fileConverterReencodesTheIniFilesOnce() throws Exception {
		File ini = new File(root, "omsa/ini/dcisdy32.ini");
		ini.getParentFile().mkdirs();
		// UTF-8 text that was once read as ISO-8859-1 and saved as UTF-8 again
		String garbled = new String("name=Café".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		// "é" is the two UTF-8 bytes C3 A9. Read as ISO-8859-1 they become the two characters
		// "Ã©", which this file holds.
		Files.writeString(ini.toPath(), "[Chassis]\n" + garbled + "\n", StandardCharsets.UTF_8);

		// in UTF-8, also where the platform's charset is another
		run(root, CP, "-Dfile.encoding=ISO-8859-1", "com.selnenia.oma.common.FileConverter", root.getPath());
		assertEquals(Arrays.asList("[Chassis]", "name=Café"), Files.readAllLines(ini.toPath()));
		// The .org copy keeps the file exactly as it was before the conversion.
		assertEquals("[Chassis]\n" + garbled + "\n", Files.readString(new File(ini.getPath() + ".org").toPath()));

		// the .org copy marks the file as converted: a second run leaves it alone
		Files.writeString(ini.toPath(), garbled, StandardCharsets.UTF_8);
		run(root, CP, "com.selnenia.oma.common.FileConverter", root.getPath());
		assertEquals(garbled, Files.readString(ini.toPath()));
	}

	@Test
	void upgradeKeepsTheBackedUpWebServerSettings() throws Exception {
		File tomcat = tree();
		File server = new File(tomcat, "conf/server.xml");
		File web = new File(tomcat, "webapps/omsa/WEB-INF/web.xml");
		// the settings are the console's connector's, not those of a connector before it
		Files.writeString(new File(server + ".bak").toPath(), Files.readString(server.toPath()).replace("port=\"1311\"", "port=\"1443\" address=\"127.0.0.1\"")
				.replace("<Connector ", "<Connector protocol=\"AJP/1.3\" port=\"8009\"/><Connector "));
		Files.writeString(new File(web + ".bak").toPath(), Files.readString(web.toPath()).replace("<session-timeout>30<", "<session-timeout>45<"));

		String out = run(root, CP, "com.selnenia.oma.common.OMSAUpgradeUtility", root.getPath());
		assertTrue(out.contains("upgrade successful"), out);
		// The restored attributes must sit in one Connector tag, address before port. The AJP
		// connector inserted ahead of it must not be taken.
		assertTrue(Files.readString(server.toPath()).matches("(?s).*<Connector [^>]*address=\"127.0.0.1\"[^>]* port=\"1443\".*"), Files.readString(server.toPath()));
		assertTrue(Files.readString(web.toPath()).contains("<session-timeout>45<"));
		// The .bak is removed once its settings are applied.
		assertFalse(new File(server + ".bak").exists());
		assertTrue(Files.readString(new File(root, "share/applications/srvadmin.desktop").toPath()).contains("Exec=xdg-open https://127.0.0.1:1443"));

		// from the older web server: its settings in backup/*.ini
		new File(root, "backup").mkdirs();
		Files.writeString(new File(root, "backup/iws.ini").toPath(), "port=1500\nip_address=*\nssl=y\n");
		Files.writeString(new File(root, "backup/session.ini").toPath(), "timeout=20\n");
		Files.writeString(new File(root, "backup/keystore.ini").toPath(), "cipher_suites=TLS_AES_128_GCM_SHA256\n"
				+ "supported_key_signing_algorithms=SHA256,SHA512\nkey_signing_algorithm=SHA256\n");
		out = run(root, CP, "com.selnenia.oma.common.OMSAUpgradeUtility", root.getPath(), "iwstotomcat");
		assertTrue(out.contains("upgrade successful for iwstotomcat"), out);
		assertTrue(Files.readString(server.toPath()).matches("(?s).*<Connector [^>]*port=\"1500\".*"), Files.readString(server.toPath()));
		assertFalse(Files.readString(server.toPath()).contains("address="));
		assertTrue(Files.readString(web.toPath()).contains("<session-timeout>20<"));
		List<String> omprv = Files.readAllLines(new File(root, "etc/openmanage/oma/ini/omprv32.ini").toPath());
		assertTrue(omprv.contains("key_signing_algorithm=SHA256") && omprv.contains("supported_key_signing_algorithms=SHA256,SHA512"), omprv.toString());
		// The backup folder is removed after a successful migration.
		assertFalse(new File(root, "backup").exists());
	}

	/**
	 * The installer's keystore, whose passwords OMAKSMigrate saves to keystore.tmp; then an upgrade brings jars with
	 * new secrets, and the backed-up jars no longer give the old password (as after a JRE change), so only keystore.tmp
	 * opens the keystore. Returns the keystore as the installer made it.
	 */
	byte[] keystoreTmpThenNewJars(File tomcat, File lib) throws Exception {
		jars(lib, "", "old");
		// the installer makes the keystore with the passwords the jars give; the data manager's ini root holds omprv32.ini
		run(root, CP, "-Doma.databridge=stubs.DataManager", "-Doma.root=" + root + "/etc/openmanage", "stubs.Installer");
		byte[] before = Files.readAllBytes(new File(tomcat, "conf/keystore.db").toPath());
		// Run while the jars still give the installer's passwords, so keystore.tmp holds the
		// passwords that open the keystore.
		run(root, CP, "com.selnenia.oma.common.OMAKSMigrate", root.getPath());
		jars(lib, "", "new");
		// The backups get a third secret, so neither the new jars nor the .bak jars give the old
		// password.
		jars(lib, ".bak", "other");
		Files.writeString(new File(root, "oma.properties").toPath(), "logging.level=9\nlogging.target=2\n");
		return before;
	}

	@Test
	void keystoreTmpOfOMAKSMigrateReopensTheKeystoreAfterAnUpgrade() throws Exception {
		File tomcat = tree();
		File lib = new File(tomcat, "webapps/omsa/WEB-INF/lib");
		byte[] before = keystoreTmpThenNewJars(tomcat, lib);
		File tmp = new File(tomcat, "conf/keystore.tmp");
		assertTrue(tmp.exists());

		String out = run(root, CP, "com.selnenia.oma.common.OMSAUpgradeUtility", root.getPath());
		assertTrue(out.contains("OMAKeystore: Migrating keystore using keystore temp file"), out);
		assertTrue(out.contains("OMAKeyStore:Migration is successful"), out);
		// On success the keystore is rewritten, and keystore.tmp and the .bak jars are removed.
		assertFalse(Arrays.equals(before, Files.readAllBytes(new File(tomcat, "conf/keystore.db").toPath())));
		assertFalse(tmp.exists());
		assertFalse(new File(lib, "OMSA.jar.bak").exists());
	}

	@Test
	void migrationThatCannotBackUpTheKeystoreFailsAndKeepsTheBackedUpJars() throws Exception {
		File tomcat = tree();
		File lib = new File(tomcat, "webapps/omsa/WEB-INF/lib");
		byte[] before = keystoreTmpThenNewJars(tomcat, lib);
		// a folder where the keystore's backup copy keystore.db.delete goes: the copy fails
		new File(tomcat, "conf/keystore.db.delete").mkdir();

		String out = run(root, CP, "com.selnenia.oma.common.OMSAUpgradeUtility", root.getPath());
		assertTrue(out.contains("OMAKeyStore:Migration failed"), out);
		// On failure the keystore keeps the installer's bytes and the .bak jars stay.
		assertArrayEquals(before, Files.readAllBytes(new File(tomcat, "conf/keystore.db").toPath()));
		assertTrue(new File(lib, "OMSA.jar.bak").exists());
	}

	@Test
	void cliPluginExampleRunsItsCommandThroughTheBroker() throws Exception {
		String example = new File(System.getProperty("basedir"), "examples/ChassisInfoCLIP.java").getPath();
		// A 0 means the example compiled into root. The cp below puts root ahead of the test
		// classpath.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", root.getPath(), "-cp", CP, example));
		String cp = root + File.pathSeparator + CP;
		// Points the example at the shipped tree, not at a tree laid out here.
		String ds = "-Doma.root=" + System.getProperty("oma.root");

		String out = run(root, cp, ds, "-Doma.databridge=stubs.DataManager", "ChassisInfoCLIP", "clpcmd=chassis", "clpusrmask=7", "clpusrinfo=cliuser");
		assertTrue(out.startsWith("retCode=0 dataBufType=21"), out);
		assertTrue(out.contains("pDataBuf=<OMA><ChassisInfo><MainSystemChassis>") && out.contains("<SMStatus>0</SMStatus>"), out);

		// a parameter without "=" names nothing the check looks for
		out = run(root, cp, ds, "-Doma.databridge=stubs.DataManager", "ChassisInfoCLIP", "verbose", "clpcmd=chassis", "clpusrmask=7", "clpusrinfo=cliuser");
		assertTrue(out.startsWith("retCode=0 dataBufType=21"), out);

		// the base's parameter check answers a missing clpcmd with message 2
		out = run(root, cp, ds, "-Doma.databridge=stubs.DataManager", "ChassisInfoCLIP", "clpusrmask=7", "clpusrinfo=cliuser");
		assertTrue(out.contains("pDataBuf=<OMA><MsgID>2</MsgID><Parameter>clpcmd</Parameter>"), out);
	}
}
