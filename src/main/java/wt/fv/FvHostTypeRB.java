package wt.fv;

import java.util.ListResourceBundle;

/**
 * The value set of FvHostType (keys only; the display text is the key).
 */
public class FvHostTypeRB extends ListResourceBundle {
	protected Object[][] getContents() {
		return new Object[][] {
			{ "DEFAULT.order", "10" },
			{ "DEFAULT.defaultValue", "true" },
			{ "CLUSTER_NODE.order", "20" },
		};
	}
}
