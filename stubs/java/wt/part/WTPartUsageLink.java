// Stand-in for the platform's part usage link: a part iteration (role A, usedBy) uses a part
// master (role B, uses).
package wt.part;

import wt.fc.ObjectToObjectLink;
import wt.generic.GenericizableUsageLink;
import wt.util.WTException;

public class WTPartUsageLink extends ObjectToObjectLink implements GenericizableUsageLink, wt.ufid.Federatable {
	private static final long serialVersionUID = 1L;

	public static WTPartUsageLink newWTPartUsageLink(WTPart usedBy, WTPartMaster uses) throws WTException {
		WTPartUsageLink link = new WTPartUsageLink();
		link.initialize(usedBy, uses);
		return link;
	}

	public WTPart getUsedBy() {
		return (WTPart) getRoleAObject();
	}

	public WTPartMaster getUses() {
		return (WTPartMaster) getRoleBObject();
	}

	private wt.ufid.FederatableInfo federatableInfo;

	public wt.ufid.FederatableInfo getFederatableInfo() {
		return federatableInfo;
	}

	public void setFederatableInfo(wt.ufid.FederatableInfo federatableInfo) {
		this.federatableInfo = federatableInfo;
	}

	private wt.build.BuildReference sourceIdentification;
	private Quantity quantity = new Quantity();
	private SyncedWithCADStatus cadSynchronized;

	public wt.build.BuildReference getSourceIdentification() {
		return sourceIdentification;
	}

	public void setSourceIdentification(wt.build.BuildReference sourceIdentification) throws wt.util.WTPropertyVetoException {
		this.sourceIdentification = sourceIdentification;
	}

	public Quantity getQuantity() {
		return quantity;
	}

	public SyncedWithCADStatus getCadSynchronized() {
		return cadSynchronized;
	}

	public void setCadSynchronized(SyncedWithCADStatus cadSynchronized) throws wt.util.WTPropertyVetoException {
		this.cadSynchronized = cadSynchronized;
	}
}
