// Stand-in for the platform's organization-owned object: an object that references its owning organization.
package wt.org;

import wt.util.WTPropertyVetoException;

public interface OrganizationOwnedImpl extends OrganizationOwned {
	WTPrincipalReference getOrganizationReference();

	void setOrganizationReference(WTPrincipalReference organizationReference) throws WTPropertyVetoException;

	WTOrganization getOrganization();
}
