// Stand-in for the platform's change loader virtual link: a link class and the number of its role A object, with the numbers of the
// role B objects per persistable type, collected over load lines and resolved once all lines are read.
package wt.change2;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class VirtualLink {
	private final String persistable;
	private final Class binaryLinkClass;
	private final Map<Class, Set<String>> persistables = new HashMap<>();

	public VirtualLink(String persistable, Class binaryLinkClass) {
		this.persistable = persistable;
		this.binaryLinkClass = binaryLinkClass;
	}

	public String getPersistable() {
		return persistable;
	}

	public Class getBinaryLinkClass() {
		return binaryLinkClass;
	}

	public void addPersistable(Class persistableType, String number) {
		persistables.computeIfAbsent(persistableType, k -> new LinkedHashSet<>()).add(number);
	}

	public Set<String> getPersistables(Class persistableType) {
		Set<String> numbers = persistables.get(persistableType);
		return numbers == null ? new LinkedHashSet<>() : numbers;
	}

	public Set<Class> getPersistableTypes() {
		return persistables.keySet();
	}

	@Override
	public String toString() {
		return binaryLinkClass.getName() + "[" + persistable + " -> " + persistables + "]";
	}
}
