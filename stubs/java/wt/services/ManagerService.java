// Stand-in for the platform's registry of running services of a method server.
package wt.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ManagerService {
	/** Services by their registered interface, in start order. */
	private final Map<Class<?>, Manager> managers = new LinkedHashMap<>();

	synchronized void addManager(Class<?> serviceInterface, Manager manager) {
		managers.put(serviceInterface, manager);
	}

	public synchronized Manager getManager(Class<?> serviceInterface) {
		Manager m = managers.get(serviceInterface);
		if (m == null) {
			for (Manager candidate : managers.values()) {
				if (serviceInterface.isInstance(candidate)) {
					return candidate;
				}
			}
		}
		return m;
	}

	public synchronized List<Manager> getManagers() {
		return new ArrayList<>(managers.values());
	}

	synchronized void clear() {
		managers.clear();
	}
}
