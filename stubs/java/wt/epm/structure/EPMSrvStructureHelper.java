// Stand-in for the platform's server-side CAD structure service: the stored links of a class whose
// other role (the role named being the far end) is one of the given objects.
package wt.epm.structure;

import java.util.Iterator;

import wt.fc.BinaryLink;
import wt.fc.PersistenceHelper;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.query.QuerySpec;
import wt.util.WTException;

public class EPMSrvStructureHelper {
	public static final EPMSrvStructureHelper service = new EPMSrvStructureHelper();

	/**
	 * The links of the class from each object to the role named (role A's name builtBy / buildSource
	 * navigates from role B), collected into the collector's links, which are answered.
	 */
	public WTCollection expand(WTCollection objects, Class linkClass, String role, Object spec, NavigateCollectors.LinksObjects collector)
			throws WTException {
		for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(linkClass)); qr.hasMoreElements();) {
			BinaryLink link = (BinaryLink) qr.nextElement();
			Persistable from = EPMStructureHelper.isRoleA(role) ? link.getRoleBObject() : link.getRoleAObject();
			for (Iterator it = objects.persistableIterator(); it.hasNext();) {
				if (PersistenceHelper.isEquivalent((Persistable) it.next(), from)) {
					collector.getLinks().add(link);
					break;
				}
			}
		}
		return collector.getLinks();
	}
}
