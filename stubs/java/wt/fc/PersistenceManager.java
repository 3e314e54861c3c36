// Stand-in for the platform's client-side persistence manager.
package wt.fc;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTSet;
import wt.pds.StatementSpec;
import wt.query.QuerySpec;
import wt.util.WTException;

public interface PersistenceManager {
	Persistable save(Persistable obj) throws WTException;

	WTCollection save(WTCollection objs) throws WTException;

	Persistable store(Persistable obj) throws WTException;

	WTCollection store(WTCollection objs) throws WTException;

	Persistable modify(Persistable obj) throws WTException;

	WTCollection modify(WTCollection objs) throws WTException;

	Persistable delete(Persistable obj) throws WTException;

	WTSet delete(WTSet objs) throws WTException;

	Persistable refresh(Persistable obj) throws WTException;

	Persistable refresh(Persistable obj, boolean fullRefresh) throws WTException;

	Persistable refresh(ObjectIdentifier oid) throws WTException;

	Persistable lockAndRefresh(Persistable obj) throws WTException;

	QueryResult find(StatementSpec spec) throws WTException;

	QueryResult find(Class linkClass, Persistable obj1, String role1, Persistable obj2) throws WTException;

	QueryResult navigate(Persistable obj, String role, Class linkClass) throws WTException;

	QueryResult navigate(Persistable obj, String role, Class linkClass, boolean onlyOtherSide) throws WTException;

	QueryResult navigate(Persistable obj, String role, QuerySpec spec, boolean onlyOtherSide) throws WTException;

	String getNextSequence(String sequenceName) throws WTException;

	String getNextSequence(Class sequenceClass) throws WTException;
}
