// Stand-in for the platform's Item: a persistable business object administered by a domain.
package wt.fc;

import wt.admin.AdminDomainRef;
import wt.admin.DomainAdministered;
import wt.util.WTPropertyVetoException;

public abstract class Item extends WTObject implements DomainAdministered {
	private static final long serialVersionUID = 1L;
	private AdminDomainRef domainRef;

	@Override
	public AdminDomainRef getDomainRef() {
		return domainRef;
	}

	@Override
	public void setDomainRef(AdminDomainRef domainRef) {
		this.domainRef = domainRef;
	}

	/** Reads the state below the subclass (the persistence info and the domain) unless a subclass reads it itself (notTheBase). */
	protected boolean readVersion(Item obj, java.io.ObjectInput input, long version, boolean passDown, boolean notTheBase)
			throws java.io.IOException, ClassNotFoundException {
		if (!notTheBase) {
			super.readExternal(input);
		}
		return true;
	}
}
