// Stand-in for the federation action framework's request: the named attributes an action runs with
// (the application context of a business administrative change under "APPLICAITION_CONTEXT", ...) and the action being
// performed.
package wt.fedInfra;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import wt.fedInfra.schema.federationAction.jaxb.FedAction;

public class FederationActionRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, Object> attributes = new HashMap<>();
	private FedAction currentAction;

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/** The action of the request being performed. */
	public FedAction getCurrentAction() {
		return currentAction;
	}

	public void setCurrentAction(FedAction currentAction) {
		this.currentAction = currentAction;
	}
}
