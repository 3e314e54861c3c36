/*
 * Locale bundle with an empty table; keys are looked up in parent bundles.
 */
package wt.fedInfra.collaboration;

import java.util.ListResourceBundle;

/**
 * English resources
 */
public class MetadataMappingRB_en_GB extends ListResourceBundle {

	@Override
	public Object[][] getContents() {
		return new Object[0][0];
	}
}
