// Stand-in for the platform's federation repository: a persistent object naming a repository.
package wt.ufid;

public class Repository extends wt.fc.WTObject {
	private static final long serialVersionUID = 1L;
}
