// Stand-in for the platform's CAD member link: an assembly document (role A) uses a document master
// (role B) as a member with a unique link id, an identifier, a name, and may be suppressed or a
// substitute.
package wt.epm.structure;

import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.fc.ObjectToObjectLink;
import wt.util.WTException;

public class EPMMemberLink extends ObjectToObjectLink implements wt.ufid.Federatable {
	private static final long serialVersionUID = 1L;

	private long uniqueLinkID;
	private Integer identifier;
	private String name;
	private boolean suppressed;
	private boolean substitute;
	private wt.ufid.FederatableInfo federatableInfo;

	public static EPMMemberLink newEPMMemberLink(EPMDocument usedBy, EPMDocumentMaster uses, long uniqueLinkID) throws WTException {
		EPMMemberLink link = new EPMMemberLink();
		link.initialize(usedBy, uses);
		link.uniqueLinkID = uniqueLinkID;
		return link;
	}

	public EPMDocumentMaster getUses() {
		return (EPMDocumentMaster) getRoleBObject();
	}

	public long getUniqueLinkID() {
		return uniqueLinkID;
	}

	public Integer getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	public boolean isSuppressed() {
		return suppressed;
	}

	public boolean isSubstitute() {
		return substitute;
	}

	public wt.ufid.FederatableInfo getFederatableInfo() {
		return federatableInfo;
	}

	public void setFederatableInfo(wt.ufid.FederatableInfo federatableInfo) {
		this.federatableInfo = federatableInfo;
	}
}
