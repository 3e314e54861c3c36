package wt.fv;

import wt.pom.Transaction;

/**
 * The transaction content is stored in: the content file is written inside it, and its listener
 * (StoreStreamListener) removes the written file when the transaction rolls back.
 */
public class FvTransaction extends Transaction {
	public FvTransaction() {
		super();
	}
}
