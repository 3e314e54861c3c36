// Stand-in for the platform's build rule: a build source (role A) builds a part (role B, the build
// target) under a rule id; a rule may be limited to a model item master.
package wt.epm.build;

import wt.build.BuildSource;
import wt.build.BuildTarget;
import wt.epm.modelitems.ModelItemMaster;
import wt.fc.ObjectReference;
import wt.fc.ObjectToObjectLink;
import wt.util.WTException;

public class EPMBuildRule extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;

	private long uniqueID;
	private ObjectReference modelItemMasterReference;

	public static EPMBuildRule newEPMBuildRule(BuildSource source, wt.part.WTPart target, long uniqueID) throws WTException {
		EPMBuildRule rule = new EPMBuildRule();
		rule.initialize(source, target);
		rule.uniqueID = uniqueID;
		return rule;
	}

	public BuildSource getBuildSource() {
		return (BuildSource) getRoleAObject();
	}

	public BuildTarget getBuildTarget() {
		return (BuildTarget) getRoleBObject();
	}

	public long getUniqueID() {
		return uniqueID;
	}

	/** The rule's class and id, the tag the targets' build references carry. */
	public String getApplicationTag() {
		return EPMBuildRule.class.getName() + ":" + uniqueID;
	}

	public ObjectReference getModelItemMasterReference() {
		return modelItemMasterReference;
	}

	public ModelItemMaster getModelItemMaster() {
		return modelItemMasterReference == null ? null : (ModelItemMaster) modelItemMasterReference.getObject();
	}
}
