// Stand-in for the platform's work-in-progress service: the original copy of a working copy.
package wt.vc.wip;

import wt.util.WTException;

public interface WorkInProgressService {
	Workable originalCopyOf(Workable workingCopy) throws WTException, WorkInProgressException;

	/** The folder checked-out copies go to: the session principal's personal cabinet, made on first use. */
	default wt.folder.Folder getCheckoutFolder() throws WTException {
		String user = wt.session.SessionHelper.manager.getPrincipal().getName();
		wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find(new wt.query.QuerySpec(wt.folder.Cabinet.class));
		while (qr.hasMoreElements()) {
			wt.folder.Cabinet c = (wt.folder.Cabinet) qr.nextElement();
			if (c.isPersonalCabinet() && user.equals(c.getName())) {
				return c;
			}
		}
		wt.folder.Cabinet c = new wt.folder.Cabinet();
		c.setName(user);
		c.setPersonalCabinet(true);
		return (wt.folder.Cabinet) wt.fc.PersistenceHelper.manager.store(c);
	}
}
