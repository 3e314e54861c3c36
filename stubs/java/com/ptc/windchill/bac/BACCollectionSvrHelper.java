// Stand-in for the business administrative change framework's server-side collection helper: the objects a query's id column
// selects, containers by their organization or application container names, and containers' paths; the method context's
// container and domain caches.
package com.ptc.windchill.bac;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.ptc.windchill.bac.specfile.jaxb.ContainerType;

import wt.admin.AdministrativeDomain;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.method.MethodContext;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class BACCollectionSvrHelper {
	/** The method context's caches of the containers and domains a change works in. */
	public static final String CONTAINERS_MAP_KEY = "CONTAINERS_MAP_KEY";
	public static final String DOMAINS_MAP_KEY = "DOMAINS_MAP_KEY";

	/** The container classes of the spec file's application container types. */
	private static final Map<String, String> APP_CONTAINER_CLASSES = Map.of(ContainerType.PRODUCT.value(), "wt.pdmlink.PDMLinkProduct",
			ContainerType.PROJECT.value(), "wt.projmgmt.admin.Project2", ContainerType.PROGRAM.value(), "java.lang.Object",
			ContainerType.LIBRARY.value(), "wt.inf.library.WTLibrary");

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

	/** The organization containers of the names, by container path. */
	public static Map<String, WTContainer> getOrgContainers(List<String> names) throws WTException {
		return byPath(getWCOrgContainers(names), null, null);
	}

	/**
	 * The application containers of the spec file type (any type when null) whose names the map holds, each in the
	 * organization the map gives for its name, by container path.
	 */
	public static Map<String, WTContainer> findAppContainers(String type, Map<String, String> nameToOrg) throws WTException {
		return byPath(getWCAppContainers(new ArrayList<>(nameToOrg.keySet())), type == null ? null : APP_CONTAINER_CLASSES.get(type),
				nameToOrg);
	}

	/** Adds containers (by path) to the method context's container cache. */
	public static void addContainersToContext(Map<String, WTContainer> containers) {
		addToContext(CONTAINERS_MAP_KEY, containers);
	}

	/** Adds domains (by domain path) to the method context's domain cache. */
	public static void addDomainsToContext(Map<String, AdministrativeDomain> domains) {
		addToContext(DOMAINS_MAP_KEY, domains);
	}

	@SuppressWarnings("unchecked")
	private static void addToContext(String key, Map map) {
		MethodContext mc = MethodContext.getContext();
		Map cached = (Map) mc.get(key);
		if (cached == null) {
			mc.put(key, new HashMap(map));
		} else {
			cached.putAll(map);
		}
	}

	private static Map<String, WTContainer> byPath(WTHashSet containers, String className, Map<String, String> nameToOrg) throws WTException {
		Map<String, WTContainer> found = new HashMap<>();
		for (Iterator it = containers.persistableIterator(); it.hasNext();) {
			WTContainer container = (WTContainer) it.next();
			String path = WTContainerHelper.getPath(container);
			Map<String, String> names = BACServerHelper.getContainerNameMapFromContainerPath(path);
			if ((className == null || className.equals(names.get(BACServerHelper.APP_CONTAINER_TYPE)))
					&& (nameToOrg == null || Objects.equals(nameToOrg.get(container.getName()), names.get(BACServerHelper.ORG_CONTAINER)))) {
				found.put(path, container);
			}
		}
		return found;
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
