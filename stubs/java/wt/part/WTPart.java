// Stand-in for the platform's WTPart: a revision-controlled iteration of a WTPartMaster.
package wt.part;

import wt.enterprise.RevisionControlled;
import wt.util.WTException;
import wt.vc.Mastered;

public class WTPart extends RevisionControlled implements wt.maturity.Promotable, wt.generic.Genericizable, wt.build.BuildTarget, wt.ufid.Federatable, wt.inf.container.WTContained {
	private static final long serialVersionUID = 1L;

	private WTPartMaster master;
	private String description;
	private wt.lifecycle.LifeCycleState state = new wt.lifecycle.LifeCycleState();
	private wt.team.TeamReference teamId;
	private wt.vc.VersionInfo versionInfo = new wt.vc.VersionInfo();
	private boolean collapsible;

	public static WTPart newWTPart(String number, String name) throws WTException {
		WTPart object = new WTPart();
		object.master = WTPartMaster.newWTPartMaster(number, name);
		return object;
	}

	@Override
	public WTPartMaster getMaster() {
		return master;
	}

	public void setMaster(WTPartMaster master) {
		this.master = master;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public wt.fc.ObjectReference getMasterReference() throws WTException {
		return master == null ? null : wt.fc.ObjectReference.newObjectReference(master);
	}

	public wt.vc.VersionInfo getVersionInfo() {
		return versionInfo;
	}

	@Override
	public wt.vc.VersionIdentifier getVersionIdentifier() {
		return versionInfo.getIdentifier();
	}

	public boolean isCollapsible() {
		return collapsible;
	}

	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
	}

	public wt.lifecycle.State getLifeCycleState() {
		return state.getState();
	}

	public wt.lifecycle.LifeCycleState getState() {
		return state;
	}

	public wt.team.TeamReference getTeamId() {
		return teamId;
	}

	public void setTeamId(wt.team.TeamReference teamId) {
		this.teamId = teamId;
	}

	private wt.ufid.FederatableInfo federatableInfo;

	public wt.ufid.FederatableInfo getFederatableInfo() {
		return federatableInfo;
	}

	public void setFederatableInfo(wt.ufid.FederatableInfo federatableInfo) {
		this.federatableInfo = federatableInfo;
	}
}
