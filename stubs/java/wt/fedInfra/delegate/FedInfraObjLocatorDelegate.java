// Stand-in for the federation infrastructure's object locator delegate: finds the local objects of
// ids that a remote repository gave its objects.
package wt.fedInfra.delegate;

import java.util.Collection;
import java.util.Map;

import wt.fc.WTReference;
import wt.util.WTException;

public interface FedInfraObjLocatorDelegate {
	/** The local objects found for the ids (keys as given) that came from the repository. */
	Map<Object, WTReference> locateObjects(Collection<?> ids, String repository) throws WTException;
}
