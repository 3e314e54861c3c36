// Stand-in for the platform's workflow process states.
package wt.workflow.engine;

public enum WfState {
	OPEN_RUNNING, OPEN_NOT_RUNNING, CLOSED_COMPLETED, CLOSED_TERMINATED, CLOSED_ABORTED
}
