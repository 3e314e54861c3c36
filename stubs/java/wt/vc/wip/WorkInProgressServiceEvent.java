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

	public static String generateEventKey(String eventType) {
		return generateEventKey(WorkInProgressServiceEvent.class, eventType);
	}
}
