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

	private String comments;
	private Boolean locked = Boolean.FALSE;
	private Integer instanceType = Integer.valueOf(2);

	public static PreferenceInstance newPreferenceInstance() {
		return new PreferenceInstance();
	}

	/** The stored definition of the instance's preference name (or the one the settings give). */
	public PreferenceDefinition getPreferenceDefinition() throws wt.util.WTException {
		return definitionName == null ? null : PreferenceHelper.service.getPreferenceDefinition(definitionName);
	}

	public void setPreferenceDefinition(PreferenceDefinition definition) throws wt.util.WTPropertyVetoException {
		definitionName = definition == null ? null : definition.getName();
	}

	public PreferenceClient getClient() throws wt.util.WTException {
		return clientName == null ? null : PreferenceHelper.service.getPreferenceClient(clientName);
	}

	public void setClient(PreferenceClient client) throws wt.util.WTPropertyVetoException {
		clientName = client == null ? null : client.getName();
	}

	public void setWTContainer(WTContainer container) throws wt.util.WTException, wt.util.WTPropertyVetoException {
		containerReference = container == null ? null : WTContainerRef.newWTContainerRef(container);
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) throws wt.util.WTPropertyVetoException {
		this.comments = comments;
	}

	public Boolean getLocked() {
		return locked;
	}

	public void setLocked(Boolean locked) throws wt.util.WTPropertyVetoException {
		this.locked = locked;
	}

	/** 16 a user's value, 8 an application container's, 4 an organization's, 2 the site's. */
	public Integer getInstanceType() {
		return instanceType;
	}

	public void setInstanceType(int instanceType) throws wt.util.WTPropertyVetoException {
		this.instanceType = Integer.valueOf(instanceType);
	}
}
