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
}
