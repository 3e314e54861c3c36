// Stand-in for the platform's change activity (a task of a change notice).
package wt.change2;

import wt.fc.Item;

public class WTChangeActivity2 extends Item {
	private static final long serialVersionUID = 1L;
}
