package wt.fv;

import java.util.ListResourceBundle;

/**
 * The value set of ChangeOperation (keys only; the display text is the key).
 */
public class ChangeOperationRB extends ListResourceBundle {
	protected Object[][] getContents() {
		return new Object[][] {
			{ "CREATE.order", "10" },
			{ "MODIFY.order", "20" },
			{ "DELETE.order", "30" },
		};
	}
}
