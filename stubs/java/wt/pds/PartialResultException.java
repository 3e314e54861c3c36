// Stand-in for the platform's partial result of a query that went past a limit: carries the rows
// read so far.
package wt.pds;

import wt.fc.QueryResult;
import wt.util.WTException;

public class PartialResultException extends WTException {
	private static final long serialVersionUID = 1L;
	private final QueryResult queryResult;

	public PartialResultException(QueryResult queryResult) {
		super("Partial result");
		this.queryResult = queryResult;
	}

	public QueryResult getQueryResult() {
		return queryResult;
	}
}
