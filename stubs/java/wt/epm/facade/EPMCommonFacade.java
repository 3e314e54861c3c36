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
}
