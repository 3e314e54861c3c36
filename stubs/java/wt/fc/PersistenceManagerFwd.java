// Part of the persistence stand-in: the persistence manager as a client sees it (wt.method.HelperServiceFwd): in a tool
// logged in to the method server calls are sent to the method server, which runs them on its manager; in the method
// server and in any other JVM (a test, a stand-alone run) the JVM keeps its objects itself.
package wt.fc;

import wt.method.HelperServiceFwd;

public final class PersistenceManagerFwd {
	private PersistenceManagerFwd() {
	}

	static PersistenceManager newManager() {
		return HelperServiceFwd.of(PersistenceManager.class, PersistenceHelper.class, StandardPersistenceManager.getInstance());
	}
}
