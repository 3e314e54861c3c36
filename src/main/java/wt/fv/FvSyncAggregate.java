package wt.fv;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import wt.fc.PersistenceHelper;
import wt.intersvrcom.Site;
import wt.util.WTException;

/**
 * Keeps the set of sites whose vault configuration is synchronized with this master: a site is
 * added when it is stored, dropped when it is deleted; the system synchronization covers the
 * local site.
 */
public class FvSyncAggregate {
	private static final Set<Long> syncedSites = Collections.synchronizedSet(new HashSet<Long>());
	private static volatile boolean systemSyncScheduled = false;

	public static void checkCreateSyncForSiteOnPostStoreEvent(Site site) throws WTException {
		if (site != null && PersistenceHelper.isPersistent(site)) {
			syncedSites.add(PersistenceHelper.getObjectIdentifier(site).getId());
		}
	}

	public static void checkDeleteSyncForSiteOnPreDeleteEvent(Site site) throws WTException {
		if (site != null && PersistenceHelper.isPersistent(site)) {
			syncedSites.remove(PersistenceHelper.getObjectIdentifier(site).getId());
		}
	}

	public static void checkCreateSysSyncSchedule() {
		systemSyncScheduled = true;
	}

	public static boolean isSyncedSite(Site site) {
		return site != null && PersistenceHelper.isPersistent(site)
				&& syncedSites.contains(PersistenceHelper.getObjectIdentifier(site).getId());
	}

	public static boolean isSystemSyncScheduled() {
		return systemSyncScheduled;
	}
}
