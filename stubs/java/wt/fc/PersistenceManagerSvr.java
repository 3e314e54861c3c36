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

	Persistable lock(Persistable obj, boolean wait) throws WTException;

	Persistable lock(Persistable obj, int retries, int sleepTime) throws WTException;

	void lock(WTCollection objs, int retries, int sleepTime) throws WTException;

	QueryResult expand(Persistable obj, String role, Class linkClass, boolean onlyOtherSide) throws WTException;

	QueryResult expand(Persistable obj, String role, QuerySpec spec, boolean onlyOtherSide) throws WTException;
}
