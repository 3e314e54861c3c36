/*
 * Stores a CAD document with a primary content file and runs the content-only attribute handler's
 * export on it through AttributeExport. It checks the file name and content type in the
 * contentItem element, then reads the jar entry named by that element's content id and expects the
 * stored text. Importing the same element with the same handler is expected to throw WTException.
 */
package wt.ixb.handlers.forattributes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import wt.content.ApplicationData;
import wt.content.ContentRoleType;
import wt.content.HolderToContent;
import wt.content.StreamData;
import wt.epm.EPMDocument;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.ixb.AttributeExport;
import wt.ixb.IxServices;
import wt.ixb.clientAccess.IxbJarRepository;
import wt.util.WTException;

/**
 * Content-only: a CAD document's file goes into the export jar as the contentItem's
 * content id names it; importing content-only data is refused.
 */
class ContentOnlyAttrJobTest {

	@Test
	void exportsTheFileIntoTheJarAndRefusesImport() throws Exception {
		try (IxServices s = new IxServices("")) {
			EPMDocument doc = (EPMDocument) PersistenceHelper.manager.store(EPMDocument.newEPMDocument("PRT-9", "prt"));
			ApplicationData data = ApplicationData.newApplicationData(doc);
			data.setFileName("prt-9.prt");
			data.setRole(ContentRoleType.toContentRoleType("PRIMARY"));
			data.setStreamData(ObjectReference.newObjectReference(StreamData.newStreamData().storeStream(doc, data,
					new ByteArrayInputStream("solid body".getBytes(StandardCharsets.UTF_8)))));
			PersistenceHelper.manager.store(data);
			PersistenceHelper.manager.store(HolderToContent.newHolderToContent(doc, data));

			AttributeExport export = new AttributeExport(ExpImpForContentOnlyAttr.class, doc, "EPMDocument");
			assertEquals("prt-9.prt", export.element.getValue("contentItem/fileName"));
			assertEquals("ApplicationData", export.element.getValue("contentItem/contentType"));
			IxbJarRepository repo = new IxbJarRepository(export.jar);
			// The entry is looked up by the contentId value the handler wrote, so this passes only
			// if the file went into the jar under that same id.
			assertEquals("solid body", new String(repo.getStreamByName(export.element.getValue("contentItem/contentId")).readAllBytes(),
					StandardCharsets.UTF_8));
			repo.closeRepository();

			// The importer comes from the same export, so the refusal is tested on exactly the
			// element the handler produced.
			assertThrows(WTException.class, () -> new ExpImpForContentOnlyAttr().importAttribute(doc, export.element, export.importer()));
		}
	}
}
