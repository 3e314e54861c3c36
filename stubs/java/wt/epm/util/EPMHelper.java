// Stand-in for the platform's CAD data helper: a collection's objects as a query result.
package wt.epm.util;

import java.util.Iterator;
import java.util.Vector;

import wt.fc.ObjectVector;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

public class EPMHelper {
	public static QueryResult toQueryResult(WTCollection objects) throws WTException {
		Vector<Object> v = new Vector<Object>();
		for (Iterator it = objects.persistableIterator(); it.hasNext();) {
			v.add(it.next());
		}
		return new QueryResult(new ObjectVector(v));
	}
}
