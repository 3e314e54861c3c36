// Stand-in for the platform's EPMDocument: a revision-controlled iteration of a EPMDocumentMaster.
package wt.epm;

import wt.enterprise.RevisionControlled;
import wt.util.WTException;
import wt.vc.Mastered;

public class EPMDocument extends RevisionControlled implements wt.content.ContentHolder, wt.build.BuildSource, wt.ufid.Federatable, wt.inf.container.WTContained {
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

	/**
	 * The stub has no setter, so the CAD name is always null here, whereas the platform's
	 * documents always carry a CAD name.
	 */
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

	private wt.ufid.FederatableInfo federatableInfo;

	public wt.ufid.FederatableInfo getFederatableInfo() {
		return federatableInfo;
	}

	public void setFederatableInfo(wt.ufid.FederatableInfo federatableInfo) {
		this.federatableInfo = federatableInfo;
	}

	private wt.fc.ObjectReference rootItem;

	/** The model item at the root of the document's model, if it has one. */
	public wt.epm.modelitems.ModelItem getRootItem() {
		return rootItem == null ? null : (wt.epm.modelitems.ModelItem) rootItem.getObject();
	}
}
