// Stand-in for the platform's part build service: the stored deleted build references of each
// parent assembly.
package wt.part.build;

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

public class WTPartBuildHelper {
	public static final WTPartBuildHelper service = new WTPartBuildHelper();

	public WTKeyedMap getDeletedBuildReferences2(WTCollection parents) throws WTException {
		WTKeyedMap result = new WTKeyedHashMap();
		for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(DeletedBuildReference.class)); qr.hasMoreElements();) {
			DeletedBuildReference dbr = (DeletedBuildReference) qr.nextElement();
			for (Iterator it = parents.persistableIterator(); it.hasNext();) {
				Persistable parent = (Persistable) it.next();
				if (PersistenceHelper.isEquivalent(parent, dbr.getParentAssembly())) {
					WTHashSet set = (WTHashSet) result.get(parent);
					if (set == null) {
						set = new WTHashSet();
						result.put(parent, set);
					}
					set.add(dbr);
				}
			}
		}
		return result;
	}
}
