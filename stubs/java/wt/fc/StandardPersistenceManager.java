// Stand-in for the platform's persistence manager service: stores, modifies, deletes and finds
// objects held in this JVM (the Datastore), inside the current transaction, firing the
// persistence events before and after each operation.
package wt.fc;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTSet;
import wt.pds.StatementSpec;
import wt.pom.Transaction;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.util.WTException;

public class StandardPersistenceManager extends wt.services.StandardManager implements PersistenceManager, PersistenceManagerSvr {
	private static final long serialVersionUID = 1L;
	private static final String RESOURCE = "wt.fc.fcResource";
	private static final Datastore DATASTORE = new Datastore();
	private static final StandardPersistenceManager INSTANCE = new StandardPersistenceManager();

	public static StandardPersistenceManager getInstance() {
		return INSTANCE;
	}

	/** The service the method server starts: the one manager of this JVM. */
	public static StandardPersistenceManager newStandardPersistenceManager() throws WTException {
		INSTANCE.initialize();
		return INSTANCE;
	}

	/** Opens the datastore connection pool's minimum number of connections. */
	@Override
	protected synchronized void performStartupProcess() throws wt.services.ManagerException {
		super.performStartupProcess();
		try {
			wt.pom.WTConnectionPool.open(wt.pom.DBProperties.MIN_DB_CONNECTIONS);
		} catch (WTException e) {
			throw new wt.services.ManagerException(e, "Datastore connections could not be opened");
		}
	}

	public static Datastore datastore() {
		return DATASTORE;
	}

	/**
	 * True when the display attributes (a String[] of attribute paths, or null for all) name an
	 * attribute of the package, so found objects must have its references resolved.
	 */
	public static boolean requiresInflate(String packageName, Object displayAttributes) {
		if (!(displayAttributes instanceof String[])) {
			return displayAttributes == null;
		}
		for (String a : (String[]) displayAttributes) {
			if (a != null && a.startsWith(packageName)) {
				return true;
			}
		}
		return false;
	}

	/** Hands an event to the services' event manager; a veto (an exception) stops the operation. */
	protected void dispatch(String eventType, Object target) throws WTException {
		EventDispatch.dispatch(this, eventType, target);
	}

	private interface Op {
		void run(Persistable p) throws WTException;
	}

	/** Runs an operation on every object of a collection in one transaction. */
	private void each(WTCollection objs, Op op) throws WTException {
		Transaction trx = new Transaction();
		try {
			trx.start();
			for (Iterator it = objs.persistableIterator(); it.hasNext();) {
				op.run((Persistable) it.next());
			}
			trx.commit();
			trx = null;
		} finally {
			if (trx != null) {
				trx.rollback();
			}
		}
	}

	@Override
	public Persistable save(Persistable obj) throws WTException {
		return PersistenceHelper.isPersistent(obj) ? modify(obj) : store(obj);
	}

	@Override
	public WTCollection save(WTCollection objs) throws WTException {
		wt.fc.collections.WTArrayList toStore = new wt.fc.collections.WTArrayList();
		wt.fc.collections.WTArrayList toModify = new wt.fc.collections.WTArrayList();
		for (Object p : objs.persistableCollection()) {
			(PersistenceHelper.isPersistent(p) ? toModify : toStore).add(p);
		}
		Transaction trx = new Transaction();
		try {
			trx.start();
			if (!toStore.isEmpty()) {
				store(toStore);
			}
			if (!toModify.isEmpty()) {
				modify(toModify);
			}
			trx.commit();
			trx = null;
		} finally {
			if (trx != null) {
				trx.rollback();
			}
		}
		return objs;
	}

	/** One operation on a collection: the PRE event for all, the work on each, the POST event for all. */
	private void all(WTCollection objs, String pre, Op op, String post) throws WTException {
		Transaction trx = new Transaction();
		try {
			trx.start();
			dispatch(pre, objs);
			for (Object p : objs.persistableCollection()) {
				op.run((Persistable) p);
			}
			dispatch(post, objs);
			trx.commit();
			trx = null;
		} finally {
			if (trx != null) {
				trx.rollback();
			}
		}
	}

	@Override
	public Persistable store(Persistable obj) throws WTException {
		if (PersistenceHelper.isPersistent(obj)) {
			throw new WTException(RESOURCE, "ALREADY_PERSISTENT", new Object[] { obj });
		}
		Transaction trx = new Transaction();
		try {
			trx.start();
			// as the version control service does: a new iteration's master is stored first
			if (obj instanceof wt.vc.Iterated && ((wt.vc.Iterated) obj).getMaster() != null
					&& !PersistenceHelper.isPersistent(((wt.vc.Iterated) obj).getMaster())) {
				store(((wt.vc.Iterated) obj).getMaster());
			}
			dispatch(PersistenceManagerEvent.PRE_STORE, obj);
			obj.checkAttributes();
			DATASTORE.insert(obj);
			dispatch(PersistenceManagerEvent.POST_STORE, obj);
			trx.commit();
			trx = null;
		} finally {
			if (trx != null) {
				trx.rollback();
			}
		}
		return obj;
	}

	@Override
	public WTCollection store(WTCollection objs) throws WTException {
		all(objs, PersistenceManagerEvent.PRE_STORE, p -> {
			if (PersistenceHelper.isPersistent(p)) {
				throw new WTException(RESOURCE, "ALREADY_PERSISTENT", new Object[] { p });
			}
			p.checkAttributes();
			DATASTORE.insert(p);
		}, PersistenceManagerEvent.POST_STORE);
		return objs;
	}

	@Override
	public Persistable modify(Persistable obj) throws WTException {
		checkStored(obj);
		Transaction trx = new Transaction();
		try {
			trx.start();
			dispatch(PersistenceManagerEvent.PRE_MODIFY, obj);
			obj.checkAttributes();
			DATASTORE.update(obj, true);
			dispatch(PersistenceManagerEvent.POST_MODIFY, obj);
			trx.commit();
			trx = null;
		} finally {
			if (trx != null) {
				trx.rollback();
			}
		}
		return obj;
	}

	@Override
	public WTCollection modify(WTCollection objs) throws WTException {
		all(objs, PersistenceManagerEvent.PRE_MODIFY, p -> {
			checkStored(p);
			p.checkAttributes();
			DATASTORE.update(p, true);
		}, PersistenceManagerEvent.POST_MODIFY);
		return objs;
	}

	@Override
	public Persistable delete(Persistable obj) throws WTException {
		checkStored(obj);
		delete(obj, () -> remove(obj));
		return obj;
	}

	@Override
	public WTSet delete(WTSet objs) throws WTException {
		delete(objs, () -> remove(objs));
		return objs;
	}

	private interface Removal {
		void run() throws WTException;
	}

	/** PRE_DELETE, the removal from the datastore (with PRE_REMOVE and POST_REMOVE), POST_DELETE, in one transaction. */
	private void delete(Object target, Removal removal) throws WTException {
		Transaction trx = new Transaction();
		try {
			trx.start();
			dispatch(PersistenceManagerEvent.PRE_DELETE, target);
			removal.run();
			dispatch(PersistenceManagerEvent.POST_DELETE, target);
			trx.commit();
			trx = null;
		} finally {
			if (trx != null) {
				trx.rollback();
			}
		}
	}

	private static void checkStored(Persistable obj) throws WTException {
		if (!PersistenceHelper.isPersistent(obj)) {
			throw new WTException(RESOURCE, "NOT_PERSISTENT", new Object[] { obj });
		}
		DATASTORE.resolve(PersistenceHelper.getObjectIdentifier(obj));
	}

	@Override
	public Persistable refresh(Persistable obj) throws WTException {
		return refresh(obj, true);
	}

	@Override
	public Persistable refresh(Persistable obj, boolean fullRefresh) throws WTException {
		return refresh(PersistenceHelper.getObjectIdentifier(obj));
	}

	@Override
	public Persistable refresh(ObjectIdentifier oid) throws WTException {
		if (oid == null) {
			throw new WTException(RESOURCE, "NOT_PERSISTENT", new Object[] { oid });
		}
		return TableRows.read(DATASTORE.resolve(oid));
	}

	/** Locks and rereads the object for a modification to come (listeners of PREPARE_FOR_MODIFICATION may veto). */
	@Override
	public Persistable lockAndRefresh(Persistable obj) throws WTException {
		Persistable current = lock(refresh(obj));
		dispatch(PersistenceManagerEvent.PREPARE_FOR_MODIFICATION, current);
		return current;
	}

	@Override
	public QueryResult find(StatementSpec spec) throws WTException {
		return query(spec);
	}

	@Override
	public QueryResult find(Class linkClass, Persistable obj1, String role1, Persistable obj2) throws WTException {
		ObjectVector v = new ObjectVector();
		for (Object o : DATASTORE.objectsOf(linkClass, true)) {
			BinaryLink link = (BinaryLink) o;
			Persistable one = roleObject(link, role1);
			if (one != null && PersistenceHelper.isEquivalent(one, obj1)
					&& PersistenceHelper.isEquivalent(link.getOtherObject(one), obj2)) {
				v.addElement(link);
			}
		}
		return new QueryResult(v);
	}

	@Override
	public QueryResult navigate(Persistable obj, String role, Class linkClass) throws WTException {
		return navigate(obj, role, linkClass, true);
	}

	@Override
	public QueryResult navigate(Persistable obj, String role, Class linkClass, boolean onlyOtherSide) throws WTException {
		return navigate(obj, role, linkClass, null, onlyOtherSide);
	}

	@Override
	public QueryResult navigate(Persistable obj, String role, QuerySpec spec, boolean onlyOtherSide) throws WTException {
		return navigate(obj, role, spec.getClassAt(0), spec, onlyOtherSide);
	}

	/**
	 * The links of the class that hold obj on one side and, in the named role, another object; the
	 * objects in the role (onlyOtherSide) or the links themselves. A spec restricts the links.
	 */
	private QueryResult navigate(Persistable obj, String role, Class linkClass, QuerySpec spec, boolean onlyOtherSide) throws WTException {
		if (ForeignKeyLink.class.isAssignableFrom(linkClass) && spec == null) {
			return navigateForeignKey(obj, role, linkClass, onlyOtherSide);
		}
		List<Object> links = DATASTORE.objectsOf(linkClass, true);
		if (spec != null) {
			List<Object> allowed = new ArrayList<>();
			for (Object[] row : spec.evaluate()) {
				allowed.add(row[0]);
			}
			links.retainAll(allowed);
		}
		ObjectVector v = new ObjectVector();
		for (Object o : links) {
			BinaryLink link = (BinaryLink) o;
			Persistable target = roleObject(link, role);
			if (target == null) {
				continue;
			}
			Persistable source = link.getOtherObject(target);
			if (PersistenceHelper.isEquivalent(source, obj)) {
				v.addElement(onlyOtherSide ? target : link);
			}
		}
		return new QueryResult(v);
	}

	/**
	 * A foreign key link is not stored: it is the reference (field <role>Reference) that the object
	 * of one role holds to the object of the other. The link class names its two roles by getters
	 * (getHost, getSite); the objects in the asked role that hold a reference to obj, or the one obj
	 * holds, are the other side; as links, new links with the two objects in their roles.
	 */
	private QueryResult navigateForeignKey(Persistable obj, String role, Class linkClass, boolean onlyOtherSide) throws WTException {
		Method targetGetter = null;
		Method sourceGetter = null;
		for (Method m : linkClass.getMethods()) {
			String n = m.getName();
			if (m.getParameterCount() == 0 && n.startsWith("get") && n.length() > 3 && Persistable.class.isAssignableFrom(m.getReturnType())
					&& !n.equals("getRoleAObject") && !n.equals("getRoleBObject")) {
				String r = Character.toLowerCase(n.charAt(3)) + n.substring(4);
				if (r.equals(role)) {
					targetGetter = m;
				} else if (m.getReturnType().isInstance(obj)) {
					sourceGetter = m;
				}
			}
		}
		ObjectVector v = new ObjectVector();
		if (targetGetter == null || sourceGetter == null) {
			return new QueryResult(v);
		}
		String sourceRole = Character.toLowerCase(sourceGetter.getName().charAt(3)) + sourceGetter.getName().substring(4);
		List<Persistable> targets = new ArrayList<>();
		Object held = referenced(obj, role + "Reference");
		if (held instanceof Persistable && targetGetter.getReturnType().isInstance(held)) {
			targets.add((Persistable) held);
		} else {
			for (Object o : DATASTORE.objectsOf(targetGetter.getReturnType(), true)) {
				Object ref = referenced(o, sourceRole + "Reference");
				if (ref instanceof Persistable && PersistenceHelper.isEquivalent((Persistable) ref, obj)) {
					targets.add((Persistable) o);
				}
			}
		}
		for (Persistable target : targets) {
			if (onlyOtherSide) {
				v.addElement(target);
				continue;
			}
			try {
				java.lang.reflect.Constructor<?> c = linkClass.getDeclaredConstructor();
				c.setAccessible(true);
				ObjectToObjectLink link = (ObjectToObjectLink) c.newInstance();
				link.setRoleAObject(target);
				link.setRoleBObject(obj);
				try {
					targetGetter.invoke(link);
				} catch (java.lang.reflect.InvocationTargetException e) {
					link.setRoleAObject(obj);
					link.setRoleBObject(target);
				}
				v.addElement(link);
			} catch (ReflectiveOperationException | wt.util.WTPropertyVetoException e) {
				throw new WTException(e);
			}
		}
		return new QueryResult(v);
	}

	/** The object that the named reference field (or getter) of o refers to; null when none. */
	private static Object referenced(Object o, String name) {
		for (Class c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				Object ref = f.get(o);
				return ref instanceof WTReference ? ((WTReference) ref).getObject() : null;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (ReflectiveOperationException | RuntimeException e) {
				return null;
			}
		}
		return null;
	}

	/** The object a link holds in the named role. */
	public static Persistable roleObjectOf(BinaryLink link, String role) throws WTException {
		return roleObject(link, role);
	}

	/** The object a link holds in the named role, read through the role's getter (or roleA/roleB). */
	private static Persistable roleObject(BinaryLink link, String role) throws WTException {
		if (role == null || role.equals(BinaryLink.ROLE_AOBJECT_ROLE)) {
			return link.getRoleAObject();
		}
		if (role.equals(BinaryLink.ROLE_BOBJECT_ROLE)) {
			return link.getRoleBObject();
		}
		try {
			Method m = link.getClass().getMethod("get" + Character.toUpperCase(role.charAt(0)) + role.substring(1));
			Object v = m.invoke(link);
			return v instanceof WTReference ? ((WTReference) v).getObject() : (Persistable) v;
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new WTException(e, RESOURCE, "INVALID_ROLE", new Object[] { role, link.getClass().getName() });
		}
	}

	@Override
	public String getNextSequence(String sequenceName) throws WTException {
		return String.valueOf(DATASTORE.nextSequence(sequenceName));
	}

	/**
	 * The next value of the datastore sequence of the class (FileNameUSNSeq: FILENAMEUSN_SEQ),
	 * drawn through the method context's connection when the database has that sequence; else a
	 * sequence kept in this JVM.
	 */
	@Override
	public String getNextSequence(Class sequenceClass) throws WTException {
		String simple = sequenceClass.getSimpleName();
		String name = (simple.endsWith("Seq") ? simple.substring(0, simple.length() - 3) + "_SEQ" : simple).toLowerCase();
		wt.method.MethodContext context = wt.method.MethodContext.getContext(Thread.currentThread());
		if (context != null) {
			wt.pom.WTConnection conn = (wt.pom.WTConnection) context.getConnection();
			try (java.sql.PreparedStatement ps = conn.prepareStatement(
					"SELECT nextval(c.oid) FROM pg_class c WHERE c.relkind = 'S' AND c.relname = ? AND pg_table_is_visible(c.oid)")) {
				ps.setString(1, name);
				try (java.sql.ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						return String.valueOf(rs.getLong(1));
					}
				}
			} catch (java.sql.SQLException e) {
				throw new WTException(e);
			} finally {
				conn.release();
			}
		}
		return getNextSequence(sequenceClass.getName());
	}

	/** The rows of the open paging sessions, by session id. */
	private static final java.util.Map<Long, List<Object>> PAGING_SESSIONS = new java.util.concurrent.ConcurrentHashMap<>();

	public static java.util.Map<Long, List<Object>> getPagingSessionCache() {
		return PAGING_SESSIONS;
	}

	/**
	 * Opens a paging session over the rows of the statement: the session is stored (its id is the
	 * session id, its total count the number of rows), a PageResults row is stored for each result
	 * row, the rows are kept in the session cache, and the first page is answered.
	 */
	private PagingQueryResult openPagingSession(wt.query.BasicPageableQuerySpec spec) throws WTException {
		List<Object[]> rows = spec.evaluate();
		boolean single = spec.isSingleSelect();
		List<Object> elements = new ArrayList<>(rows.size());
		PagingSession session = new PagingSession();
		session.setTotalCount(rows.size());
		Transaction trx = new Transaction();
		try {
			trx.start();
			DATASTORE.insert(session);
			long sessionId = session.getSessionId();
			int order = 0;
			for (Object[] row : rows) {
				elements.add(single ? row[0] : row);
				PageResults pr = new PageResults();
				pr.sessionId = sessionId;
				pr.rowOrder = ++order;
				pr.groupOrder = order;
				for (int i = 0, k = 0; i < row.length && k < PageResults.OID_NAMES.length; i++) {
					if (row[i] instanceof Persistable && PersistenceHelper.isPersistent(row[i])) {
						pr.setOid(k++, PersistenceHelper.getObjectIdentifier((Persistable) row[i]).getId());
					}
				}
				DATASTORE.insert(pr);
			}
			trx.commit();
			trx = null;
		} finally {
			if (trx != null) {
				trx.rollback();
			}
		}
		PAGING_SESSIONS.put(session.getSessionId(), elements);
		return page(session.getSessionId(), elements, spec.getOffset(), spec.getRange());
	}

	/** A further page of an open session; a closed or expired session is gone. */
	private PagingQueryResult fetchPagingSession(wt.query.PagingSessionSpec spec) throws WTException {
		List<Object> elements = PAGING_SESSIONS.get(spec.getSessionId());
		if (elements == null || !DATASTORE.contains(ObjectIdentifier.newObjectIdentifier(PagingSession.class, spec.getSessionId()))) {
			throw new WTException(RESOURCE, "PAGING_SESSION_NOT_FOUND", new Object[] { spec.getSessionId() });
		}
		return page(spec.getSessionId(), elements, spec.getOffset(), spec.getRange());
	}

	private static PagingQueryResult page(long sessionId, List<Object> elements, int offset, int range) {
		int from = Math.min(offset, elements.size());
		int to = range < 0 ? elements.size() : Math.min(elements.size(), from + range);
		ObjectVector v = new ObjectVector(new ArrayList<>(elements.subList(from, to)));
		return new PagingQueryResult(v, sessionId, elements.size(), from);
	}

	/**
	 * Runs a batch update or delete on the stored objects of the target that satisfy its where
	 * expression, in the current transaction; answers the number of objects changed.
	 */
	public int execute(wt.fc.batch.BatchSpec spec) throws WTException {
		wt.query.ClassTableExpression target = spec.getTarget();
		QuerySpec qs = new QuerySpec(target.getTableClass());
		qs.setDescendantsIncluded(target.isDescendantsIncluded(), 0);
		if (spec.getWhere() != null) {
			qs.appendWhere(spec.getWhere());
		}
		int count = 0;
		for (Object[] row : qs.evaluate()) {
			Persistable p = (Persistable) row[0];
			if (spec instanceof wt.fc.batch.UpdateBatchSpec) {
				for (wt.fc.batch.UpdateColumnExpression c : ((wt.fc.batch.UpdateBatchSpec) spec).getUpdateColumns()) {
					Object value = c.getValue().value(row, 0, qs);
					wt.query.QueryValues.write(p, c.getTarget().getAttributeName(), value);
				}
				DATASTORE.rewrite(p);
			} else {
				DATASTORE.remove(p);
			}
			count++;
		}
		return count;
	}

	@Override
	public QueryResult query(StatementSpec spec, wt.pds.StandardACProcessor accessProcessor) throws WTException {
		QueryResult all = query(spec);
		ObjectVector v = new ObjectVector(all.size());
		while (all.hasMoreElements()) {
			Object row = all.nextElement();
			if (accessProcessor == null || accessProcessor.accept(row)) {
				v.addElement(row);
			}
		}
		return new QueryResult(v);
	}

	@Override
	public QueryResult query(StatementSpec spec) throws WTException {
		if (spec instanceof wt.query.BasicPageableQuerySpec) {
			return openPagingSession((wt.query.BasicPageableQuerySpec) spec);
		}
		if (spec instanceof wt.query.PagingSessionSpec) {
			return fetchPagingSession((wt.query.PagingSessionSpec) spec);
		}
		List<Object[]> rows = spec.evaluate();
		ObjectVector v = new ObjectVector(rows.size());
		boolean single = spec.isSingleSelect();
		for (Object[] row : rows) {
			v.addElement(single ? row[0] : row);
		}
		return new QueryResult(v);
	}

	@Override
	public void insert(Persistable obj) throws WTException {
		obj.checkAttributes();
		dispatch(PersistenceManagerEvent.PRE_INSERT, obj);
		DATASTORE.insert(obj);
		dispatch(PersistenceManagerEvent.POST_INSERT, obj);
	}

	@Override
	public void insert(WTCollection objs) throws WTException {
		all(objs, PersistenceManagerEvent.PRE_INSERT, p -> {
			p.checkAttributes();
			DATASTORE.insert(p);
		}, PersistenceManagerEvent.POST_INSERT);
	}

	@Override
	public void update(Persistable obj) throws WTException {
		update(obj, true);
	}

	@Override
	public void update(Persistable obj, boolean changeModifyDate) throws WTException {
		checkStored(obj);
		DATASTORE.update(obj, changeModifyDate);
		dispatch(PersistenceManagerEvent.UPDATE, obj);
	}

	@Override
	public void update(WTCollection objs) throws WTException {
		update(objs, true);
	}

	@Override
	public void update(WTCollection objs, boolean changeModifyDate) throws WTException {
		each(objs, p -> update(p, changeModifyDate));
	}

	@Override
	public void remove(Persistable obj) throws WTException {
		checkStored(obj);
		dispatch(PersistenceManagerEvent.PRE_REMOVE, obj);
		DATASTORE.remove(obj);
		dispatch(PersistenceManagerEvent.POST_REMOVE, obj);
	}

	@Override
	public void remove(WTSet objs) throws WTException {
		all(objs, PersistenceManagerEvent.PRE_REMOVE, p -> {
			checkStored(p);
			DATASTORE.remove(p);
		}, PersistenceManagerEvent.POST_REMOVE);
	}

	@Override
	public Persistable restore(ObjectIdentifier oid) throws WTException {
		return refresh(oid);
	}

	/** Locks the stored object until the current transaction ends (another transaction's lock is waited for). */
	@Override
	public Persistable lock(Persistable obj) throws WTException {
		return lock(obj, LOCK_WAIT_MILLIS);
	}

	@Override
	public void lock(Class table) throws WTException {
		DATASTORE.lock(table, LOCK_WAIT_MILLIS);
	}

	/** Without wait, an object locked by another transaction gives ObjectLockedException at once. */
	@Override
	public Persistable lock(Persistable obj, boolean wait) throws WTException {
		return lock(obj, wait ? LOCK_WAIT_MILLIS : 0L);
	}

	/** Waits for another transaction's lock up to retries times sleepTime milliseconds. */
	@Override
	public Persistable lock(Persistable obj, int retries, int sleepTime) throws WTException {
		return lock(obj, Math.max(0L, (long) retries * sleepTime));
	}

	private static final long LOCK_WAIT_MILLIS = wt.pom.DBProperties.getDBProperties().getServerProperty("wt.pom.lockWaitSeconds", 60) * 1000L;

	private Persistable lock(Persistable obj, long waitMillis) throws WTException {
		checkStored(obj);
		DATASTORE.lock(PersistenceHelper.getObjectIdentifier(obj), waitMillis);
		return DATASTORE.resolve(PersistenceHelper.getObjectIdentifier(obj));
	}

	@Override
	public void lock(WTCollection objs, int retries, int sleepTime) throws WTException {
		each(objs, this::lock);
	}

	@Override
	public QueryResult expand(Persistable obj, String role, Class linkClass, boolean onlyOtherSide) throws WTException {
		return navigate(obj, role, linkClass, onlyOtherSide);
	}

	@Override
	public QueryResult expand(Persistable obj, String role, QuerySpec spec, boolean onlyOtherSide) throws WTException {
		return navigate(obj, role, spec, onlyOtherSide);
	}
}
