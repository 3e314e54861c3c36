/*
 * British English locale bundle with an empty contents table, so every key lookup goes to its
 * parent bundle.
 */
package wt.fv.tools.datamigration;

import java.util.ListResourceBundle;

public class DataMigrationVerificationUtilityCLIRB_en_GB extends ListResourceBundle {

	public Object[][] getContents() {
		return contents;
	}

	private final static Object[][] contents = {
	};
}
