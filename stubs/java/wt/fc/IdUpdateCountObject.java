// Stand-in for the platform's row type of (object id, update count) pairs used by batch statements.
package wt.fc;

import java.io.Serializable;

public class IdUpdateCountObject implements Serializable {
	private static final long serialVersionUID = 1L;

	long id;
	int updateCount;

	public long getId() {
		return id;
	}

	public int getUpdateCount() {
		return updateCount;
	}
}
