// Stand-in for the platform's project container.
package wt.projmgmt.admin;

import wt.inf.container.AbstractWTContainer;

public class Project2 extends AbstractWTContainer {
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
}
