/*
 * Holds one imported object's report row: type, identity, status, search mechanism and conflict,
 * plus a secured identity and a summary message that the table does not show. init fills the
 * inherited column list with five localized headers from ixbResource, which ImportReportTable
 * takes as its header row in the same order as its cells. compareTo sorts rows by status and then
 * by object type.
 */
package wt.ixb.bac;

import wt.clients.ixb.ixbResource;
import wt.util.WTMessage;

public class ImportReportData extends BACReportData implements
		Comparable<ImportReportData> {

	private String objType;
	private String identity;
	private String securedIdentity;
	private String status;
	private String searchMechanism;
	private String conflict;
	private String importSummaryMsg;

	/**
	 * All string fields stay null here, so compareTo on such an instance throws
	 * NullPointerException until status and objType are set.
	 */
	public ImportReportData() {
		init();
	}

	/**
	 * Sets every field except securedIdentity to an empty string, so compareTo and the table cells
	 * have non-null values.
	 */
	public ImportReportData(String identity) {
		this.identity = identity;
		this.searchMechanism = "";
		this.conflict = "";
		this.status = "";
		this.objType = "";
		this.importSummaryMsg = "";
		init();
	}

	/**
	 * Each call appends five headers to the inherited columns, so it runs once per constructor; a
	 * second call would duplicate the headers.
	 */
	@Override
	protected void init() {
		columns.add(new WTMessage(ixbResource.class.getName(),
				"314", null).getLocalizedMessage());
		columns.add(new WTMessage(ixbResource.class.getName(),
				"315", null).getLocalizedMessage());
		columns.add(new WTMessage(ixbResource.class.getName(),
				"316", null).getLocalizedMessage());
		columns.add(new WTMessage(ixbResource.class.getName(),
				"317", null)
				.getLocalizedMessage());
		columns.add(new WTMessage(ixbResource.class.getName(),
				"318", null).getLocalizedMessage());

	}

	public String getObjType() {
		return objType;
	}

	public void setObjType(String objType) {
		this.objType = objType;
	}

	public String getSecuredIdentity() {
		return securedIdentity;
	}

	public void setSecuredIdentity(String sIdentity) {
		this.securedIdentity = sIdentity;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSearchMechanism() {
		return searchMechanism;
	}

	public void setSearchMechanism(String searchMechanism) {
		this.searchMechanism = searchMechanism;
	}

	public String getConflict() {
		return conflict;
	}

	public void setConflict(String conflict) {
		this.conflict = conflict;
	}

	public String getImportSummaryMsg() {
		return this.importSummaryMsg;
	}

	public void setImportSummaryMsg(String str) {
		this.importSummaryMsg = str;
	}

	/**
	 * Leaves out securedIdentity and importSummaryMsg.
	 */
	@Override
	public String toString() {
		return "ObjectType: " + objType + " Identity: " + identity
				+ " Status: " + status + " SearchMechanism: " + searchMechanism
				+ " Conflict: " + conflict;
	}

	/**
	 * Uses case-sensitive lexicographic order: status "A" sorts before "B"; with equal status,
	 * objType "Doc" sorts before "Part".
	 */
	public int compareTo(ImportReportData object1) {
		int status_compare = this.status.compareTo(object1.status);
		if (status_compare == 0)
			return this.objType.compareTo(object1.objType);

		else
			return status_compare;
	}

}
