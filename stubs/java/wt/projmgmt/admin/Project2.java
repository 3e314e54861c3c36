// Stand-in for the platform's project container.
package wt.projmgmt.admin;

import wt.inf.container.AbstractWTContainer;

public class Project2 extends AbstractWTContainer implements wt.inf.team.ContainerTeamManaged {
	private static final long serialVersionUID = 1L;
	private int pseudoType;

	public static Project2 newProject2() throws wt.util.WTException {
		Project2 project = new Project2();
		project.initialize();
		return project;
	}

	/** The kind of project the container stands for (a code the creator sets). */
	public int getPseudoType() {
		return pseudoType;
	}

	public void setPseudoType(int pseudoType) {
		this.pseudoType = pseudoType;
	}

	private wt.fc.ObjectReference projectPlan;
	private boolean sendInvitations;
	private boolean extendable;

	/** The project's plan; null while the project has none. */
	public wt.fc.ObjectReference getProjectPlan() {
		return projectPlan;
	}

	public void setProjectPlan(wt.fc.ObjectReference projectPlan) {
		this.projectPlan = projectPlan;
	}

	public boolean isSendInvitations() {
		return sendInvitations;
	}

	public void setSendInvitations(boolean sendInvitations) {
		this.sendInvitations = sendInvitations;
	}

	public boolean isExtendable() {
		return extendable;
	}

	public void setExtendable(boolean extendable) {
		this.extendable = extendable;
	}

	private wt.inf.team.ContainerTeamManagedInfo containerTeamManagedInfo = new wt.inf.team.ContainerTeamManagedInfo();

	/** The project's local and shared teams. */
	@Override
	public wt.inf.team.ContainerTeamManagedInfo getContainerTeamManagedInfo() {
		return containerTeamManagedInfo;
	}

	/**
	 * Besides the parent's fields, only the team info is written here, so the pseudo type, plan,
	 * invitation and extendable settings do not survive a round trip, though the platform class
	 * keeps its attributes.
	 */
	@Override
	public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
		super.writeExternal(output);
		output.writeObject(containerTeamManagedInfo);
	}

	@Override
	public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
		super.readExternal(input);
		containerTeamManagedInfo = (wt.inf.team.ContainerTeamManagedInfo) input.readObject();
	}
}
