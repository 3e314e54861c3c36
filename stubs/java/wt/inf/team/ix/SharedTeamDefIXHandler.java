// Stand-in for the shared team definition import handler. Shared team definitions are not in the
// slice's import handlers: importing one is refused.
package wt.inf.team.ix;

import wt.facade.ixb.IxbElement;
import wt.inf.team.ContainerTeam;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

public class SharedTeamDefIXHandler {
	public static Object importSharedTeam(ContainerTeam team, IxbElement element, Importer importer) throws WTException {
		throw new WTException("wt.inf.team.ix.teamIxResource", "SHARED_TEAM_IMPORT_NOT_AVAILABLE", new Object[] { element.getTag() });
	}
}
