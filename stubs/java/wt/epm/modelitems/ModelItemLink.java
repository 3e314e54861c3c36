// Stand-in for the platform's model item link: a model item (role A) uses a child model item master
// (role B) under a unique id.
package wt.epm.modelitems;

import wt.fc.ObjectToObjectLink;

public class ModelItemLink extends ObjectToObjectLink implements wt.ufid.Federatable {
	private static final long serialVersionUID = 1L;

	private long uniqueId;
	private wt.ufid.FederatableInfo federatableInfo;

	public ModelItemMaster getChildMaster() {
		return (ModelItemMaster) getRoleBObject();
	}

	public long getUniqueId() {
		return uniqueId;
	}

	public wt.ufid.FederatableInfo getFederatableInfo() {
		return federatableInfo;
	}

	public void setFederatableInfo(wt.ufid.FederatableInfo federatableInfo) {
		this.federatableInfo = federatableInfo;
	}
}
