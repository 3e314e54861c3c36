package wt.lifecycle;

import wt.fc.ObjectToObjectLink;
import wt.util.WTException;

/** Links a lifecycle-managed object (role A) to a record of its lifecycle history (role B). */
public class ObjectHistory extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;

	public static ObjectHistory newObjectHistory(LifeCycleManaged object, LifeCycleHistory history) throws WTException {
		ObjectHistory link = new ObjectHistory();
		link.initialize(object, history);
		return link;
	}

	public LifeCycleHistory getHistory() {
		return (LifeCycleHistory) getRoleBObject();
	}
}
