// Stand-in for the platform's latest configuration specification: selects latest iterations.
package wt.vc.config;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.QueryResult;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class LatestConfigSpec implements ConfigSpec {
	private static final long serialVersionUID = 1L;

	@Override
	public QuerySpec appendSearchCriteria(QuerySpec searchCriteria) throws WTException, QueryException {
		Class target = searchCriteria.getClassAt(0);
		if (searchCriteria.getConditionCount() > 0) {
			searchCriteria.appendAnd();
		}
		searchCriteria.appendWhere(new SearchCondition(target, "iterationInfo.latest", SearchCondition.IS_TRUE),
				new int[] { 0 });
		return searchCriteria;
	}

	/**
	 * In this stub process passes every row through, so a master with several versions yields the
	 * latest iteration of each; the platform's spec keeps only the latest version's.
	 */
	@Override
	public QueryResult process(QueryResult results) throws WTException {
		return results;
	}

	@Override
	public Object getRelationalConfigSpec() throws WTException {
		return null;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	}
}
