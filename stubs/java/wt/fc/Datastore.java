// Part of the persistence stand-in: the objects stored in this JVM, by identifier, with the last
// stored state of each (to undo a modify on rollback) and the sequences.
package wt.fc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import wt.pom.Transaction;

public final class Datastore {
	private final Map<ObjectIdentifier, Persistable> objects = new LinkedHashMap<>();
	private final Map<ObjectIdentifier, Map<Field, Object>> stored = new HashMap<>();
	private final Map<String, AtomicLong> sequences = new HashMap<>();
	private final AtomicLong ids = new AtomicLong(100000);

	Datastore() {
	}

	public synchronized List<Object> objectsOf(Class c, boolean descendants) {
		List<Object> list = new ArrayList<>();
		for (Persistable p : objects.values()) {
			if (descendants ? c.isInstance(p) : p.getClass() == c) {
				list.add(TableRows.read(p));
			}
		}
		return list;
	}

	/** The stored class whose simple name is the table name (the datastore names tables after classes). */
	public synchronized Class classOfTable(String table) {
		for (Persistable p : objects.values()) {
			if (p.getClass().getSimpleName().equalsIgnoreCase(table)) {
				return p.getClass();
			}
		}
		return null;
	}

	/** The stored object of the identifier; ObjectNoLongerExistsException when it is not (or no longer) stored. */
	public synchronized Persistable resolve(ObjectIdentifier oid) {
		Persistable p = objects.get(oid);
		if (p == null) {
			throw new ObjectNoLongerExistsException("wt.fc.fcResource", "OBJECT_NO_LONGER_EXISTS", new Object[] { oid });
		}
		return p;
	}

	public synchronized boolean contains(ObjectIdentifier oid) {
		return oid != null && objects.containsKey(oid);
	}

	/** Keeps the object, then writes its table row outside the lock (the row may wait for another transaction). */
	void insert(Persistable p) throws wt.util.WTException {
		insertObject(p);
		TableRows.write(p);
	}

	private synchronized void insertObject(Persistable p) {
		PersistInfo info = p.getPersistInfo();
		if (info == null) {
			info = new PersistInfo();
			p.setPersistInfo(info);
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		ObjectIdentifier oid = ObjectIdentifier.newObjectIdentifier(p.getClass().getName(), ids.incrementAndGet());
		info.setObjectIdentifier(oid);
		info.setCreateStamp(now);
		info.setModifyStamp(now);
		info.setUpdateStamp(now);
		info.setUpdateCount(1);
		info.setPersisted(true);
		objects.put(oid, p);
		stored.put(oid, snapshot(p));
		final PersistInfo persistInfo = info;
		Transaction.addUndo(() -> {
			synchronized (this) {
				objects.remove(oid);
				stored.remove(oid);
			}
			persistInfo.setObjectIdentifier(null);
			persistInfo.setPersisted(false);
		});
	}

	void update(Persistable p, boolean changeModifyDate) throws wt.util.WTException {
		updateObject(p, changeModifyDate);
		TableRows.write(p);
	}

	private synchronized void updateObject(Persistable p, boolean changeModifyDate) {
		ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(p);
		resolve(oid);
		PersistInfo info = p.getPersistInfo();
		Map<Field, Object> before = stored.get(oid);
		Timestamp modify = info.getModifyStamp();
		Timestamp update = info.getUpdateStamp();
		int count = info.getUpdateCount();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		if (changeModifyDate) {
			info.setModifyStamp(now);
		}
		info.setUpdateStamp(now);
		info.setUpdateCount(count + 1);
		objects.put(oid, p);
		stored.put(oid, snapshot(p));
		Transaction.addUndo(() -> {
			synchronized (this) {
				restore(p, before);
				stored.put(oid, before);
			}
			info.setModifyStamp(modify);
			info.setUpdateStamp(update);
			info.setUpdateCount(count);
		});
	}

	/** Records the object's current state as stored, without touching its stamps (a batch update of columns). */
	void rewrite(Persistable p) throws wt.util.WTException {
		rewriteObject(p);
		TableRows.write(p);
	}

	private synchronized void rewriteObject(Persistable p) {
		ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(p);
		resolve(oid);
		PersistInfo info = p.getPersistInfo();
		Map<Field, Object> before = stored.get(oid);
		Timestamp modify = info.getModifyStamp();
		Timestamp update = info.getUpdateStamp();
		int count = info.getUpdateCount();
		stored.put(oid, snapshot(p));
		Transaction.addUndo(() -> {
			synchronized (this) {
				restore(p, before);
				stored.put(oid, before);
			}
			info.setModifyStamp(modify);
			info.setUpdateStamp(update);
			info.setUpdateCount(count);
		});
	}

	/** Drops the object, then deletes its table row outside the lock (the row may wait for another transaction). */
	void remove(Persistable p) throws wt.util.WTException {
		removeObject(p);
		TableRows.delete(p);
	}

	private synchronized void removeObject(Persistable p) {
		ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(p);
		Persistable current = resolve(oid);
		objects.remove(oid);
		Map<Field, Object> before = stored.remove(oid);
		current.getPersistInfo().setPersisted(false);
		p.getPersistInfo().setPersisted(false);
		Transaction.addUndo(() -> {
			synchronized (this) {
				objects.put(oid, current);
				stored.put(oid, before);
			}
			current.getPersistInfo().setPersisted(true);
			p.getPersistInfo().setPersisted(true);
		});
	}

	private final Map<Object, java.util.concurrent.locks.ReentrantLock> rowLocks = new HashMap<>();

	/** A table lock: the class's name stands for its table among the row locks. */
	void lock(Class table, long waitMillis) throws wt.pom.ObjectLockedException {
		lockKey(table.getName(), waitMillis);
	}

	/**
	 * Locks the stored object for the current transaction (another thread's lock on it is waited
	 * for up to waitMillis, then ObjectLockedException); the lock is given up when the outermost
	 * transaction commits or rolls back. Without a transaction there is nothing to hold it for.
	 */
	void lock(ObjectIdentifier oid, long waitMillis) throws wt.pom.ObjectLockedException {
		lockKey(oid, waitMillis);
	}

	private void lockKey(Object oid, long waitMillis) throws wt.pom.ObjectLockedException {
		if (!Transaction.isActiveTransaction()) {
			return;
		}
		java.util.concurrent.locks.ReentrantLock lock;
		synchronized (this) {
			lock = rowLocks.computeIfAbsent(oid, k -> new java.util.concurrent.locks.ReentrantLock());
		}
		if (lock.isHeldByCurrentThread()) {
			return;
		}
		boolean locked;
		try {
			locked = lock.tryLock(waitMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			locked = false;
		}
		if (!locked) {
			throw new wt.pom.ObjectLockedException("wt.pom.pomResource", "OBJECT_LOCKED", new Object[] { oid });
		}
		Transaction.addUnlock(lock::unlock);
	}

	synchronized long nextSequence(String name) {
		return sequences.computeIfAbsent(name, k -> new AtomicLong()).incrementAndGet();
	}

	private static List<Field> fields(Class c) {
		List<Field> fields = new ArrayList<>();
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && f.getType() != PersistInfo.class) {
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static Map<Field, Object> snapshot(Persistable p) {
		Map<Field, Object> values = new HashMap<>();
		for (Field f : fields(p.getClass())) {
			try {
				f.setAccessible(true);
				values.put(f, f.get(p));
			} catch (ReflectiveOperationException | RuntimeException e) {
				// a field the stand-in cannot read is not restored on rollback
			}
		}
		return values;
	}

	private static void restore(Persistable p, Map<Field, Object> values) {
		if (values == null) {
			return;
		}
		for (Map.Entry<Field, Object> e : values.entrySet()) {
			try {
				if (!Modifier.isFinal(e.getKey().getModifiers())) {
					e.getKey().set(p, e.getValue());
				}
			} catch (ReflectiveOperationException | RuntimeException ex) {
				// left as it is
			}
		}
	}
}
