// Stand-in for the platform's organization-owned versions: versioned objects whose organization is kept on the master.
package wt.org;

public interface OrganizationOwnedVersion extends OrganizationOwned {
}
