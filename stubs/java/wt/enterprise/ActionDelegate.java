// Stand-in for the platform's UI action delegate: decides whether an action applies to an object.
package wt.enterprise;

import wt.util.WTException;

public interface ActionDelegate {
	Boolean enableable(Object object) throws WTException;

	String getContextServiceName();
}
