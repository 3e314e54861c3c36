/*
 * US English locale bundle with no entries, so lookups go to the parent bundle.
 */
package wt.fv.tools.datamigration;

import java.util.ListResourceBundle;

public class MountMigrationCLIRB_en_US extends ListResourceBundle {

	public Object[][] getContents() {
		return contents;
	}

	private final static Object[][] contents = {
	};
}
