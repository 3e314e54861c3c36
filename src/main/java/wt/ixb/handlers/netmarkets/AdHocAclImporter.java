/*
 * Export and import of ad hoc ACL entries meet through the local id. exportObjectAcls writes each
 * object's id image, and createObject maps that id back to the object this import made before
 * granting the permission again. Only entries owned by the access control key are written, and the
 * same key is given to the grants on import.
 */
package wt.ixb.handlers.netmarkets;

import java.util.Enumeration;

import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.access.AdHocAccessKey;
import wt.access.AdHocAclEntry;
import wt.access.AdHocControlled;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ClassExporterImporterTemplate;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.org.OrganizationServicesHelper;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

/**
 * The ad hoc ACL entries users granted on objects (owned by access control): written into an
 * AdHocAclEntrySet element, one AdHocAclEntry (object local id, principal, permission) each, and
 * granted again on import to the objects made for those local ids.
 */
public class AdHocAclImporter extends ClassExporterImporterTemplate {

	public static void exportObjectAcls(AdHocControlled[] objects, IxbElement setElement, Exporter exporter) throws WTException {
		for (AdHocControlled object : objects) {
			QuerySpec qs = new QuerySpec(AdHocAclEntry.class);
			// Selects every ad hoc entry whose object reference id equals this object's id;
			// entries of other owners are dropped below.
			qs.appendWhere(new SearchCondition(AdHocAclEntry.class, "objectRef.key.id", SearchCondition.EQUAL,
					PersistenceHelper.getObjectIdentifier(object).getId()), new int[] { 0 });
			for (QueryResult qr = PersistenceHelper.manager.find(qs); qr.hasMoreElements();) {
				AdHocAclEntry entry = (AdHocAclEntry) qr.nextElement();
				// Entries with any other owner are skipped, so they are neither written nor
				// granted again.
				if (AdHocAccessKey.WNC_ACCESS_CONTROL.toString().equals(entry.getOwner())) {
					IxbElement entryElement = setElement.addElement("AdHocAclEntry");
					// The same local id image repeats in each of the object's entries; import
					// resolves it again for each entry.
					entryElement.addValue("localId", IxbHndHelper.getObjectIdImage(object));
					entryElement.addValue("principal", ((WTPrincipalReference) entry.getPrincipalRef()).getName());
					entryElement.addValue("permission", entry.getPermission());
				}
			}
		}
	}

	/** After the template documents (50), whose objects the entries name. */
	@Override
	public int getImportPriority() throws WTException {
		return 60;
	}

	/** Grants the set's entries; the set itself is no object to store. */
	@Override
	public Object createObject(IxbElement element, Importer importer) throws WTException {
		for (Enumeration entries = element.getElements("AdHocAclEntry"); entries.hasMoreElements();) {
			IxbElement entry = (IxbElement) entries.nextElement();
			String localId = entry.getValue("localId");
			// The project import handler's own map from old local id to new identifier is tried
			// first, and the object is refreshed from that identifier; otherwise the id is
			// resolved through the import's record of new objects by old id.
			Persistable object = importer.getApplicationImportHandler() instanceof NMHandler
					&& ((NMHandler) importer.getApplicationImportHandler()).getObjectIdentifier(localId) != null
							? PersistenceHelper.manager.refresh(wt.fc.ObjectIdentifier.newObjectIdentifier(
									((NMHandler) importer.getApplicationImportHandler()).getObjectIdentifier(localId)))
							: IxbHndHelper.getNewObjectByOldObjectId(localId, importer);
			WTPrincipal principal = OrganizationServicesHelper.manager.getPrincipal(entry.getValue("principal"));
			// A missing object or principal stops the whole set with an exception instead of
			// skipping that entry.
			if (object == null || principal == null) {
				throw new WTException("No object " + localId + " or principal " + entry.getValue("principal") + " for an ad hoc ACL entry");
			}
			// The permission text written on export is turned back into an AccessPermission and
			// granted under the access control key, matching the export filter.
			AccessControlServerHelper.manager.addPermission(object, WTPrincipalReference.newWTPrincipalReference(principal),
					AccessPermission.toAccessPermission(entry.getValue("permission")), AdHocAccessKey.WNC_ACCESS_CONTROL);
		}
		return null;
	}
}
