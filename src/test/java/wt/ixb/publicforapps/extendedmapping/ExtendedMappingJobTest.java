/*
 * Checks tag-value mapping driven by stored preference entries and the CSV/XML converter. The
 * first test stores mapping preferences and queries an ExtendedMappingProcessor per source system.
 * The processor maps both single-tag entries and entries keyed on several tags of the imported
 * element. The other tests write a CSV in a temporary directory, run the converter to XML and
 * back, and check the row survives. Both system properties are set once before any test.
 */
package wt.ixb.publicforapps.extendedmapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforapps.extendedmapping.tools.MetadataMappingConverter;
import wt.method.RemoteMethodServer;
import wt.preference.MultiValuedPreferenceInstance;
import wt.preference.PreferenceInstance;

/** A tag value mapped through IXMappingConfiguration.xml; the CSV/XML converter. */
class ExtendedMappingJobTest {

	@BeforeAll
	static void settings() {
		// Points at the project's codebase directory, where the mapping configuration is read.
		System.setProperty("wt.codebase.location", new File("codebase").getAbsolutePath());
		RemoteMethodServer.ServerFlag = true;
	}

	/** The header line of the converter's mapping CSV. */
	private static final String CSV_HEADER = "name,containerClass,containerName,organization,parentContainerPath,clientName,locked,partType,partType,source,source\n";

	@Test
	void mapsTagValueFromStoredPreferenceEntries() throws Exception {
		// A DefaultUnitMapping preference for source system ERP1 whose single entry maps pcs to
		// ea.
		PreferenceInstance units = (PreferenceInstance) PersistenceHelper.manager.store(new PreferenceInstance("DefaultUnitMapping", "ERP1", null));
		PersistenceHelper.manager.store(new MultiValuedPreferenceInstance(units, "pcs", "ea"));

		ExtendedMappingProcessor p = new ExtendedMappingProcessor(IXApplicationContext.PACKAGE, "ERP1", null);
		assertTrue(p.hasExtendedMapping("defaultUnit", null));
		assertEquals("ea", p.getMappedValue("defaultUnit", "pcs", null, null));
		// a tag without a mapping passes through; another source system has no entries
		assertFalse(p.hasExtendedMapping("name", null));
		assertEquals("Bolt", p.getMappedValue("name", "Bolt", null, null));
		// The processor is per source system, so ERP1's entries are not visible to ERP2.
		assertFalse(new ExtendedMappingProcessor(IXApplicationContext.PACKAGE, "ERP2", null).hasExtendedMapping("defaultUnit", null));

		// a multi-tag entry as the converter writes it (tags joined by ";"): source make of a separable part becomes buy
		PreferenceInstance sources = (PreferenceInstance) PersistenceHelper.manager.store(new PreferenceInstance("PartSourceMapping", "SAP", null));
		PersistenceHelper.manager.store(new MultiValuedPreferenceInstance(sources, "separable;make", "buy"));
		// The element supplies the partType tag that the multi-tag key "separable;make" needs
		// besides the source value.
		IxbElement part = IxbHelper.newIxbDocument(new ByteArrayInputStream("<WTPart><partType>separable</partType><source>make</source></WTPart>".getBytes()), false);
		// Only because the element's partType is separable does source make map to buy.
		assertEquals("buy", new ExtendedMappingProcessor(IXApplicationContext.PACKAGE, "SAP", null).getMappedValue("source", "make", null, part));
	}

	@Test
	void convertsCsvToXmlAndBack(@TempDir Path dir) throws Exception {
		Path csv = dir.resolve("map.csv");
		Files.write(csv, (CSV_HEADER
				+ "PartSourceMapping,,,,,SAP,false,separable,,make,buy\n").getBytes(StandardCharsets.UTF_8));
		// Arguments are mode, input file, "null" and output base name; the output lands beside the
		// input as out.xml.
		MetadataMappingConverter.main(new String[] { "-csvtoxml", csv.toString(), "null", "out" });
		String xml = new String(Files.readAllBytes(dir.resolve("out.xml")), StandardCharsets.UTF_8);
		// The two key columns are joined with ";" into one valuekey.
		assertTrue(xml.contains("<valuekey>separable;make</valuekey>"), xml);
		assertTrue(xml.contains("<value>buy</value>"), xml);

		// the converter's own XML (it names standardX26.dtd, which is not beside it) converts back
		MetadataMappingConverter.main(new String[] { "-xmltocsv", dir.resolve("out.xml").toString(), "null", "back" });
		assertTrue(new String(Files.readAllBytes(dir.resolve("back.csv")), StandardCharsets.UTF_8)
				.contains("PartSourceMapping,,,,,SAP,false,separable,,make,buy"));

		// a missing input file is refused and nothing is written
		MetadataMappingConverter.main(new String[] { "-csvtoxml", dir.resolve("none.csv").toString(), "null", "none" });
		// A missing input makes the converter return without writing, rather than throw.
		assertFalse(Files.exists(dir.resolve("none.xml")));
	}

	@Test
	void keepsAnAmpersandInAValueThroughXml(@TempDir Path dir) throws Exception {
		Path csv = dir.resolve("amp.csv");
		Files.write(csv, (CSV_HEADER
				+ "PartSourceMapping,,,,,SAP,false,separable,,R&D,buy\n").getBytes(StandardCharsets.UTF_8));
		MetadataMappingConverter.main(new String[] { "-csvtoxml", csv.toString(), "null", "amp" });
		MetadataMappingConverter.main(new String[] { "-xmltocsv", dir.resolve("amp.xml").toString(), "null", "ampBack" });
		assertTrue(new String(Files.readAllBytes(dir.resolve("ampBack.csv")), StandardCharsets.UTF_8)
				.contains("PartSourceMapping,,,,,SAP,false,separable,,R&D,buy"));
	}
}
