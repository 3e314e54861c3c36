// Stand-in for the platform's persisted property: a name and value kept as a stored object.
package wt.fc.util;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class PersistedProperty extends WTObject {
	private static final long serialVersionUID = 1L;
	public static final String NAME = "name";

	String name;
	String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** The stored property of the name, or null. */
	public static PersistedProperty find(String name) throws WTException {
		QuerySpec qs = new QuerySpec(PersistedProperty.class);
		qs.appendWhere(new SearchCondition(PersistedProperty.class, NAME, SearchCondition.EQUAL, name), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find(qs);
		return qr.hasMoreElements() ? (PersistedProperty) qr.nextElement() : null;
	}

	/** Stores the value under the name, replacing the value stored before. */
	public static PersistedProperty save(String name, String value) throws WTException {
		PersistedProperty p = find(name);
		if (p == null) {
			p = new PersistedProperty();
			p.name = name;
		}
		p.value = value;
		return (PersistedProperty) PersistenceHelper.manager.save(p);
	}
}
