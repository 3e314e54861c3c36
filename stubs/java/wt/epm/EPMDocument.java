// Stand-in for the platform's EPMDocument: a revision-controlled iteration of a EPMDocumentMaster.
package wt.epm;

import wt.enterprise.RevisionControlled;
import wt.util.WTException;
import wt.vc.Mastered;

public class EPMDocument extends RevisionControlled implements wt.content.ContentHolder {
	private static final long serialVersionUID = 1L;

	private EPMDocumentMaster master;
	private String description;
	private String CADName;

	public static EPMDocument newEPMDocument(String number, String name) throws WTException {
		EPMDocument object = new EPMDocument();
		object.master = EPMDocumentMaster.newEPMDocumentMaster(number, name);
		return object;
	}

	@Override
	public Mastered getMaster() {
		return master;
	}

	public void setMaster(EPMDocumentMaster master) {
		this.master = master;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCADName() {
		return CADName;
	}

	private wt.fc.ObjectReference authoringAppVersion;

	public EPMAuthoringAppVersion getAuthoringAppVersion() {
		return authoringAppVersion == null ? null : (EPMAuthoringAppVersion) authoringAppVersion.getObject();
	}

	public void setAuthoringAppVersion(EPMAuthoringAppVersion version) throws WTException {
		authoringAppVersion = version == null ? null : wt.fc.ObjectReference.newObjectReference(version);
	}
}
