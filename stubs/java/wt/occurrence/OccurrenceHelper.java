// Stand-in for the platform's occurrence service: the stored uses occurrences of the contexts, by
// usage link reference.
package wt.occurrence;

import java.util.Iterator;

import wt.fc.PersistenceHelper;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.query.QuerySpec;
import wt.util.WTException;

public class OccurrenceHelper {
	public static final OccurrenceHelper service = new OccurrenceHelper();

	public WTKeyedMap getUsesOccurrences(WTCollection contexts) throws WTException {
		WTKeyedMap result = new WTKeyedHashMap();
		for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(UsesOccurrence.class)); qr.hasMoreElements();) {
			UsesOccurrence occ = (UsesOccurrence) qr.nextElement();
			for (Iterator it = contexts.persistableIterator(); it.hasNext();) {
				Persistable context = (Persistable) it.next();
				if (occ.getContextReference() != null && PersistenceHelper.getObjectIdentifier(context).equals(occ.getContextReference().getKey())) {
					WTHashSet set = (WTHashSet) result.get(occ.getLinkReference());
					if (set == null) {
						set = new WTHashSet();
						result.put(occ.getLinkReference(), set);
					}
					set.add(occ);
				}
			}
		}
		return result;
	}
}
