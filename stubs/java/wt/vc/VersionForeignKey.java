// Stand-in for the platform's key of a version: the master's class and the branch id.
package wt.vc;

public class VersionForeignKey implements wt.fc.QueryKey {
	private static final long serialVersionUID = 1L;

	private final String classname;
	private final long branchId;

	public VersionForeignKey(String classname, long branchId) {
		this.classname = classname;
		this.branchId = branchId;
	}

	public String getClassname() {
		return classname;
	}

	public long getBranchId() {
		return branchId;
	}
}
