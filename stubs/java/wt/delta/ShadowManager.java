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
}
