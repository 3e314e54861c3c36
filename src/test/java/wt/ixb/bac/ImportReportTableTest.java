/*
 * Builds report rows and renders them through ImportReportTable and ImportInfoReportTable. The
 * checks cover the sort order of detail rows, the header count, HTML escaping of cell text, and
 * the exact markup of an info table with given headers.
 */
package wt.ixb.bac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ImportReportTableTest {

	/**
	 * The identity goes in through the constructor, and type and status are set afterwards.
	 */
	private static ImportReportData row(String type, String identity, String status) {
		ImportReportData d = new ImportReportData(identity);
		d.setObjType(type);
		d.setStatus(status);
		return d;
	}

	@Test
	void detailRowsSortByStatusThenTypeAndRenderEscaped() {
		List<ImportReportData> rows = new ArrayList<ImportReportData>(Arrays.asList(
				row("WfProcessTemplate", "Review <v2>", "UPDATED"),
				row("LifeCycleTemplate", "Basic", "UPDATED"),
				row("TypeBasedRule", "Init & go", "CREATED")));
		// The CREATED row sorts first, and LifeCycleTemplate comes before WfProcessTemplate among
		// the UPDATED rows, so status is compared before type.
		Collections.sort(rows);
		assertEquals("TypeBasedRule", rows.get(0).getObjType());
		assertEquals("LifeCycleTemplate", rows.get(1).getObjType());

		ImportReportTable table = new ImportReportTable(new ArrayList<BACReportData>(rows));
		table.setName("Details");
		String html = table.toString();
		assertTrue(html.startsWith("<H2>Details</H2><TABLE><TR><TH>"));
		// With a limit of -1, split keeps trailing empty pieces, so the piece count minus one
		// counts every header cell, here five.
		assertEquals(5, html.split("<TH>", -1).length - 1);
		assertTrue(html.contains("<TD>Init &amp; go</TD><TD>CREATED</TD>"));
		assertTrue(html.contains("<TD>Review &lt;v2&gt;</TD>"));
		assertTrue(html.indexOf("TypeBasedRule") < html.indexOf("LifeCycleTemplate"));
	}

	@Test
	void infoTableTakesGivenHeadersAndKeyValueCells() {
		List<BACReportData> info = new ArrayList<BACReportData>();
		info.add(new BACImportInfoReportData("Package", "pkg.zip"));
		String html = new ImportInfoReportTable(info, Arrays.asList("Attribute", "Value")).toString();
		assertEquals("<TABLE><TR><TH>Attribute</TH><TH>Value</TH></TR><TR><TD>Package</TD><TD>pkg.zip</TD></TR></TABLE><br /><br />", html);
	}
}
