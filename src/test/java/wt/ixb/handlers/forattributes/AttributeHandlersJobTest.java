/*
 * Stores a supersede link between two newly stored part masters in the exchange container, exports
 * the link through the IX service, and reads the one document in the jar to check the exported
 * object id and the container path of both ends. It then removes the link and imports that
 * document with an importer built on the same jar. Finally it checks that the importer maps the
 * old id to a new link that has a different id and joins the same two part numbers.
 */
package wt.ixb.handlers.forattributes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import wt.facade.ixb.IxbDocument;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.ixb.IxServices;
import wt.ixb.clientAccess.IXBHelper;
import wt.ixb.clientAccess.IxbJarRepository;
import wt.ixb.clientAccess.IXBStreamer;
import wt.ixb.clientAccess.ObjectExportParameters;
import wt.ixb.clientAccess.ObjectImportParameters;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.ImporterCreator;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.part.WTPartMaster;
import wt.supersede.SupersedeLink;

/**
 * The local id and container path attributes a supersede link's handler writes on
 * export, and on import the local id handler's cache from the exported id to the new link.
 */
class AttributeHandlersJobTest {

	/**
	 * Stores the master in the exchange container, so it is persistent before the link refers to
	 * it and both ends carry the exchange's container path checked below.
	 */
	private static WTPartMaster master(String number) throws Exception {
		WTPartMaster m = WTPartMaster.newWTPartMaster(number, "Part " + number);
		m.setContainerReference(WTContainerHelper.getExchangeRef());
		return (WTPartMaster) PersistenceHelper.manager.store(m);
	}

	@Test
	void exportsLocalIdAndContainerPathAndMapsTheOldIdToTheImportedLink() throws Exception {
		try (IxServices s = new IxServices("")) {
			SupersedeLink link = (SupersedeLink) PersistenceHelper.manager.store(SupersedeLink.newSupersedeLink(master("A-2"), master("B-2")));
			// The id image is taken before export; the exported localId and the importer's
			// old-to-new lookup are both matched against it later.
			String oldId = IxbHndHelper.getObjectIdImage(link);
			ObjectExportParameters p = new ObjectExportParameters();
			p.setContainer(WTContainerHelper.getExchangeRef());
			WTHashSet objects = new WTHashSet();
			objects.add(link);
			p.setCollection(objects);
			File jar = IXBHelper.service.doExport(p).getStreamer().getFile();

			IxbJarRepository repo = new IxbJarRepository(jar);
			String[] names = repo.getDocumentNames();
			// Only the link was put in the collection, so only its document is expected, not
			// separate documents for the two masters it refers to.
			assertEquals(1, names.length);
			IxbDocument doc = repo.getDocumentByName(names[0]);
			assertEquals(oldId, doc.getValue("ObjectID/localId"));
			String path = IxbHndHelper.getPathOfContainer(WTContainerHelper.getExchangeRef());
			assertEquals(path, doc.getValue("superseded/ObjectReference/objectContainerPath"));
			assertEquals(path, doc.getValue("superseding/ObjectReference/objectContainerPath"));

			// The link is removed before import, so the import has to create a new link; the
			// not-equals and isNew checks below depend on that.
			PersistenceServerHelper.manager.remove(link);
			ObjectImportParameters ip = new ObjectImportParameters();
			ip.setContainer(WTContainerHelper.getExchangeRef());
			ip.setDataFile(new IXBStreamer(jar));
			Importer importer = ImporterCreator.createNewImporter(ip);
			importer.doImport(doc);
			importer.finalizeImport();
			// The lookups by old id are made after finalizeImport, using the importer that ran the
			// import.
			SupersedeLink imported = (SupersedeLink) IxbHndHelper.getNewObjectByOldObjectId(oldId, importer);
			assertNotEquals(oldId, IxbHndHelper.getObjectIdImage(imported));
			assertEquals("A-2", imported.getSuperseded().getNumber());
			assertEquals("B-2", imported.getSuperseding().getNumber());
			assertTrue(IxbHndHelper.getObjectIsNewByOldObjectId(oldId, importer));
			repo.closeRepository();
		}
	}
}
