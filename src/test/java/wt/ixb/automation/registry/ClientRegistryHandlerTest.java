/*
 * Reads the entries that ClientRegistryHandler.getEntries returns and checks their count and two
 * of them. The preference instance entry is export-only with its target tag, and the
 * representation attribute handler's entry has eleven tag names.
 */
package wt.ixb.automation.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ClientRegistryHandlerTest {

	@Test
	void findsEveryGeneratedRegistryClass() {
		List<Entry> entries = ClientRegistryHandler.getEntries();
		assertEquals(69, entries.size());
		Entry pref = entries.stream().filter(e -> e.getClassName().equals("wt.preference.PreferenceInstance"))
				.findFirst().get();
		assertTrue(pref.isForExport());
		assertFalse(pref.isForImport());
		assertEquals("preferenceExportApplication", pref.getTargetTag());
		Entry rep = entries.stream().filter(e -> e.getHandlerName().endsWith(".ExpImpForRepresentationAttr"))
				.findFirst().get();
		assertEquals(11, rep.getTagNames().size());
		// Index 7 is the eighth of the eleven tag names, since the list is zero-based.
		assertEquals("defaultRepresentation", rep.getTagNames().get(7).getAttribute());
	}
}
