/*
 * Holds no US English entries: getContents returns an empty array.
 */
package wt.ixb.publicforapps.extendedmapping.tools;

import java.util.ListResourceBundle;

public class MetaDataMappingConverterRB_en_US extends ListResourceBundle{

	@Override
	public Object[][] getContents() {
		return new Object[0][0];
	}
	
}
