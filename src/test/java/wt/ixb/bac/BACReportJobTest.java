/*
 * Starts the IX services and exports supersede links of fresh part masters. It compares a byte
 * copy of the package and a differently numbered export with BACIXBHelper.compare. It then fills
 * the import report cache of the current method context with four identities and their outcomes
 * and checks the summary counts in order.
 */
package wt.ixb.bac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.ixb.IxServices;
import wt.ixb.clientAccess.IXBHelper;
import wt.ixb.clientAccess.ObjectExportParameters;
import wt.method.MethodContext;
import wt.part.WTPartMaster;
import wt.supersede.SupersedeLink;

/**
 * Two packages are the same only with the same entries of the same bytes; the import
 * report's summary counts the objects of the package and each outcome.
 */
class BACReportJobTest {

	/**
	 * Stores two masters numbered and named a and b and a supersede link between them, then
	 * answers the jar of an export of that link alone.
	 */
	private static File exportLink(String a, String b) throws Exception {
		WTHashSet objects = new WTHashSet();
		objects.add(PersistenceHelper.manager.store(SupersedeLink.newSupersedeLink(
				(WTPartMaster) PersistenceHelper.manager.store(WTPartMaster.newWTPartMaster(a, a)),
				(WTPartMaster) PersistenceHelper.manager.store(WTPartMaster.newWTPartMaster(b, b)))));
		ObjectExportParameters p = new ObjectExportParameters();
		p.setContainer(WTContainerHelper.getExchangeRef());
		p.setCollection(objects);
		return IXBHelper.service.doExport(p).getStreamer().getFile();
	}

	@Test
	void comparesPackagesAndCountsTheReportSummary() throws Exception {
		try (IxServices s = new IxServices("")) {
			File jar = exportLink("A-3", "B-3");
			// Copied next to the jar, so compare sees the same entries with the same bytes and
			// must answer true.
			File copy = Files.copy(jar.toPath(), jar.toPath().resolveSibling("copy-" + jar.getName())).toFile();
			// Other numbers give other document contents, so this package must differ from the
			// first.
			File other = exportLink("A-4", "B-4");
			assertTrue(BACIXBHelper.compare(new ZipFile(jar), new ZipFile(copy)));
			assertFalse(BACIXBHelper.compare(new ZipFile(jar), new ZipFile(other)));

			for (String id : List.of("o1", "o2", "o3", "o4")) {
				BACIXBHelper.putSecuredIdentityInCache(id, "Part " + id);
			}
			BACIXBHelper.setImportSummaryInImportCache("o1", BACIXBHelper.CREATE_SUCCESSFUL);
			BACIXBHelper.setImportSummaryInImportCache("o2", BACIXBHelper.CREATE_SUCCESSFUL);
			BACIXBHelper.setImportSummaryInImportCache("o3", BACIXBHelper.UPDATE_SUCCESSFUL_WITH_CONFLICT);
			BACIXBHelper.setImportSummaryInImportCache("o4", BACIXBHelper.IMPORT_SKIPPED_DUE_TO_CONFLICT);
			// The expected counts keep created at two and skipped at one, so this second outcome
			// for o4 does not change its count.
			BACIXBHelper.setImportSummaryInImportCache("o4", BACIXBHelper.CREATE_SUCCESSFUL);
			// The cache is read from the method context that IxServices registers, under the
			// IMPORT_REPORT_CACHE key.
			Map<String, ImportReportData> cache = (Map<String, ImportReportData>) MethodContext.getContext().get(BACIXBHelper.IMPORT_REPORT_CACHE);
			// package, created, updated, created/updated with conflict, deleted (+conflict), skipped, delete skipped
			assertEquals(List.of(4, 2, 0, 0, 1, 0, 0, 1, 0), new ArrayList<>(BACIXBHelper.getSummaryMap(cache).values()));
		}
	}
}
