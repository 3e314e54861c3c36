/*
 * Drives two attribute handlers directly through AttributeExport. The alternate-representation
 * handler writes a document's representation, with a definition rule and a parent and child result
 * rule, into an element. Importing that element onto a second document rebuilds them there, and
 * importing it onto the source document leaves a single representation. Under the archive-restore
 * flag, the EPM document restore handler throws a conflict once the exported authoring application
 * version is deleted. After an ignore resolution is supplied it imports with that attribute left
 * null.
 */
package wt.ixb.epm.handlers.forclasses.attr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import wt.conflict.ConflictResolution;
import wt.conflict.ConflictServerHelper;
import wt.epm.EPMAuthoringAppVersion;
import wt.epm.EPMDocument;
import wt.epm.alternaterep.AlternateRepContainerLink;
import wt.epm.alternaterep.AlternateRepresentation;
import wt.epm.alternaterep.EPMDefinitionRule;
import wt.epm.alternaterep.EPMDefinitionRuleType;
import wt.epm.alternaterep.EPMRepRuleType;
import wt.epm.alternaterep.EPMResultRule;
import wt.epm.alternaterep.EPMRuleActionType;
import wt.epm.query.Query;
import wt.facade.ixb.IxbDocument;
import wt.fc.PersistenceHelper;
import wt.ixb.AttributeExport;
import wt.ixb.IxServices;
import wt.ixb.archive.ArchiveHelper;
import wt.ixb.archive.epm.handlers.forclasses.attr.ArchiveRestoreForEPMDocAttr;
import wt.ixb.conflictFramework.conflictResolution.IXConflictException;
import wt.ixb.conflictFramework.conflictResolution.IXReferenceConflict;
import wt.ixb.conflictFramework.conflictResolution.IXReferenceConflictResolution;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.method.MethodContext;

/**
 * A CAD document's alternate representation with its definition and result rules written
 * by an exporter and rebuilt on another document by an importer; the archive-restore conflict of a
 * missing authoring application version.
 */
class EPMHandlersJobTest {

	/**
	 * Finds the representations linked to a document: the link's aid is the document id, its bid
	 * is the representation id, and the query answers the rep alias.
	 */
	private static List<Object> reps(EPMDocument doc) throws Exception {
		Query q = new Query("select rep from " + AlternateRepContainerLink.class.getName() + " link, " + AlternateRepresentation.class.getName()
				+ " rep where link.bid=rep.id and link.aid = (:docID)");
		q.setParam("docID", new Object[] { doc.getPersistInfo().getObjectIdentifier().getId() });
		return new ArrayList<Object>(q.executeList("rep"));
	}

	/**
	 * Finds the rules of class c whose representation reference key id equals the representation's
	 * id.
	 */
	private static List<Object> rules(Class c, AlternateRepresentation rep) throws Exception {
		Query q = new Query("select rule from " + c.getName() + " rule where rule.representationReference.key.id = (:repID)");
		q.setParam("repID", new Object[] { rep.getPersistInfo().getObjectIdentifier().getId() });
		return new ArrayList<Object>(q.executeList("rule"));
	}

	@Test
	void alternateRepresentationWithItsRulesGoesToAnotherDocument() throws Exception {
		try (IxServices s = new IxServices("")) {
			EPMDocument doc = (EPMDocument) PersistenceHelper.manager.store(EPMDocument.newEPMDocument("ASM-1", "asm"));
			AlternateRepresentation rep = AlternateRepresentation.newAlternateRepresentation();
			// Id 7 is read back from the exported element and master id 3 from the rebuilt
			// representation.
			rep.setAlternateRepID(7);
			rep.setMasterRepID(3);
			PersistenceHelper.manager.store(rep);
			PersistenceHelper.manager.store(AlternateRepContainerLink.newAlternateRepContainerLink(doc, rep));
			// Scope {A, B} appears in the element as "A|B" and is rebuilt as the list A, B;
			// BY_NAME is checked on the rebuilt rule.
			EPMDefinitionRule def = EPMDefinitionRule.newEPMDefinitionRule(EPMRuleActionType.toEPMRuleActionType("EXCLUDE"),
					EPMRepRuleType.toEPMRepRuleType("GRAPHICS"), new String[] { "A", "B" }, 2, "name=bolt*", 1,
					EPMDefinitionRuleType.toEPMDefinitionRuleType("BY_NAME"));
			def.setRepresentation(rep);
			PersistenceHelper.manager.store(def);
			EPMResultRule parent = EPMResultRule.newEPMResultRule(EPMRuleActionType.toEPMRuleActionType("INCLUDE"), null, 11, "nd-11");
			parent.setRepresentation(rep);
			PersistenceHelper.manager.store(parent);
			EPMResultRule child = EPMResultRule.newEPMResultRule(EPMRuleActionType.toEPMRuleActionType("EXCLUDE"), null, 12, "nd-12");
			child.setRepresentation(rep);
			// Because the child names the parent, the import has to rebuild that link between the
			// new rules; attrs 5 and setBy 3 are checked on the new child.
			child.setParent(parent);
			child.setAttrs(5);
			child.setSetBy(3);
			PersistenceHelper.manager.store(child);

			// Exports only this attribute of doc under an EPMDocument element, which holds the
			// written values for the checks and for the import.
			AttributeExport export = new AttributeExport(ExpImpForAlternateRepresentationAttr.class, doc, "EPMDocument");
			IxbDocument element = export.element;
			assertEquals("7", element.getValue("AlternateRepresentation/alternateRepID"));
			assertEquals("A|B", element.getValue("AlternateRepresentation/EPMDefinitionRule/scopePath"));

			EPMDocument other = (EPMDocument) PersistenceHelper.manager.store(EPMDocument.newEPMDocument("ASM-2", "asm"));
			// The handler answers the object it imported onto, here the same instance.
			assertSame(other, IxbHndHelper.importAttribute(ExpImpForAlternateRepresentationAttr.class, other, element, export.importer()));
			List<Object> imported = reps(other);
			assertEquals(1, imported.size());
			AlternateRepresentation newRep = (AlternateRepresentation) imported.get(0);
			assertEquals(3, newRep.getMasterRepID());
			EPMDefinitionRule newDef = (EPMDefinitionRule) rules(EPMDefinitionRule.class, newRep).get(0);
			assertEquals(List.of("A", "B"), List.of(newDef.getScope()));
			assertEquals("BY_NAME", newDef.getRuleType().toString());
			// The new rules are told apart by component id: 12 is the child, and the other is the
			// parent.
			EPMResultRule newChild = null, newParent = null;
			for (Object r : rules(EPMResultRule.class, newRep)) {
				if (((EPMResultRule) r).getComponentID() == 12) {
					newChild = (EPMResultRule) r;
				} else {
					newParent = (EPMResultRule) r;
				}
			}
			// The new child's parent reference must hold the key of the new parent, not that of
			// the source rule.
			assertEquals(newParent.getPersistInfo().getObjectIdentifier(), newChild.getParentReference().getKey());
			assertEquals(5, newChild.getAttrs());
			assertEquals(3, newChild.getSetBy());
			// The source document keeps its one representation; the import added only to the other
			// document.
			assertEquals(1, reps(doc).size());
		}
	}

	@Test
	void reimportOnTheSameDocumentReplacesItsAlternateRepresentations() throws Exception {
		try (IxServices s = new IxServices("")) {
			EPMDocument doc = (EPMDocument) PersistenceHelper.manager.store(EPMDocument.newEPMDocument("ASM-3", "asm"));
			AlternateRepresentation rep = AlternateRepresentation.newAlternateRepresentation();
			rep.setAlternateRepID(8);
			PersistenceHelper.manager.store(rep);
			PersistenceHelper.manager.store(AlternateRepContainerLink.newAlternateRepContainerLink(doc, rep));

			AttributeExport export = new AttributeExport(ExpImpForAlternateRepresentationAttr.class, doc, "EPMDocument");
			// Importing onto the same document that was exported must end with one representation
			// carrying the exported id 8, not two.
			IxbHndHelper.importAttribute(ExpImpForAlternateRepresentationAttr.class, doc, export.element, export.importer());
			List<Object> after = reps(doc);
			assertEquals(1, after.size());
			assertEquals(8, ((AlternateRepresentation) after.get(0)).getAlternateRepID());
		}
	}

	@Test
	void archiveRestoreFilesAMissingAuthoringVersionUnderTheVersionClass() throws Exception {
		try (IxServices s = new IxServices("")) {
			EPMDocument doc = EPMDocument.newEPMDocument("PRT-1", "prt");
			// The version is stored so the export can write a reference to it, and it is deleted
			// after the export so the restore cannot find it.
			doc.setAuthoringAppVersion((EPMAuthoringAppVersion) PersistenceHelper.manager.store(
					EPMAuthoringAppVersion.newEPMAuthoringAppVersion("PROE", "9")));
			AttributeExport export = new AttributeExport(ExpImpForEPMDocAttr.class, doc, "EPMDocument");
			IxbDocument element = export.element;
			PersistenceHelper.manager.delete(doc.getAuthoringAppVersion());

			// With this flag in the method context, the import runs as an archive restore.
			MethodContext.getContext().put(ArchiveHelper.ARCHIVE_RESTORE_CONTEXT, Boolean.TRUE);
			Importer importer = export.importer();
			// The handler is taken from the importer's manager, so both attempts below use the
			// same importer and handler.
			ArchiveRestoreForEPMDocAttr handler = (ArchiveRestoreForEPMDocAttr) importer.attributeExporterImporterManager
					.getAttributeExporterImporter(ArchiveRestoreForEPMDocAttr.class);
			EPMDocument restored = EPMDocument.newEPMDocument("PRT-1", "prt");
			// With no resolution given, the missing version is raised as a conflict.
			IXConflictException e = assertThrows(IXConflictException.class, () -> handler.importAttribute(restored, element, importer));
			String key = (String) e.getConflictElements()[0].getObjectCollection().iterator().next();
			// The conflict names the missing object by a key made of the version class name, a "|"
			// and further text.
			assertTrue(key.startsWith(EPMAuthoringAppVersion.class.getName() + "|"), key);

			// An ignore-attribute resolution for an object-not-found conflict lets the second
			// attempt succeed with the version left unset.
			ConflictServerHelper.setInputConflictResolutions(new ConflictResolution[] {
					new ConflictResolution(IXReferenceConflict.OBJECT_NOT_FOUND, IXReferenceConflictResolution.IGNORE_IMPORT_OF_ATTRIBUTE) });
			assertSame(restored, handler.importAttribute(restored, element, importer));
			assertNull(restored.getAuthoringAppVersion());
		}
	}
}
