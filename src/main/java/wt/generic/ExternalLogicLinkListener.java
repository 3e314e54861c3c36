package wt.generic;

import wt.fc.PersistenceManagerEvent;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.services.ServiceEventListenerAdapter;
import wt.util.WTException;
import wt.vc.VersionControlHelper;

/**
 * Vetoes the store of an external logic link that makes a part reach its own master: directly, or
 * through the external logic of the referenced masters' versions.
 */
public class ExternalLogicLinkListener extends ServiceEventListenerAdapter {
	private static final String RESOURCE = "wt.generic.genericResource";

	public ExternalLogicLinkListener(String aManagerName) {
		super(aManagerName);
	}

	@Override
	public void notifyVetoableEvent(Object someEvent) throws WTException {
		Object eventObject = ((PersistenceManagerEvent) someEvent).getEventTarget();
		if (eventObject instanceof ExternalLogicLink) {
			ExternalLogicLink link = (ExternalLogicLink) eventObject;
			if (link.getReferencedBy() instanceof WTPart && link.getReferences() instanceof WTPartMaster) {
				WTPart referencedBy = (WTPart) link.getReferencedBy();
				if (referencedBy.getMaster().equals(link.getReferences())) {
					throw new WTException(RESOURCE, "140", new Object[] { link.getReferences() });
				}
				validateCircularReference(referencedBy, (WTPartMaster) link.getReferences(), new WTHashSet());
			}
		}
	}

	/**
	 * Walks the external logic of the latest iteration of every version of the master, and of the
	 * part masters that logic references in turn; reaching the master of usedBy is a cycle. The set
	 * holds the masters already walked.
	 */
	public static void validateCircularReference(WTPart usedBy, WTPartMaster master, WTHashSet visited) throws WTException {
		if (!visited.add(master)) {
			return;
		}
		QueryResult qr = VersionControlHelper.service.allVersionsOf(master);
		while (qr.hasMoreElements()) {
			WTPart part = (WTPart) VersionControlHelper.service.getLatestIteration((WTPart) qr.nextElement(), false);
			QueryResult links = GenericHelper.service.getExternalLogicLinks(part);
			while (links.hasMoreElements()) {
				ExternalLogicLink link = (ExternalLogicLink) links.nextElement();
				if (link.getReferences() instanceof WTPartMaster) {
					if (usedBy.getMaster().equals(link.getReferences())) {
						throw new WTException(RESOURCE, "140", new Object[] { link.getReferences() });
					}
					validateCircularReference(usedBy, (WTPartMaster) link.getReferences(), visited);
				}
			}
		}
	}
}
