package wt.ixb.bac;

import wt.clients.ixb.ixbResource;
import wt.util.WTMessage;

/**
 * A label and its value, one row of the two-column import information and summary tables.
 */
public class BACImportInfoReportData extends BACReportData {

	private String key;
	private String value;

	public BACImportInfoReportData() {
		init();
	}

	public BACImportInfoReportData(String key, String value) {
		this.key = key;
		this.value = value;
		init();
	}

	@Override
	protected void init() {
		columns.add(new WTMessage(ixbResource.class.getName(), "ATTRIBUTES", null).getLocalizedMessage());
		columns.add(new WTMessage(ixbResource.class.getName(), "VALUE", null).getLocalizedMessage());
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
