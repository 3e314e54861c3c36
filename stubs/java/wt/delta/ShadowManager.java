// Stand-in for the platform's delta shadow registry: what a delta export registered as exported, committed with the export.
package wt.delta;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import wt.fc.collections.WTCollection;

public class ShadowManager {

	private static final Set<Object> REGISTERED = Collections.synchronizedSet(new HashSet<Object>());

	private final DeltaListManager lists;

	ShadowManager(DeltaListManager lists) {
		this.lists = lists;
	}

	/** Registers the new and changed objects of this delta export as exported. */
	public void commitRegistration() {
		for (DeltaType type : new DeltaType[] { DeltaType.NEW, DeltaType.CHANGED }) {
			WTCollection c = lists.get(type);
			if (c != null) {
				REGISTERED.addAll(c.persistableCollection());
			}
		}
	}

	public static boolean isRegistered(Object persistable) {
		return REGISTERED.contains(persistable);
	}

	/**
	 * Sorts the embedded objects of the primary objects (primary -> set of embedded references)
	 * into those not registered as exported before (NEW) and those that were (UNCHANGED); they are
	 * registered with the export's commit.
	 */
	public java.util.HashMap<DeltaType, WTCollection> registerEmbeddedObjects(wt.fc.collections.WTKeyedMap dependents,
			Set<String> containers) throws wt.util.WTPropertyVetoException {
		java.util.HashMap<DeltaType, WTCollection> result = new java.util.HashMap<DeltaType, WTCollection>();
		result.put(DeltaType.NEW, new wt.fc.collections.WTHashSet());
		result.put(DeltaType.UNCHANGED, new wt.fc.collections.WTHashSet());
		for (Object set : dependents.values()) {
			for (Object ref : (java.util.Collection) set) {
				Object o = ref instanceof wt.fc.ObjectReference ? ((wt.fc.ObjectReference) ref).getObject() : ref;
				result.get(isRegistered(o) ? DeltaType.UNCHANGED : DeltaType.NEW).add(o);
			}
		}
		WTCollection added = lists.get(DeltaType.NEW);
		if (added == null) {
			lists.put(DeltaType.NEW, result.get(DeltaType.NEW));
		} else {
			added.addAll(result.get(DeltaType.NEW));
		}
		return result;
	}
}
