// Stand-in for the platform's change loader state of one load: the objects made so far, the baseline members and virtual links
// collected from the lines, and the objects found for them.
package wt.change2;

import java.util.HashMap;
import java.util.Map;

public class LoadChangeBean {
	private static int beans;

	private final int count;
	private final Map persistableItemMap = new HashMap();
	private final Map baselineableMap = new HashMap();
	private final Map virtualLinkMap = new HashMap();
	private final Map itemMap = new HashMap();

	public LoadChangeBean() {
		synchronized (LoadChangeBean.class) {
			count = ++beans;
		}
	}

	/** The number of this load's bean, which the log lines carry. */
	public int getCount() {
		return count;
	}

	public Map getPersistableItemMap() {
		return persistableItemMap;
	}

	public Map getBaselineableMap() {
		return baselineableMap;
	}

	public Map getVirtualLinkMap() {
		return virtualLinkMap;
	}

	public Map getItemMap() {
		return itemMap;
	}
}
