// Stand-in for the platform's negotiation of cache mastership among clustered server managers.
// Without a cluster (wt.cache.master.HAClusterMastershipEnabled false) this server manager is
// the master and nothing is negotiated; listeners are told of mastership changes.
package wt.manager;

import java.util.EventObject;
import java.util.concurrent.CopyOnWriteArrayList;

import wt.util.WTProperties;

public class CacheMasterNegotiator {
	public interface MastershipChangeListener {
		void mastershipChanged(EventObject event);
	}

	private static final CopyOnWriteArrayList<MastershipChangeListener> listeners = new CopyOnWriteArrayList<>();
	private static volatile boolean running;

	public static boolean isHAClusterMastershipEnabled() {
		try {
			return WTProperties.getLocalProperties().getProperty("wt.cache.master.HAClusterMastershipEnabled", false);
		} catch (Exception e) {
			return false;
		}
	}

	public static void addMastershipChangeListener(MastershipChangeListener l) {
		listeners.add(l);
	}

	public static synchronized void start() {
		if (!running) {
			running = true;
			EventObject e = new EventObject(CacheMasterNegotiator.class);
			listeners.forEach(l -> l.mastershipChanged(e));
		}
	}

	public static synchronized void shutdown() {
		running = false;
	}
}
