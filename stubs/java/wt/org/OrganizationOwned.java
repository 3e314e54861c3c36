// Stand-in for the platform's organization-owned objects: objects that belong to an organization.
package wt.org;

import wt.fc.Persistable;

public interface OrganizationOwned extends Persistable {
	/** The owning organization, or null. */
	WTOrganization getOrganization();
}
