// Stand-in for the platform's change notice.
package wt.change2;

public class WTChangeOrder2 extends wt.fc.WTObject {
	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
