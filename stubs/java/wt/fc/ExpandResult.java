// Stand-in for the platform's result of expanding a collection of objects over links: the links
// found (as a query result) and, as a map, each object's reference to the list of its links.
package wt.fc;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import wt.fc.collections.WTArrayList;

public class ExpandResult extends QueryResult implements Map<Object, Object> {
	private static final long serialVersionUID = 1L;
	private final LinkedHashMap<Object, Object> byObject = new LinkedHashMap<>();

	public ExpandResult(ObjectVectorIfc links) {
		super(links);
	}

	void addLink(Persistable obj, Persistable link) throws wt.util.WTException {
		ObjectReference ref = ObjectReference.newObjectReference(obj);
		WTArrayList list = (WTArrayList) byObject.get(ref);
		if (list == null) {
			list = new WTArrayList();
			byObject.put(ref, list);
		}
		list.add(link);
	}

	public boolean isEmpty() { return byObject.isEmpty(); }
	public boolean containsKey(Object key) { return byObject.containsKey(key); }
	public boolean containsValue(Object value) { return byObject.containsValue(value); }
	public Object get(Object key) { return byObject.get(key); }
	public Object put(Object key, Object value) { return byObject.put(key, value); }
	public Object remove(Object key) { return byObject.remove(key); }
	public void putAll(Map<?, ?> m) { byObject.putAll(m); }
	public void clear() { byObject.clear(); }
	public Set<Object> keySet() { return byObject.keySet(); }
	public Collection<Object> values() { return byObject.values(); }
	public Set<Map.Entry<Object, Object>> entrySet() { return byObject.entrySet(); }
}
