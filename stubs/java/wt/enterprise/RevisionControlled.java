// Stand-in for the platform's revision-controlled business object: an iteration of a master,
// check-out capable, living in a cabinet.
package wt.enterprise;

import wt.fc.WTObject;
import wt.folder.CabinetBased;
import wt.folder.CabinetReference;
import wt.vc.IterationInfo;
import wt.vc.Mastered;
import wt.vc.wip.CheckoutInfo;
import wt.vc.wip.Workable;

public abstract class RevisionControlled extends WTObject implements Workable, CabinetBased, wt.folder.IteratedFoldered {
	private static final long serialVersionUID = 1L;

	private IterationInfo iterationInfo = new IterationInfo();
	private CheckoutInfo checkoutInfo = new CheckoutInfo();
	private CabinetReference cabinet;

	@Override
	public abstract Mastered getMaster();

	@Override
	public IterationInfo getIterationInfo() {
		return iterationInfo;
	}

	public wt.vc.IterationIdentifier getIterationIdentifier() {
		return iterationInfo.getIdentifier();
	}

	public void setIterationInfo(IterationInfo iterationInfo) {
		this.iterationInfo = iterationInfo;
	}

	@Override
	public boolean isLatestIteration() {
		return iterationInfo.isLatest();
	}

	public long getBranchIdentifier() {
		return iterationInfo.getBranchId();
	}

	@Override
	public CheckoutInfo getCheckoutInfo() {
		return checkoutInfo;
	}

	@Override
	public void setCheckoutInfo(CheckoutInfo checkoutInfo) {
		this.checkoutInfo = checkoutInfo;
	}

	@Override
	public CabinetReference getCabinet() {
		return cabinet;
	}

	@Override
	public void setCabinet(CabinetReference cabinet) {
		this.cabinet = cabinet;
	}

	public String getNumber() {
		return getMaster() == null ? null : getMaster().getNumber();
	}

	public String getName() {
		return getMaster() == null ? null : getMaster().getName();
	}

	/** An iteration lives in its master's container (for the subclasses that are contained). */
	private wt.inf.container.WTContained containedMaster() {
		return getMaster() instanceof wt.inf.container.WTContained ? (wt.inf.container.WTContained) getMaster() : null;
	}

	public wt.inf.container.WTContainerRef getContainerReference() {
		return containedMaster() == null ? null : containedMaster().getContainerReference();
	}

	public void setContainerReference(wt.inf.container.WTContainerRef containerReference) throws wt.util.WTPropertyVetoException {
		containedMaster().setContainerReference(containerReference);
	}

	public wt.inf.container.WTContainer getContainer() {
		return containedMaster() == null ? null : containedMaster().getContainer();
	}

	public void setContainer(wt.inf.container.WTContainer container) throws wt.util.WTPropertyVetoException, wt.util.WTException {
		containedMaster().setContainer(container);
	}

	public String getContainerName() {
		return containedMaster() == null ? null : containedMaster().getContainerName();
	}
}
