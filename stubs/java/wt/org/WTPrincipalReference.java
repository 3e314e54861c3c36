// Stand-in for the platform's principal reference.
package wt.org;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.util.WTException;

public class WTPrincipalReference extends ObjectReference {
	private static final long serialVersionUID = 1L;

	public WTPrincipalReference() {
	}

	protected WTPrincipalReference(ObjectIdentifier oid) {
		super(oid);
	}

	public static WTPrincipalReference newWTPrincipalReference(WTPrincipal principal) throws WTException {
		WTPrincipalReference ref = new WTPrincipalReference();
		ref.setObject(principal);
		return ref;
	}

	/** A new reference to the same principal. */
	public static WTPrincipalReference newWTPrincipalReference(WTPrincipalReference other) throws WTException {
		return other == null ? null : new WTPrincipalReference(other.getKey());
	}

	/** An empty reference (no principal). */
	public static WTPrincipalReference newWTPrincipalReference() throws WTException {
		return new WTPrincipalReference();
	}

	/** Resolves the referenced principal now. */
	public void inflate() throws WTException {
		getPrincipal();
	}

	public static WTPrincipalReference newWTPrincipalReference(ObjectIdentifier oid) throws WTException {
		return new WTPrincipalReference(oid);
	}

	public WTPrincipal getPrincipal() {
		return (WTPrincipal) getObject();
	}

	public String getName() {
		WTPrincipal p = getPrincipal();
		return p == null ? null : p.getName();
	}

	public String getFullName() {
		WTPrincipal p = getPrincipal();
		return p instanceof WTUser ? ((WTUser) p).getFullName() : getName();
	}

	public String getDisplayName() {
		return getFullName();
	}

	public String getEMail() {
		WTPrincipal p = getPrincipal();
		return p instanceof WTUser ? ((WTUser) p).getEMail() : null;
	}

	public boolean isDisabled() {
		WTPrincipal p = getPrincipal();
		return p != null && p.isDisabled();
	}
}
