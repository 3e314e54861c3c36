package wt.lifecycle;

import wt.fc.WTObject;
import wt.org.WTPrincipalReference;

/**
 * A signature on a lifecycle gate: who signed, in which role, the vote and the comments.
 */
public class LifeCycleSignature extends WTObject {
	private static final long serialVersionUID = 1L;

	private WTPrincipalReference signer;
	private String role;
	private String vote;
	private String comments;

	public WTPrincipalReference getSigner() {
		return signer;
	}

	public void setSigner(WTPrincipalReference signer) {
		this.signer = signer;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getVote() {
		return vote;
	}

	public void setVote(String vote) {
		this.vote = vote;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
