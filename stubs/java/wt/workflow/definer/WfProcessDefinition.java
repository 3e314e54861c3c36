// Stand-in for the platform's workflow process definition: the definition a process template iteration runs.
package wt.workflow.definer;

import wt.fc.WTObject;

public class WfProcessDefinition extends WTObject {
	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
