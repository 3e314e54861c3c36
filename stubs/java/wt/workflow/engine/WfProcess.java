// Stand-in for the platform's workflow process: a process run for a business object, with its team and team template.
package wt.workflow.engine;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.team.TeamReference;

public class WfProcess extends WTObject {
	private static final long serialVersionUID = 1L;

	private ObjectReference businessObjectReference;
	private WfState state = WfState.OPEN_RUNNING;
	private TeamReference teamId;
	private ObjectReference teamTemplateId;
	private ProcessData context = new ProcessData();

	public ObjectReference getBusinessObjectReference() {
		return businessObjectReference;
	}

	public void setBusinessObjectReference(ObjectReference businessObjectReference) {
		this.businessObjectReference = businessObjectReference;
	}

	public WfState getState() {
		return state;
	}

	public void setState(WfState state) {
		this.state = state;
	}

	public TeamReference getTeamId() {
		return teamId;
	}

	public void setTeamId(TeamReference teamId) {
		this.teamId = teamId;
	}

	public ObjectReference getTeamTemplateId() {
		return teamTemplateId;
	}

	public void setTeamTemplateId(ObjectReference teamTemplateId) {
		this.teamTemplateId = teamTemplateId;
	}

	/** The process variables (primaryBusinessObject, ...). */
	public ProcessData getContext() {
		return context;
	}
}
