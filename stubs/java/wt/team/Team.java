// Stand-in for the platform's team: the named role holder of a lifecycle-managed object.
package wt.team;

public class Team extends WTRoleHolder2 {
	private static final long serialVersionUID = 1L;

	private String name;

	public static Team newTeam(String name) {
		Team team = new Team();
		team.name = name;
		return team;
	}

	public String getName() {
		return name;
	}
}
