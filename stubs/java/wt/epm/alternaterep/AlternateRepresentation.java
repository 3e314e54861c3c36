// Stand-in for the platform's alternate representation of a CAD document: its ids and attribute
// flags; the document holds it through an AlternateRepContainerLink, its rules refer to it.
package wt.epm.alternaterep;

import wt.fc.WTObject;

public class AlternateRepresentation extends WTObject {
	private static final long serialVersionUID = 1L;

	private int alternateRepID;
	private int genAttrs;
	private int appAttrs;
	private int masterRepID;

	public static AlternateRepresentation newAlternateRepresentation() {
		return new AlternateRepresentation();
	}

	public int getAlternateRepID() {
		return alternateRepID;
	}

	public void setAlternateRepID(int alternateRepID) {
		this.alternateRepID = alternateRepID;
	}

	public int getGenAttrs() {
		return genAttrs;
	}

	public void setGenAttrs(int genAttrs) {
		this.genAttrs = genAttrs;
	}

	public int getAppAttrs() {
		return appAttrs;
	}

	public void setAppAttrs(int appAttrs) {
		this.appAttrs = appAttrs;
	}

	public int getMasterRepID() {
		return masterRepID;
	}

	public void setMasterRepID(int masterRepID) {
		this.masterRepID = masterRepID;
	}
}
