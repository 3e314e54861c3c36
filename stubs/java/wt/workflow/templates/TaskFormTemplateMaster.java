// Stand-in for the platform's task form template master.
package wt.workflow.templates;

public class TaskFormTemplateMaster extends wt.fc.WTObject {
	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
