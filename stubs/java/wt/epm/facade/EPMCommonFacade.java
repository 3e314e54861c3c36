// Stand-in for the platform's CAD document facade: the display name of a document's content file.
package wt.epm.facade;

import wt.content.ApplicationData;
import wt.epm.EPMDocument;
import wt.util.WTException;

public class EPMCommonFacade {
	private static final EPMCommonFacade FACADE = new EPMCommonFacade();

	public static EPMCommonFacade getFacade() {
		return FACADE;
	}

	public String getContentDisplayName(EPMDocument document, ApplicationData data) throws WTException {
		return data.getFileName();
	}

	public String getContentDisplayName(wt.epm.familytable.EPMSepFamilyTable table, ApplicationData data) throws WTException {
		return data.getFileName();
	}

	/** Whether file-based attributes of CAD documents may be edited (setting wt.epm.editFileBasedAttributes, default false). */
	public Boolean getEditFileBasedAttributes() {
		try {
			return Boolean.valueOf(wt.util.WTProperties.getLocalProperties().getProperty("wt.epm.editFileBasedAttributes", false));
		} catch (java.io.IOException e) {
			return Boolean.FALSE;
		}
	}
}
