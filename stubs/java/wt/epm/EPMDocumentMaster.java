// Stand-in for the platform's EPMDocument master: the number and name its iterations share.
package wt.epm;

import wt.enterprise.Master;
import wt.util.WTException;

public class EPMDocumentMaster extends Master {
	private static final long serialVersionUID = 1L;

	public static EPMDocumentMaster newEPMDocumentMaster(String number, String name) throws WTException {
		EPMDocumentMaster master = new EPMDocumentMaster();
		master.setNumber(number);
		master.setName(name);
		return master;
	}
}
