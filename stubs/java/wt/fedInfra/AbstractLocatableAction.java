// Stand-in for the federation action framework's base of an action on locatable objects: the framework runs
// performAction for the current action of a request and handleError when it fails.
package wt.fedInfra;

import java.util.List;
import java.util.Map;

import wt.fc.WTReference;
import wt.fedInfra.schema.federationAction.jaxb.LocatableFedActionPackage;
import wt.util.WTException;

public abstract class AbstractLocatableAction {
	public abstract String getActionName();

	public abstract void performAction(FederationActionRequest request, FederationActionResponse response) throws WTException;

	/** The objects the packages name, by their local ids. */
	protected abstract Map<Object, WTReference> validateAndGetObjects(FederationActionRequest request,
			List<LocatableFedActionPackage> packages) throws WTException;

	public abstract void handleError(FederationActionRequest request, FederationActionResponse response) throws WTException;
}
