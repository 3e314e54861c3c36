/*
 * Round-trips one SharedContainerMap through the import/export service inside an IxServices block.
 * A part is stored in the exchange and shared from there into a source project by a map. The map
 * is exported with the source project as its container. The jar that comes out is imported into a
 * target project, and the test checks that the target now has one map with the same part, the same
 * source, kind OBJECT and the same share type.
 */
package wt.inf.sharing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.IxServices;
import wt.ixb.clientAccess.IXBHelper;
import wt.ixb.clientAccess.IXBStreamer;
import wt.ixb.clientAccess.ObjectExportParameters;
import wt.ixb.clientAccess.ObjectImportParameters;
import wt.part.WTPart;
import wt.projmgmt.admin.Project2;

/** A part shared from the exchange into a project is exported by the IX service and imported as the same share of another project. */
class ShareMapIxJobTest {

	@Test
	void shareMapIsExportedAndImportedIntoAnotherProject() throws Exception {
		// The IxServices block is closed when the test ends, even after a failed assertion.
		try (IxServices s = new IxServices("")) {
			WTContainerRef source = project("Source Project");
			WTContainerRef target = project("Target Project");
			WTPart part = WTPart.newWTPart("P-7", "shared bracket");
			part.setContainerReference(WTContainerHelper.getExchangeRef());
			// The master is stored before the part that refers to it.
			PersistenceHelper.manager.store(part.getMaster());
			part = (WTPart) PersistenceHelper.manager.store(part);
			SharedContainerMap map = SharedContainerMap.newSharedContainerMap();
			map.setSharedObjectRef(ObjectReference.newObjectReference(part));
			map.setSourceContainerRef(WTContainerHelper.getExchangeRef());
			map.setTargetContainerRef(source);
			// Share type 1 is checked again after import to show that it survives the round trip.
			map.setShareType(1);
			map.setContainerReference(WTContainerHelper.getExchangeRef());
			map = (SharedContainerMap) PersistenceHelper.manager.store(map);

			ObjectExportParameters p = new ObjectExportParameters();
			p.setContainer(source);
			WTHashSet objects = new WTHashSet();
			objects.add(map);
			p.setCollection(objects);
			// The export writes a jar file, and the import below reads that same file.
			File jar = IXBHelper.service.doExport(p).getStreamer().getFile();

			ObjectImportParameters ip = new ObjectImportParameters();
			// Importing into the target project, not the source, is what makes the result a share
			// of another project.
			ip.setContainer(target);
			ip.setDataFile(new IXBStreamer(jar));
			assertTrue(IXBHelper.service.doImport(ip).getOutcome());
			QueryResult qr = DataSharingHelper.service.getMaps(target, true, null);
			// The map that came in is the only one in the target project.
			assertEquals(1, qr.size());
			SharedContainerMap imported = (SharedContainerMap) qr.nextElement();
			// The reference still names the stored part, since export and import use the same
			// database.
			assertEquals(ObjectReference.newObjectReference(part), imported.getSharedObjectRef());
			assertEquals(WTContainerHelper.getExchangeRef(), imported.getSourceContainerRef());
			// The kind is OBJECT even though the test never set a kind on the stored map.
			assertEquals(ShareKind.OBJECT, imported.getShareKind());
			assertEquals(1, imported.getShareType());
		}
	}

	/**
	 * A project created with no parent container set.
	 */
	private static WTContainerRef project(String name) throws Exception {
		Project2 project = Project2.newProject2();
		project.setName(name);
		return WTContainerRef.newWTContainerRef(WTContainerHelper.service.create(project));
	}
}
