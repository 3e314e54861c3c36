// Stand-in for the platform's server-side conflict helper: the resolutions a caller handed in are
// kept in the method context under "RESOLUTIONS_STORE" and answered per conflict code and object.
package wt.conflict;

import java.util.ArrayList;
import java.util.List;

import wt.method.MethodContext;

public class ConflictServerHelper {
	private static final String RESOLUTIONS_STORE = "RESOLUTIONS_STORE";

	public static void setInputConflictResolutions(ConflictResolution[] resolutions) {
		MethodContext mc = MethodContext.getContext();
		List<ConflictResolution> store = store(mc, true);
		for (int i = 0; resolutions != null && i < resolutions.length; i++) {
			store.add(resolutions[i]);
		}
	}

	/**
	 * The input resolution for the conflict code that names the object, or one given for all
	 * objects; null when the caller gave none.
	 */
	public static ConflictResolution getInputConflictResolutions(Object object, ConflictType type) {
		List<ConflictResolution> store = store(MethodContext.getContext(), false);
		if (store == null || type == null) {
			return null;
		}
		ConflictResolution forAll = null;
		for (ConflictResolution resolution : store) {
			if (type.equals(resolution.getConflictCode())) {
				if (resolution.getObjectCollection().contains(object)) {
					return resolution;
				}
				if (resolution.getObjectCollection().isEmpty() && forAll == null) {
					forAll = resolution;
				}
			}
		}
		return forAll;
	}

	public static ResolutionType getResolution(Object object, ConflictType type) {
		ConflictResolution resolution = getInputConflictResolutions(object, type);
		return resolution == null ? null : resolution.getResolverCode();
	}

	@SuppressWarnings("unchecked")
	private static List<ConflictResolution> store(MethodContext mc, boolean create) {
		if (mc == null) {
			return null;
		}
		List<ConflictResolution> store = (List<ConflictResolution>) mc.get(RESOLUTIONS_STORE);
		if (store == null && create) {
			store = new ArrayList<ConflictResolution>();
			mc.put(RESOLUTIONS_STORE, store);
		}
		return store;
	}
}
