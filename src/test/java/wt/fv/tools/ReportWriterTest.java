/*
 * Checks the XML diagnosis report. One mastered object holding one content holder, with an
 * application-data item and a URL item, is added to a stats object. The converter writes it to a
 * file under target, and DOM parsing checks the root element and several values. A second case
 * checks that writing before init fails.
 */
package wt.fv.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import wt.util.WTException;

/**
 * The XML report writers stream a well-formed report of what the checks found.
 */
class ReportWriterTest {

	@Test
	void diagnosisReportListsDuplicatePrimaryContent() throws Exception {
		// The stats are keyed by the master's numeric id, 11, the same number that ends the
		// master's object identifier string.
		WMP_Stats stats = new WMP_Stats();
		WMP_Mastered master = new WMP_Mastered("wt.epm.EPMDocumentMaster:11", "BRACKET.PRT");
		WMP_ContentHolder holder = new WMP_ContentHolder("wt.epm.EPMDocument", "wt.epm.EPMDocument:12", "bracket.prt",
				"Library", "/Default/Parts", "A", "3");
		// This item's size, 1536.6, feeds the diskSize element; only that element's " KB" suffix
		// is asserted later, not the figure.
		holder.addContentItem(new WMP_ContentItem(WMP_ContentItem.APP_DATA, "wt.content.ApplicationData:13",
				"{$CAD_NAME}", null, "wt.fv.FvItem:14", "primary", "2026-01-01", "wcadmin", 1536.6f));
		holder.addContentItem(new WMP_ContentItem(WMP_ContentItem.URL_DATA, "wt.content.URLData:15", null, "spec",
				"http://localhost/spec", "link", "2026-01-02", "wcadmin", 0.0f));
		master.addContentHolder(holder);
		stats.addMasteredObj(11L, master);

		// createDirectories returns normally when the directory already exists, so repeated runs
		// reuse it.
		Path dir = Files.createDirectories(Paths.get("target", "test-reports"));
		File file = dir.resolve("wmp.xml").toFile();
		WMP_Diagnosis2XMLConverter converter = new WMP_Diagnosis2XMLConverter();
		// init supplies the output path that createXML writes to; the second case shows createXML
		// refuses without it.
		converter.init(file.getPath());
		converter.createXML(stats);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		assertEquals("Report", doc.getDocumentElement().getNodeName());
		assertEquals("bracket.prt", doc.getElementsByTagName("fileName").item(0).getTextContent());
		assertEquals("http://localhost/spec", doc.getElementsByTagName("urlLocation").item(0).getTextContent());
		// The application-data item and the URL item give two primaryContentItem elements.
		assertEquals(2, doc.getElementsByTagName("primaryContentItem").getLength());
		assertTrue(doc.getElementsByTagName("diskSize").item(0).getTextContent().endsWith(" KB"));
	}

	@Test
	void writerRefusesToWriteBeforeInit() {
		// No init call, so no output path is set and createXML must throw WTException.
		assertThrows(WTException.class, () -> new WMP_Diagnosis2XMLConverter().createXML(new WMP_Stats()));
	}
}
