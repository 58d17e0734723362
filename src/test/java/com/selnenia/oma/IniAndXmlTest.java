package com.selnenia.oma;

import static org.junit.jupiter.api.Assertions.*;

import com.selnenia.oma.common.OMAMenuItem;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The common package's settings files, XML and text conversion, on plain input. */
public class IniAndXmlTest {

	@Test
	void menuItemsWriteTheirValuesEscaped() {
		OMAMenuItem item = new OMAMenuItem("Item", "DataArea?plugin=P&ct=System", "help", "omsa");
		item.setDisplayName("Power & \"Cooling\"");
		Vector items = new Vector();
		items.add(item);
		assertEquals("<Item display=\"Power &amp; &quot;Cooling&quot;\" href=\"DataArea?plugin=P&amp;ct=System\" help=\"help\" app=\"omsa\" />",
				OMAMenuItem.getXMLString(items));
	}
}
