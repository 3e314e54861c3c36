package wt.ixb.clientAccess;

import java.io.Serializable;

/**
 * An object-set filter chosen for an export: its id and the parameter string it is run with.
 */
public class ObjectSetFilterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String filterId;

	private final String filterParam;

	public ObjectSetFilterInfo(String filterId, String filterParam) {
		this.filterId = filterId;
		this.filterParam = filterParam;
	}

	public String getFilterId() {
		return filterId;
	}

	public String getFilterParam() {
		return filterParam;
	}

	@Override
	public String toString() {
		return filterId + "(" + filterParam + ")";
	}
}
