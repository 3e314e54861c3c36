package wt.ixb.publicforhandlers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import wt.facade.ixb.IxbElement;
import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.ixb.publicforapps.Importer;
import wt.query.QuerySpec;
import wt.util.WTException;

/**
 * Base of the handlers of links between two objects. Import, per batch: both ends of each element
 * are resolved ({@link #getRoleAObject}, {@link #getRoleBObject}); a link with a missing end is
 * skipped with a warning where dangling links are allowed and an error otherwise; an existing link
 * between the two ends is taken as found, else a new link is made ({@link #createLinkObject}) and
 * stored ({@link #persistLinkObject}).
 */
public abstract class ExpImpForLinkObject extends ClassExporterImporterTemplate {

	/** Which end's handler stores the link; NONE: the link handler stores it itself. */
	public enum LinkStoreOwnershipType {
		NONE
	}

	protected abstract Class getLinkClass();

	protected abstract String getLinkRoleATag();

	protected abstract String getLinkRoleBTag();

	protected abstract Map<IxbElement, Persistable> getRoleAObject(List<IxbElement> elements, Importer importer) throws WTException;

	protected abstract Map<IxbElement, Persistable> getRoleBObject(List<IxbElement> elements, Importer importer) throws WTException;

	protected abstract Object createLinkObject(IxbElement element, Importer importer, Persistable roleA, Persistable roleB)
			throws WTException;

	protected LinkStoreOwnershipType getLinkStoreOwnershipType() {
		return LinkStoreOwnershipType.NONE;
	}

	protected boolean isDanglingLinkAllowed(IxbElement element, Importer importer) {
		return false;
	}

	/** A link the element's action tells to ignore is not imported. */
	protected boolean isLinkIgnored(IxbElement element, Importer importer) throws WTException {
		return IGNORE_ACTION.equals(IxbHndHelper.getActionName(element, importer));
	}

	protected void logWarningMessageForDanglingLinks(Persistable roleA, Persistable roleB) throws WTException {
		LogHelper.userWarning("REL_IGNORED_MISSING_OTHER_END", new Object[] { String.valueOf(roleA != null ? roleA : roleB),
				getLinkClass().getName() });
	}

	protected void logMissingEndpointsError(Persistable roleA, Persistable roleB) throws WTException {
		LogHelper.userError("REL_MISSING_END", new Object[] { getLinkClass().getName(), String.valueOf(roleA), String.valueOf(roleB) });
	}

	public String getObjectClassName() throws WTException {
		return getLinkClass().getName();
	}

	@Override
	public List<IxbHndHelper.ElementObjectPair> createObjects(List<IxbElement> elements, Importer importer) throws WTException {
		Map<IxbElement, Persistable> roleA = getRoleAObject(elements, importer);
		Map<IxbElement, Persistable> roleB = getRoleBObject(elements, importer);
		List<IxbHndHelper.ElementObjectPair> result = new ArrayList<>();
		for (IxbElement element : elements) {
			importer.setCurrentObjId(element);
			Persistable a = roleA == null ? null : roleA.get(element);
			Persistable b = roleB == null ? null : roleB.get(element);
			Object link = null;
			if (isLinkIgnored(element, importer)) {
				ignored.add(getObjectDisplayID(element, importer));
			} else if (a == null || b == null) {
				if (isDanglingLinkAllowed(element, importer)) {
					logWarningMessageForDanglingLinks(a, b);
				} else {
					logMissingEndpointsError(a, b);
				}
			} else {
				link = findLink(a, b);
				if (link != null) {
					addFoundObject(link);
				} else {
					link = createLinkObject(element, importer, a, b);
				}
			}
			result.add(new IxbHndHelper.ElementObjectPair(element, link));
		}
		importer.setCurrentObjId(null);
		return result;
	}

	@Override
	public Object createNewObject(IxbElement element, Importer importer) throws WTException {
		return createObjects(Collections.singletonList(element), importer).get(0).object;
	}

	/** The stored link of this handler's class between the two objects; null when there is none. */
	protected Persistable findLink(Persistable roleA, Persistable roleB) throws WTException {
		if (!PersistenceHelper.isPersistent(roleA) || !PersistenceHelper.isPersistent(roleB)) {
			return null;
		}
		QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(getLinkClass()));
		while (qr.hasMoreElements()) {
			BinaryLink link = (BinaryLink) qr.nextElement();
			if (PersistenceHelper.isEquivalent(link.getRoleAObject(), roleA) && PersistenceHelper.isEquivalent(link.getRoleBObject(), roleB)) {
				return (Persistable) link;
			}
		}
		return null;
	}

	@Override
	public List<IxbHndHelper.ElementObjectPair> storeObjects(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer)
			throws WTException {
		return persistLinkObject(pairs, importer);
	}

	/** Stores the new links of the pairs. */
	public List<IxbHndHelper.ElementObjectPair> persistLinkObject(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer)
			throws WTException {
		for (IxbHndHelper.ElementObjectPair pair : pairs) {
			if (pair.object instanceof Persistable && !PersistenceHelper.isPersistent(pair.object)) {
				pair.object = PersistenceHelper.manager.store((Persistable) pair.object);
			}
		}
		return pairs;
	}
}
