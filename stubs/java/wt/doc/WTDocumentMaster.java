// Stand-in for the platform's WTDocument master: the number and name its iterations share.
package wt.doc;

import wt.enterprise.Master;
import wt.util.WTException;

public class WTDocumentMaster extends Master {
	private static final long serialVersionUID = 1L;

	public static WTDocumentMaster newWTDocumentMaster(String number, String name) throws WTException {
		WTDocumentMaster master = new WTDocumentMaster();
		master.setNumber(number);
		master.setName(name);
		return master;
	}
}
