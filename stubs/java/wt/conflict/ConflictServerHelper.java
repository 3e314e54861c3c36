// Stand-in for the platform's server-side conflict helper: the resolutions a caller handed in are
// kept in the method context under "RESOLUTIONS_STORE" (a Vector of them per conflict code) and
// answered per conflict code and object.
package wt.conflict;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import wt.method.MethodContext;

public class ConflictServerHelper {
	private static final String RESOLUTIONS_STORE = "RESOLUTIONS_STORE";

	/** The resolutions in force from now on in the method context, in place of any given before. */
	@SuppressWarnings("unchecked")
	public static void setInputConflictResolutions(ConflictResolution[] resolutions) {
		Map<String, Vector> store = new HashMap<String, Vector>();
		for (int i = 0; resolutions != null && i < resolutions.length; i++) {
			store.computeIfAbsent(key(resolutions[i].getConflictCode()), k -> new Vector()).add(resolutions[i]);
		}
		MethodContext.getContext().put(RESOLUTIONS_STORE, store);
	}

	/**
	 * The input resolution for the conflict code that names the object, or one given for all
	 * objects; null when the caller gave none.
	 */
	@SuppressWarnings("unchecked")
	public static ConflictResolution getInputConflictResolutions(Object object, ConflictType type) {
		MethodContext mc = MethodContext.getContext();
		Map<String, Vector> store = mc == null ? null : (Map<String, Vector>) mc.get(RESOLUTIONS_STORE);
		Vector<ConflictResolution> resolutions = store == null || type == null ? null : store.get(key(type));
		if (resolutions == null) {
			return null;
		}
		ConflictResolution forAll = null;
		for (ConflictResolution resolution : resolutions) {
			if (resolution.objects.contains(object)) {
				return resolution;
			}
			if (resolution.objects.isEmpty() && forAll == null) {
				forAll = resolution;
			}
		}
		return forAll;
	}

	public static ResolutionType getResolution(Object object, ConflictType type) {
		ConflictResolution resolution = getInputConflictResolutions(object, type);
		return resolution == null ? null : resolution.getResolverCode();
	}

	private static String key(ConflictType type) {
		return type == null ? null : type.getStringValue();
	}
}
