// Stand-in for the platform's build history: a part (role B, built) was built from a CAD document or
// model item (role A, builtBy) under a build rule id, with a build type and a status. The build type
// is a bit set; BUILD_STRUCTURE marks a history that built the part's structure.
package wt.epm.build;

import wt.build.BuildSource;
import wt.build.BuildTarget;
import wt.fc.ObjectToObjectLink;
import wt.fc.Persistable;
import wt.util.WTException;

public class EPMBuildHistory extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;
	public static final int BUILD_STRUCTURE = 2;

	private long buildRuleID;
	private int buildType;
	private int status;

	private static EPMBuildHistory make(Persistable source, wt.part.WTPart target, long buildRuleID, int buildType, int status) throws WTException {
		EPMBuildHistory link = new EPMBuildHistory();
		link.initialize(source, target);
		link.buildRuleID = buildRuleID;
		link.buildType = buildType;
		link.status = status;
		return link;
	}

	public static EPMBuildHistory newEPMBuildHistory(wt.epm.EPMDocument source, wt.part.WTPart target, long buildRuleID, int buildType, int status)
			throws WTException {
		return make(source, target, buildRuleID, buildType, status);
	}

	public static EPMBuildHistory newEPMBuildHistory(wt.epm.modelitems.ModelItem source, wt.part.WTPart target, long buildRuleID, int buildType,
			int status) throws WTException {
		return make(source, target, buildRuleID, buildType, status);
	}

	public BuildSource getBuiltBy() {
		return (BuildSource) getRoleAObject();
	}

	public BuildTarget getBuilt() {
		return (BuildTarget) getRoleBObject();
	}

	public long getBuildRuleID() {
		return buildRuleID;
	}

	public int getBuildType() {
		return buildType;
	}

	public boolean isBuildStructureRole() {
		return (buildType & BUILD_STRUCTURE) != 0;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) throws wt.util.WTPropertyVetoException {
		this.status = status;
	}
}
