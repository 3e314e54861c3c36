// Stand-in for the platform's datastore information of a class: its base table.
package wt.introspection;

import java.io.Serializable;

public class DatabaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final BaseTableInfo baseTableInfo;

	DatabaseInfo(Class type) {
		baseTableInfo = new BaseTableInfo(type);
	}

	public BaseTableInfo getBaseTableInfo() {
		return baseTableInfo;
	}
}
