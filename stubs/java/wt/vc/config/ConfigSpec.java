// Stand-in for the platform's configuration specification: narrows a query over iterations and
// picks the iterations it selects from the result.
package wt.vc.config;

import java.io.Externalizable;

import wt.fc.QueryResult;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.util.WTException;

public interface ConfigSpec extends Externalizable {
	QuerySpec appendSearchCriteria(QuerySpec searchCriteria) throws WTException, QueryException;

	QueryResult process(QueryResult results) throws WTException;

	Object getRelationalConfigSpec() throws WTException;
}
