// Stand-in for the platform's federation repository: a persistent object naming a repository.
package wt.ufid;

public class Repository extends wt.fc.WTObject {
	private static final long serialVersionUID = 1L;

	private String guid;

	private String lastKnownDomain;

	/** A repository with this guid, last known under this domain (not stored). */
	public static Repository newRepository(String guid, String domain) {
		Repository r = new Repository();
		r.guid = guid;
		r.lastKnownDomain = domain;
		return r;
	}

	public String getGuid() {
		return guid;
	}

	public String getLastKnownDomain() {
		return lastKnownDomain;
	}

	/** True for the repository of this system. */
	public boolean isLocal() {
		return FederatableServerHelper.isLocalRepository(this);
	}
}
