// Stand-in for the platform's team template.
package wt.team;

public class TeamTemplate extends wt.fc.WTObject {
	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
