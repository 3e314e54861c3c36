// Stand-in for the platform's workflow process template: a named iteration of a workflow definition.
package wt.workflow.definer;

public class WfProcessTemplate extends WfProcessDefinition {
	private static final long serialVersionUID = 1L;
}
