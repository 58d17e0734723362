/*
 * Unit tests on plain input for the common package's helpers. They cover Inimodifier's
 * section-bound edits of its in-memory lines, GenericXMLParser's numeric reads,
 * ServerConfigModifier on a copy of the shipped server.xml, OMAMenuItem's escaped XML, and
 * CharConverter's re-decoding and charset choice.
 */
package com.selnenia.oma;

import static org.junit.jupiter.api.Assertions.*;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.GenericXMLParser;
import com.selnenia.oma.common.Inimodifier;
import com.selnenia.oma.common.OMAMenuItem;
import com.selnenia.oma.common.ServerConfigModifier;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The common package's settings files, XML and text conversion, on plain input. */
public class IniAndXmlTest {

	@Test
	void iniModifierReadsPastLinesWithoutEqualsAndKeepsToTheSection(@TempDir File dir) throws Exception {
		File file = new File(dir, "settings.ini");
		// "other" occurs only in [one]; "key" occurs twice in [one] and once in [two]. "noequals"
		// is a line without "=".
		Files.writeString(file.toPath(), "top=1\n[one]\nkey=a\nnoequals\nother=b\nkey=z\n[two]\nkey=c\n");
		Inimodifier ini = new Inimodifier(file.getPath());
		assertEquals("b", ini.getContent("other"));
		assertTrue(ini.modifycontent("one", "other", "x"));
		assertTrue(ini.deletecontent("one", "key"));
		// Appending to, or removing, a section that does not exist answers false.
		assertFalse(ini.appendcontent("none", "x=1"));
		assertFalse(ini.removeblock("none"));
		// Both key lines of [one] are gone while [two]'s key stays, "noequals" is kept, and
		// "other" holds its new value.
		assertEquals(Arrays.asList("top=1", "[one]", "noequals", "other=x", "[two]", "key=c"), ini.sMemory);
	}

	@Test
	void numericElementsTakeTheirTrimmedTextAndFlagAnEmptyOne() {
		// The spaces and line breaks around 5 are trimmed before the number is read.
		assertEquals(5, new GenericXMLParser("s32", "<OMA><SMStatus>\n 5 \n</SMStatus></OMA>", "SMStatus").get_s32());
		// An empty element sets the parsing-exception flag instead of yielding a number.
		assertTrue(new GenericXMLParser("u32", "<OMA>\n<Size></Size></OMA>", "Size").m_hasParsingException);
	}

	@Test
	void serverConfigModifierTakesTheShippedConnectorWithoutAddressOrCiphers(@TempDir File dir) throws Exception {
		String server = new File(dir, "server.xml").getPath();
		// The work is done on a copy, so the shipped server.xml under oma.root stays unchanged.
		Files.copy(new File(System.getProperty("oma.root"), "apache-tomcat/conf/server.xml").toPath(), new File(server).toPath());
		ServerConfigModifier config = new ServerConfigModifier(server);
		assertEquals("1311", config.getServerConfig(server, "port"));
		// The shipped connector has no address attribute, so the read answers null.
		assertNull(config.getServerConfig(server, "address"));
		config.setServerConfig(server, "address", "127.0.0.1");
		assertEquals("127.0.0.1", config.getServerConfig(server, "address"));
		// The new attribute is written to the file, not only kept in memory.
		assertTrue(Files.readString(new File(server).toPath()).contains("address=\"127.0.0.1\""));
	}

	@Test
	void menuItemsWriteTheirValuesEscaped() {
		OMAMenuItem item = new OMAMenuItem("Item", "DataArea?plugin=P&ct=System", "help", "omsa");
		item.setDisplayName("Power & \"Cooling\"");
		Vector items = new Vector();
		items.add(item);
		// Both the ampersand and the quotes are escaped, in the display name and in the href
		// alike.
		assertEquals("<Item display=\"Power &amp; &quot;Cooling&quot;\" href=\"DataArea?plugin=P&amp;ct=System\" help=\"help\" app=\"omsa\" />",
				OMAMenuItem.getXMLString(items));
	}

	@Test
	void charConverterTakesTextAfterTheLastTagAndATwoCharacterJavaVersion() {
		// The two UTF-8 bytes of "é" read as ISO-8859-1 become two characters; fixXMLStrEncoding
		// must turn the text after the last tag back into "Café".
		String garbled = new String("Café".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		assertEquals("<a>x</a>Café", CharConverter.fixXMLStrEncoding("<a>x</a>" + garbled));
		String version = System.getProperty("java.version");
		// A two-character version such as "17" must still choose UTF-8. The real value is restored
		// in finally, so later tests see it even if the assertion fails.
		System.setProperty("java.version", "17");
		try {
			assertEquals("UTF-8", CharConverter.getDefaultCharSet());
		} finally {
			System.setProperty("java.version", version);
		}
	}
}
