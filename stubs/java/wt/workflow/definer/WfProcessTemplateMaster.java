// Stand-in for the platform's workflow process template master: the name the template's iterations share.
package wt.workflow.definer;

import wt.fc.WTObject;

public class WfProcessTemplateMaster extends WTObject implements wt.vc.Mastered {
	private static final long serialVersionUID = 1L;

	private String name;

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
}
