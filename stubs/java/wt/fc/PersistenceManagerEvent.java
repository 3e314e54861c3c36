// Stand-in for the platform's persistence manager event: fired before and after each store,
// modify, delete, ... of an object (or a collection, for the multi-object events).
package wt.fc;

import wt.events.KeyedEvent;

public class PersistenceManagerEvent extends KeyedEvent {
	private static final long serialVersionUID = 1L;
	public static final String PRE_STORE = "PRE_STORE";
	public static final String PREPARE_FOR_MODIFICATION = "PREPARE_FOR_MODIFICATION";
	public static final String POST_STORE = "POST_STORE";
	public static final String PRE_MODIFY = "PRE_MODIFY";
	public static final String POST_MODIFY = "POST_MODIFY";
	public static final String UPDATE = "UPDATE";
	public static final String PRE_DELETE = "PRE_DELETE";
	public static final String POST_DELETE = "POST_DELETE";
	public static final String CLEANUP_LINK = "CLEANUP_LINK";
	public static final String REMOVE = "REMOVE";
	public static final String INSERT = "INSERT";
	public static final String PRE_REMOVE = "PRE_REMOVE";
	public static final String POST_REMOVE = "POST_REMOVE";
	public static final String PRE_INSERT = "PRE_INSERT";
	public static final String POST_INSERT = "POST_INSERT";

	public PersistenceManagerEvent(PersistenceManager manager, String eventType, Object target) {
		super(manager, eventType, target);
	}

	private QueryResult queryResult;
	private Object displayAttributes;

	/** An INFLATE_RESULT event: the objects a query found, and the attributes the caller shows. */
	public PersistenceManagerEvent(PersistenceManager manager, String eventType, QueryResult result, Object displayAttributes) {
		super(manager, eventType, result);
		this.queryResult = result;
		this.displayAttributes = displayAttributes;
	}

	public QueryResult getQueryResult() {
		return queryResult;
	}

	public Object getDisplayAttributes() {
		return displayAttributes;
	}

	public static String generateEventKey(String eventType) {
		return generateEventKey(PersistenceManagerEvent.class, eventType);
	}

	public Persistable getTarget() {
		return getEventTarget() instanceof Persistable ? (Persistable) getEventTarget() : null;
	}

	public wt.fc.collections.WTCollection getTargets() {
		Object t = getEventTarget();
		if (t instanceof wt.fc.collections.WTCollection) {
			return (wt.fc.collections.WTCollection) t;
		}
		wt.fc.collections.WTArrayList list = new wt.fc.collections.WTArrayList();
		if (t != null) {
			list.add(t);
		}
		return list;
	}
}
