// Stand-in for the platform's delete helper: marking an object for delete sends PRE_MARK_FOR_DELETE
// (vetoable) and then deletes it, POST_MARK_FOR_DELETE following.
package wt.fc.delete;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.util.WTException;

public class DeleteHelper {
	public static final Manager manager = new Manager();

	public static boolean isMarkedForDelete(Persistable obj) throws WTException {
		return !PersistenceHelper.isPersistent(obj);
	}

	public static class Manager {
		public void markForDelete(Persistable obj) throws WTException {
			dispatch(DeleteManagerEvent.PRE_MARK_FOR_DELETE, obj);
			PersistenceHelper.manager.delete(obj);
			dispatch(DeleteManagerEvent.POST_MARK_FOR_DELETE, obj);
		}

		private void dispatch(String eventType, Persistable obj) throws WTException {
			DeleteManagerEvent event = new DeleteManagerEvent(this, eventType, obj);
			wt.services.ManagerServiceFactory.getDefault().dispatchVetoableEvent(event, event.getEventKey());
		}
	}
}
