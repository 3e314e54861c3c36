/*
 * Stores a CAD document and a part in the exchange container and links them by a build history
 * with rule id 41 and build type 1. It exports that history alone and reads the single exported
 * document. It then removes the history, imports the jar again and expects exactly one history
 * whose ends are equivalent to the stored document and part.
 */
package wt.ixb.epm.handlers.forclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocument;
import wt.epm.build.EPMBuildHistory;
import wt.facade.ixb.IxbDocument;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.ixb.IxServices;
import wt.ixb.clientAccess.IXBHelper;
import wt.ixb.clientAccess.IXBStreamer;
import wt.ixb.clientAccess.IxbJarRepository;
import wt.ixb.clientAccess.ObjectExportParameters;
import wt.ixb.clientAccess.ObjectImportParameters;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.part.WTPart;
import wt.query.QuerySpec;

/**
 * EPM build history: a CAD document's history of building a part is exported by the IX
 * service with its ends' ufids and container paths, and imported again between the same document
 * and part under a build rule id of its own.
 */
class EPMBuildHistoryJobTest {

	@Test
	void buildHistoryIsExportedAndImportedBetweenTheSameEnds() throws Exception {
		try (IxServices s = new IxServices("")) {
			EPMDocument doc = EPMDocument.newEPMDocument("CAD-1", "bracket");
			doc.setContainerReference(WTContainerHelper.getExchangeRef());
			PersistenceHelper.manager.store(doc.getMaster());
			doc = (EPMDocument) PersistenceHelper.manager.store(doc);
			WTPart part = WTPart.newWTPart("P-1", "bracket");
			part.setContainerReference(WTContainerHelper.getExchangeRef());
			PersistenceHelper.manager.store(part.getMaster());
			part = (WTPart) PersistenceHelper.manager.store(part);
			// Arguments are the building document, the built part, rule id 41, build type 1 and 0;
			// 41 and 1 are read back below.
			EPMBuildHistory history = (EPMBuildHistory) PersistenceHelper.manager.store(EPMBuildHistory.newEPMBuildHistory(doc, part, 41L, 1, 0));

			ObjectExportParameters p = new ObjectExportParameters();
			p.setContainer(WTContainerHelper.getExchangeRef());
			WTHashSet objects = new WTHashSet();
			objects.add(history);
			p.setCollection(objects);
			File jar = IXBHelper.service.doExport(p).getStreamer().getFile();
			IxbJarRepository repo = new IxbJarRepository(jar);
			// The export held one object, so the first document name belongs to the history.
			IxbDocument exported = repo.getDocumentByName(repo.getDocumentNames()[0]);
			repo.closeRepository();
			assertEquals("EPMBuildHistory", exported.getTag());
			// The exported source ufid must equal the one IxbHndHelper computes for the stored
			// document.
			assertEquals(IxbHndHelper.getUfidString(doc, null), exported.getValue("buildSource/ObjectReference/ufid"));
			// Values come back from the XML as strings, hence "41" rather than the long.
			assertEquals("41", exported.getValue("buildRuleID"));

			// Removed so that the single history found after the import is the imported one.
			PersistenceServerHelper.manager.remove(history);
			ObjectImportParameters ip = new ObjectImportParameters();
			ip.setContainer(WTContainerHelper.getExchangeRef());
			ip.setDataFile(new IXBStreamer(jar));
			assertTrue(IXBHelper.service.doImport(ip).getOutcome());
			QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(EPMBuildHistory.class));
			assertEquals(1, qr.size());
			EPMBuildHistory imported = (EPMBuildHistory) qr.nextElement();
			// The imported history must point back at the same stored document and part that the
			// export wrote by ufid.
			assertTrue(PersistenceHelper.isEquivalent(doc, imported.getBuiltBy()));
			assertTrue(PersistenceHelper.isEquivalent(part, imported.getBuilt()));
			assertEquals(1, imported.getBuildType());
		}
	}
}
