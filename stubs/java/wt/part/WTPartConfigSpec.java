// Stand-in for the platform's part config spec: a stored config spec that selects part iterations
// through the one of its specs that is active.
package wt.part;

import wt.fc.QueryResult;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;
import wt.vc.config.PersistableConfigSpec;

public class WTPartConfigSpec extends wt.fc.WTObject implements PersistableConfigSpec {
	private static final long serialVersionUID = 1L;

	private ConfigSpec active;

	public ConfigSpec getActive() {
		return active;
	}

	public void setActive(ConfigSpec active) {
		this.active = active;
	}

	@Override
	public QuerySpec appendSearchCriteria(QuerySpec searchCriteria) throws WTException, QueryException {
		return active == null ? searchCriteria : active.appendSearchCriteria(searchCriteria);
	}

	@Override
	public QueryResult process(QueryResult results) throws WTException {
		return active == null ? results : active.process(results);
	}

	@Override
	public Object getRelationalConfigSpec() throws WTException {
		return active == null ? null : active.getRelationalConfigSpec();
	}
}
