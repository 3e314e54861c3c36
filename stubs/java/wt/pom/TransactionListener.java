// Stand-in for the platform's transaction listener: told when the transaction commits or rolls back.
package wt.pom;

public interface TransactionListener {
	void notifyCommit();

	void notifyRollback();
}
