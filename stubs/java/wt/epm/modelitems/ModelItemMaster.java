// Stand-in for the platform's model item master: the number and name the iterations of a CAD model
// item share.
package wt.epm.modelitems;

import wt.enterprise.Master;

public class ModelItemMaster extends Master {
	private static final long serialVersionUID = 1L;
}
