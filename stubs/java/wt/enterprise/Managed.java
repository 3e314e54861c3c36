// Stand-in for the platform's managed business object (change and promotion objects).
package wt.enterprise;

import wt.fc.WTObject;

public abstract class Managed extends WTObject {
	private static final long serialVersionUID = 1L;
}
