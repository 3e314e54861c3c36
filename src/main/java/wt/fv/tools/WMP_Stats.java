/*
 * Collects mastered objects under their master ids and keeps the order they were added in.
 */
package wt.fv.tools;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Mastered objects whose iterations hold duplicate primary content, keyed by master id.
 */
public class WMP_Stats implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A LinkedHashMap, so the key set iterates in insertion order; putting an id that is already
	 * present replaces its object without moving it.
	 */
	private final LinkedHashMap<Long, WMP_Mastered> masteredObjs = new LinkedHashMap<Long, WMP_Mastered>();

	public void addMasteredObj(Long masterId, WMP_Mastered mastered) {
		masteredObjs.put(masterId, mastered);
	}

	public Set<Long> getMasteredObjMapKeySet() {
		return masteredObjs.keySet();
	}

	public WMP_Mastered getMasteredObj(Long masterId) {
		return masteredObjs.get(masterId);
	}
}
