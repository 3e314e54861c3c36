// Stand-in for the platform's preference instance: a preference definition's value set for a client (application) in a container.
package wt.preference;

import wt.fc.WTObject;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;

public class PreferenceInstance extends WTObject {
	private static final long serialVersionUID = 1L;

	private String definitionName;

	private String clientName;

	private WTContainerRef containerReference;
	private String value;
	private wt.fc.ObjectReference userReference;


	public wt.fc.ObjectReference getUserReference() {
		return userReference;
	}

	public void setUserReference(wt.fc.ObjectReference userReference) {
		this.userReference = userReference;
	}

	public PreferenceInstance() {
	}

	public PreferenceInstance(String definitionName, String clientName, WTContainerRef containerReference) {
		this.definitionName = definitionName;
		this.clientName = clientName;
		this.containerReference = containerReference;
	}

	public String getDefinitionName() {
		return definitionName;
	}

	public String getClientName() {
		return clientName;
	}

	public WTContainerRef getContainerReference() {
		return containerReference;
	}

	public WTContainer getWTContainer() {
		return containerReference == null ? null : containerReference.getReferencedContainer();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** The user the value is set for; null for a value of the whole site. */
	public wt.org.WTUser getWTUser() {
		return userReference == null ? null : (wt.org.WTUser) userReference.getObject();
	}

	public void setWTUser(wt.org.WTUser user) throws wt.util.WTException {
		userReference = user == null ? null : wt.fc.ObjectReference.newObjectReference(user);
	}
}
