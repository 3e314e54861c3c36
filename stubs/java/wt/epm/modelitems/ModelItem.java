// Stand-in for the platform's model item: an element of a CAD model, an iteration of a model item
// master, that parts may be built from.
package wt.epm.modelitems;

import wt.build.BuildSource;
import wt.enterprise.RevisionControlled;
import wt.vc.Mastered;

public class ModelItem extends RevisionControlled implements BuildSource, wt.ufid.Federatable {
	private static final long serialVersionUID = 1L;

	private ModelItemMaster master;
	private wt.ufid.FederatableInfo federatableInfo;

	@Override
	public Mastered getMaster() {
		return master;
	}

	public wt.ufid.FederatableInfo getFederatableInfo() {
		return federatableInfo;
	}

	public void setFederatableInfo(wt.ufid.FederatableInfo federatableInfo) {
		this.federatableInfo = federatableInfo;
	}
}
