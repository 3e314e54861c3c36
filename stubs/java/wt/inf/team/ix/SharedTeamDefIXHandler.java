// Stand-in for the shared team definition import handler.
package wt.inf.team.ix;

public class SharedTeamDefIXHandler {
}
