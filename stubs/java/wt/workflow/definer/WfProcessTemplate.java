// Stand-in for the platform's workflow process template: a named iteration of a workflow definition.
package wt.workflow.definer;

import wt.fc.WTObject;

public class WfProcessTemplate extends WTObject {
	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
