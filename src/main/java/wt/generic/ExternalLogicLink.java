package wt.generic;

import wt.fc.ObjectToObjectLink;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;

/**
 * A named reference of a Genericizable iteration (role A, "referencedBy") to a master whose logic
 * it uses (role B, "references"). The name is the link's reference string.
 */
public class ExternalLogicLink extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;
	public static final String REFERENCED_BY_ROLE = "referencedBy";
	public static final String REFERENCES_ROLE = "references";
	public static final String REFERENCE = "reference";

	private String reference;

	public static ExternalLogicLink newExternalLogicLink(Genericizable referencedBy, Mastered references, String reference) throws WTException {
		ExternalLogicLink link = new ExternalLogicLink();
		link.initialize(referencedBy, references);
		link.reference = reference;
		return link;
	}

	public Genericizable getReferencedBy() {
		return (Genericizable) getRoleAObject();
	}

	public void setReferencedBy(Genericizable referencedBy) throws WTPropertyVetoException {
		setRoleAObject(referencedBy);
	}

	public Mastered getReferences() {
		return (Mastered) getRoleBObject();
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	/** A new, unsaved link with the same roles and name. */
	public ExternalLogicLink duplicate() throws WTException {
		ExternalLogicLink copy = new ExternalLogicLink();
		copy.setRoleAObjectRef(getRoleAObjectRef());
		copy.setRoleBObjectRef(getRoleBObjectRef());
		copy.reference = reference;
		return copy;
	}
}
