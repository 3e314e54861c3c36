package wt.fv;

import java.util.ListResourceBundle;

/**
 * The value set of FvMountStatus (keys only; the display text is the key).
 */
public class FvMountStatusRB extends ListResourceBundle {
	protected Object[][] getContents() {
		return new Object[][] {
			{ "VALID.order", "10" },
			{ "INVALID.order", "20" },
			{ "UNKNOWN.order", "30" },
			{ "UNKNOWN.defaultValue", "true" },
			{ "DOES_NOT_EXISTS.order", "40" },
			{ "NOT_A_DIRECTORY.order", "50" },
			{ "DUPLICATE.order", "60" },
			{ "READ_ONLY.order", "70" },
			{ "NOT_ALL_VALID.order", "80" },
		};
	}
}
