// Stand-in for the platform's managed baseline: a named, stored baseline in a container.
package wt.vc.baseline;

import wt.fc.WTObject;

public class ManagedBaseline extends WTObject implements Baseline {
	private static final long serialVersionUID = 1L;
}
