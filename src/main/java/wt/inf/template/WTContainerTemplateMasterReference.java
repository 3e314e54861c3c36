/*
 * Typed reference to a template master. The factory builds it from the master's persistent
 * identifier and also attaches the master object to it, and getMaster casts the referenced object
 * back to a master.
 */
package wt.inf.template;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.util.WTException;

/**
 * A reference to the master of a container template.
 */
public class WTContainerTemplateMasterReference extends ObjectReference {
	static final long serialVersionUID = 1;

	public WTContainerTemplateMasterReference() {
	}

	protected WTContainerTemplateMasterReference(ObjectIdentifier key) {
		super(key);
	}

	public WTContainerTemplateMaster getMaster() {
		return (WTContainerTemplateMaster) getObject();
	}

	/**
	 * Returns null for a null master instead of throwing.
	 */
	public static WTContainerTemplateMasterReference newWTContainerTemplateMasterReference(WTContainerTemplateMaster master)
			throws WTException {
		if (master == null) {
			return null;
		}
		WTContainerTemplateMasterReference ref = new WTContainerTemplateMasterReference(PersistenceHelper.getObjectIdentifier(master));
		// Attaches the given master object to the new reference, alongside the identifier taken
		// from it.
		ref.setObject(master);
		return ref;
	}
}
