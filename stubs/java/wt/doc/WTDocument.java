// Stand-in for the platform's WTDocument: a revision-controlled iteration of a WTDocumentMaster.
package wt.doc;

import wt.enterprise.RevisionControlled;
import wt.util.WTException;
import wt.vc.Mastered;

public class WTDocument extends RevisionControlled implements wt.vc.baseline.Baselineable {
	private static final long serialVersionUID = 1L;

	private WTDocumentMaster master;
	private String description;

	public static WTDocument newWTDocument(String number, String name) throws WTException {
		WTDocument object = new WTDocument();
		object.master = WTDocumentMaster.newWTDocumentMaster(number, name);
		return object;
	}

	@Override
	public Mastered getMaster() {
		return master;
	}

	public void setMaster(WTDocumentMaster master) {
		this.master = master;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
