// Stand-in for the platform's work-in-progress event: a checkout, check-in or undo of checkout of
// objects; the target map maps each original to its working copy (check-in: to the new iteration).
package wt.vc.wip;

import wt.events.KeyedEvent;
import wt.fc.collections.WTKeyedMap;

public class WorkInProgressServiceEvent extends KeyedEvent {
	private static final long serialVersionUID = 1L;
	private final WTKeyedMap targetMap;

	public WorkInProgressServiceEvent(Object source, String eventType, WTKeyedMap targetMap) {
		super(source, eventType, targetMap);
		this.targetMap = targetMap;
	}

	public WTKeyedMap getTargetMap() {
		return targetMap;
	}

	/** The original of a single-object event (the first key of the target map). */
	public Workable getOriginalCopy() {
		java.util.Iterator it = targetMap.keySet().iterator();
		return it.hasNext() ? (Workable) persistable(it.next()) : null;
	}

	/** The working copy of a single-object event (the value of the first key). */
	public Workable getWorkingCopy() {
		java.util.Iterator it = targetMap.keySet().iterator();
		return it.hasNext() ? (Workable) persistable(targetMap.get(it.next())) : null;
	}

	private static Object persistable(Object o) {
		return o instanceof wt.fc.WTReference ? ((wt.fc.WTReference) o).getObject() : o;
	}

	public static String generateEventKey(String eventType) {
		return generateEventKey(WorkInProgressServiceEvent.class, eventType);
	}
}
