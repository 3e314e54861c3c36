// Stand-in for the platform's iteration info of a versioned object: its identifier, its branch,
// its predecessor iteration and whether it is the latest iteration.
package wt.vc;

import java.io.Serializable;

import wt.fc.ObjectReference;

public class IterationInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String identifier = "1";
	private long branchId;
	private boolean latest = true;
	private ObjectReference predecessor;
	private wt.org.WTPrincipalReference creator;
	private wt.org.WTPrincipalReference modifier;

	public IterationIdentifier getIdentifier() {
		return new IterationIdentifier(identifier);
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public long getBranchId() {
		return branchId;
	}

	public void setBranchId(long branchId) {
		this.branchId = branchId;
	}

	public boolean isLatest() {
		return latest;
	}

	public void setLatest(boolean latest) {
		this.latest = latest;
	}

	public ObjectReference getPredecessor() {
		return predecessor;
	}

	public void setPredecessor(ObjectReference predecessor) {
		this.predecessor = predecessor;
	}

	public wt.org.WTPrincipalReference getCreator() {
		return creator;
	}

	public void setCreator(wt.org.WTPrincipalReference creator) {
		this.creator = creator;
	}

	public wt.org.WTPrincipalReference getModifier() {
		return modifier;
	}

	public void setModifier(wt.org.WTPrincipalReference modifier) {
		this.modifier = modifier;
	}
}
