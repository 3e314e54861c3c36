// Stand-in for the platform's project container.
package wt.projmgmt.admin;

import wt.inf.container.AbstractWTContainer;

public class Project2 extends AbstractWTContainer {
	private static final long serialVersionUID = 1L;
}
