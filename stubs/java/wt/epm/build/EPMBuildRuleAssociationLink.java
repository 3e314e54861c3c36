// Stand-in for the platform's build rule association: a build source associated with a part under a
// build rule id, without a rule of its own.
package wt.epm.build;

import wt.build.BuildSource;
import wt.fc.ObjectToObjectLink;
import wt.part.WTPart;

public class EPMBuildRuleAssociationLink extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;

	private long buildRuleID;

	public BuildSource getBuildSource() {
		return (BuildSource) getRoleAObject();
	}

	public WTPart getBuildTarget() {
		return (WTPart) getRoleBObject();
	}

	public long getBuildRuleID() {
		return buildRuleID;
	}
}
