// Stand-in for the platform's workflow process template: a named iteration of a workflow definition, of a template master, kept
// in a container's cabinet, checked out or in, and naming the process templates its sub-process activities run.
package wt.workflow.definer;

import java.util.ArrayList;
import java.util.List;

import wt.fc.ObjectReference;
import wt.folder.CabinetBased;
import wt.folder.CabinetReference;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.vc.IterationInfo;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.wip.CheckoutInfo;

public class WfProcessTemplate extends WfProcessDefinition implements Iterated, CabinetBased, WTContained {
	private static final long serialVersionUID = 1L;

	private ObjectReference masterReference;
	private IterationInfo iterationInfo = new IterationInfo();
	private CheckoutInfo checkoutInfo = new CheckoutInfo();
	private CabinetReference cabinet;
	private WTContainerRef containerReference;
	private final List<ObjectReference> subProcessTemplates = new ArrayList<>();

	@Override
	public Mastered getMaster() {
		return masterReference == null ? null : (Mastered) masterReference.getObject();
	}

	public void setMaster(WfProcessTemplateMaster master) throws WTException {
		masterReference = master == null ? null : ObjectReference.newObjectReference(master);
	}

	@Override
	public IterationInfo getIterationInfo() {
		return iterationInfo;
	}

	@Override
	public boolean isLatestIteration() {
		return iterationInfo.isLatest();
	}

	public CheckoutInfo getCheckoutInfo() {
		return checkoutInfo;
	}

	@Override
	public CabinetReference getCabinet() {
		return cabinet;
	}

	@Override
	public void setCabinet(CabinetReference cabinet) {
		this.cabinet = cabinet;
	}

	@Override
	public WfProcessTemplate getProcessTemplate() {
		return this;
	}

	@Override
	public WTContainerRef getContainerReference() {
		return containerReference;
	}

	@Override
	public void setContainerReference(WTContainerRef containerReference) {
		this.containerReference = containerReference;
	}

	@Override
	public WTContainer getContainer() {
		return containerReference == null ? null : (WTContainer) containerReference.getObject();
	}

	@Override
	public void setContainer(WTContainer container) throws WTException {
		containerReference = container == null ? null : WTContainerRef.newWTContainerRef(container);
	}

	@Override
	public String getContainerName() {
		return containerReference == null ? null : containerReference.getName();
	}

	/** The process templates (or their masters) that the template's sub-process activities run. */
	public List<ObjectReference> getSubProcessTemplates() {
		return subProcessTemplates;
	}
}
