// Stand-in for the platform's server-side persistence manager: the low-level operations.
package wt.fc;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTSet;
import wt.pds.StatementSpec;
import wt.query.QuerySpec;
import wt.util.WTException;

public interface PersistenceManagerSvr {
	QueryResult query(StatementSpec spec) throws WTException;

	/** The query's result, keeping only the rows the access processor accepts. */
	QueryResult query(StatementSpec spec, wt.pds.StandardACProcessor accessProcessor) throws WTException;

	int execute(wt.fc.batch.BatchSpec spec) throws WTException;

	void insert(Persistable obj) throws WTException;

	void insert(WTCollection objs) throws WTException;

	void update(Persistable obj) throws WTException;

	void update(Persistable obj, boolean changeModifyDate) throws WTException;

	void update(WTCollection objs) throws WTException;

	void update(WTCollection objs, boolean changeModifyDate) throws WTException;

	void remove(Persistable obj) throws WTException;

	void remove(WTSet objs) throws WTException;

	Persistable restore(ObjectIdentifier oid) throws WTException;

	/** A fresh copy of the stored object. */
	default Persistable restore(Persistable obj) throws WTException {
		return restore(obj.getPersistInfo().getObjectIdentifier());
	}

	Persistable lock(Persistable obj) throws WTException;

	/** Locks the table of the class until the transaction ends. */
	void lock(Class table) throws WTException;

	Persistable lock(Persistable obj, boolean wait) throws WTException;

	Persistable lock(Persistable obj, int retries, int sleepTime) throws WTException;

	void lock(WTCollection objs, int retries, int sleepTime) throws WTException;

	QueryResult expand(Persistable obj, String role, Class linkClass, boolean onlyOtherSide) throws WTException;

	/**
	 * Inserts a copy of the link (its attributes kept) with the named role set to roleObject and,
	 * when otherRoleObject is not null, the other role set to it.
	 */
	default BinaryLink copyLink(BinaryLink link, Persistable roleObject, String role, Persistable otherRoleObject) throws WTException {
		boolean roleA = PersistenceHelper.isEquivalent(StandardPersistenceManager.roleObjectOf(link, role), link.getRoleAObject());
		BinaryLink copy;
		try {
			copy = (BinaryLink) link.getClass().getDeclaredConstructor().newInstance();
			for (Class c = link.getClass(); c != null && c != WTObject.class; c = c.getSuperclass()) {
				for (java.lang.reflect.Field f : c.getDeclaredFields()) {
					if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
						f.setAccessible(true);
						f.set(copy, f.get(link));
					}
				}
			}
			set(copy, roleA, roleObject);
			if (otherRoleObject != null) {
				set(copy, !roleA, otherRoleObject);
			}
		} catch (ReflectiveOperationException e) {
			throw new WTException(e);
		}
		insert(copy);
		return copy;
	}

	private static void set(BinaryLink link, boolean roleA, Persistable obj) {
		try {
			if (roleA) {
				link.setRoleAObject(obj);
			} else {
				link.setRoleBObject(obj);
			}
		} catch (wt.util.WTPropertyVetoException e) {
			throw new wt.util.WTRuntimeException(e);
		}
	}

	QueryResult expand(Persistable obj, String role, QuerySpec spec, boolean onlyOtherSide) throws WTException;
}
