package wt.fv.master;

import java.util.ListResourceBundle;

/**
 * The value set of ReplicationStatus (keys only; the display text is the key).
 */
public class ReplicationStatusRB extends ListResourceBundle {
	protected Object[][] getContents() {
		return new Object[][] {
			{ "REPLICATED.order", "10" },
			{ "REPLICATED.defaultValue", "true" },
			{ "IN_TRANSIT.order", "20" },
			{ "CLEANED.order", "30" },
		};
	}
}
