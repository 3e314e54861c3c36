// Stand-in for the platform's structure service: the stored usage links of each using part.
package wt.vc.struct;

import java.util.Iterator;

import wt.fc.PersistenceHelper;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.part.WTPartUsageLink;
import wt.query.QuerySpec;
import wt.util.WTException;

public class StructHelper {
	public static final StructHelper service = new StructHelper();

	/**
	 * In this stub onlyOtherSide is ignored and each part always maps to its usage links, whereas
	 * the platform gives the used masters when it is true.
	 */
	public WTKeyedMap navigateUses(WTCollection parts, boolean onlyOtherSide) throws WTException {
		WTKeyedMap result = new WTKeyedHashMap();
		for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(WTPartUsageLink.class)); qr.hasMoreElements();) {
			WTPartUsageLink link = (WTPartUsageLink) qr.nextElement();
			for (Iterator it = parts.persistableIterator(); it.hasNext();) {
				Persistable part = (Persistable) it.next();
				if (PersistenceHelper.isEquivalent(part, link.getUsedBy())) {
					WTHashSet set = (WTHashSet) result.get(part);
					if (set == null) {
						set = new WTHashSet();
						result.put(part, set);
					}
					set.add(link);
				}
			}
		}
		return result;
	}
}
