// Stand-in for the platform's workflow process template master: the name the template's iterations share, in a container.
package wt.workflow.definer;

import wt.fc.WTObject;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;

public class WfProcessTemplateMaster extends WTObject implements wt.vc.Mastered, wt.inf.container.WTContained {
	private static final long serialVersionUID = 1L;

	private String name;
	private WTContainerRef containerReference;

	public static WfProcessTemplateMaster newWfProcessTemplateMaster() {
		return new WfProcessTemplateMaster();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Workflow template masters are known by name only. */
	@Override
	public String getNumber() {
		return null;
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
}
