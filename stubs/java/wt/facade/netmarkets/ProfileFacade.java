// Stand-in for the platform's profile facade: the UI access of a profile group, kept per group in
// the JVM - the UI components (actions) each role has enabled and the display status of attributes.
package wt.facade.netmarkets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import wt.fc.PersistenceHelper;
import wt.org.WTGroup;
import wt.util.WTException;

public class ProfileFacade {
	/** Category under which a profile's attribute statuses are listed (they hold for every role). */
	public static final String ATTRIBUTES = "ATTRIBUTES";

	private static final Map<Object, Map<String, HashMap<String, Object>>> ACCESS = new ConcurrentHashMap<>();

	private static Map<String, HashMap<String, Object>> accessOf(WTGroup group) {
		return ACCESS.computeIfAbsent(PersistenceHelper.getObjectIdentifier(group), k -> new ConcurrentHashMap<>());
	}

	/** Per role (and ATTRIBUTES), the component or attribute names and their status. */
	public Map getProfileAccessMap(WTGroup group) throws WTException {
		return new HashMap<>(accessOf(group));
	}

	/** Every action component of any profile, each with no role checked yet. */
	public HashMap getProfileComponentList() throws WTException {
		HashMap<String, List<String>> components = new HashMap<>();
		for (Map<String, HashMap<String, Object>> access : ACCESS.values()) {
			for (Map.Entry<String, HashMap<String, Object>> e : access.entrySet()) {
				if (!ATTRIBUTES.equals(e.getKey())) {
					for (String component : e.getValue().keySet()) {
						components.put(component, new ArrayList<>());
					}
				}
			}
		}
		return components;
	}

	/** The roles each component lists are the ones it is enabled for in the group. */
	public void processActions(WTGroup group, HashMap components) throws WTException {
		Map<String, HashMap<String, Object>> access = accessOf(group);
		for (Object o : components.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			for (Map.Entry<String, HashMap<String, Object>> role : access.entrySet()) {
				if (!ATTRIBUTES.equals(role.getKey())) {
					role.getValue().remove(e.getKey());
				}
			}
			for (Object role : (List) e.getValue()) {
				access.computeIfAbsent((String) role, r -> new HashMap<>()).put((String) e.getKey(), "ENABLED");
			}
		}
	}

	/** Sets the display status of attributes (persisted name to status) in the group. */
	public void processAttributes(WTGroup group, HashMap statuses) throws WTException {
		accessOf(group).computeIfAbsent(ATTRIBUTES, r -> new HashMap<>()).putAll(statuses);
	}

	/** Drops the attribute statuses of the group that the list does not name. */
	public void processDeletedAttributes(WTGroup group, List names) throws WTException {
		HashMap<String, Object> attributes = accessOf(group).get(ATTRIBUTES);
		if (attributes != null) {
			attributes.keySet().retainAll(names);
		}
	}

	/** Role access is read from the groups each time here; there is no cache to reset. */
	public void resetRoleAccessCache() {
	}
}
