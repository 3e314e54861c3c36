// Stand-in for the platform's product container.
package wt.pdmlink;

import wt.inf.container.AbstractWTContainer;

public class PDMLinkProduct extends AbstractWTContainer {
	private static final long serialVersionUID = 1L;
}
