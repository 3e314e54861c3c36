// Stand-in for the platform's wrapped timestamp: a java.sql.Timestamp that can be made empty and set later.
package wt.util;

import java.sql.Timestamp;

public class WrappedTimestamp extends Timestamp {
	private static final long serialVersionUID = 1L;

	public WrappedTimestamp() {
		super(0L);
	}
}
