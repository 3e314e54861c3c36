// Stand-in for the business administrative change framework's server-side collection helper: the objects a query's id column
// selects, containers by their organization or application container names, and containers' paths.
package com.ptc.windchill.bac;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class BACCollectionSvrHelper {
	/** The objects of the class whose ids the query's first column selects. */
	public static WTCollection getOidCollectionFromQuery(QuerySpec qs, Class c) throws WTException {
		WTHashSet collection = new WTHashSet();
		QueryResult qr = PersistenceServerHelper.manager.query(qs);
		while (qr.hasMoreElements()) {
			Object id = ((Object[]) qr.nextElement())[0];
			collection.add(ObjectIdentifier.newObjectIdentifier(c, ((Number) id).longValue()));
		}
		return collection;
	}

	public static List<String> getContainerPaths(WTHashSet containers) throws WTException {
		List<String> paths = new ArrayList<>();
		for (Iterator it = containers.persistableIterator(); it.hasNext();) {
			paths.add(WTContainerHelper.getPath((WTContainer) it.next()));
		}
		return paths;
	}

	/** The organization containers of the names. */
	public static WTHashSet getWCOrgContainers(List<String> names) throws WTException {
		return containersNamed(OrgContainer.class, names, false);
	}

	/** The application containers (neither organization nor exchange) of the names. */
	public static WTHashSet getWCAppContainers(List<String> names) throws WTException {
		return containersNamed(WTContainer.class, names, true);
	}

	private static WTHashSet containersNamed(Class c, List<String> names, boolean applicationOnly) throws WTException {
		WTHashSet containers = new WTHashSet();
		if (names == null || names.isEmpty()) {
			return containers;
		}
		QuerySpec qs = new QuerySpec(c);
		qs.appendWhere(new SearchCondition(c, "containerInfo.name", names.toArray(new String[names.size()]), true, false), new int[] { 0 });
		QueryResult qr = PersistenceServerHelper.manager.query(qs);
		while (qr.hasMoreElements()) {
			Object container = qr.nextElement();
			if (!applicationOnly || !(container instanceof OrgContainer || container instanceof ExchangeContainer)) {
				containers.add(container);
			}
		}
		return containers;
	}
}
