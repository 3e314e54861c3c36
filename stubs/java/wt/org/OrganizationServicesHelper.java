// Stand-in for the platform's organization services helper.
package wt.org;

public class OrganizationServicesHelper {
	/** In a tool logged in to the method server its calls run there, as the persistence manager's do. */
	public static final OrganizationServicesManager manager = wt.method.HelperServiceFwd.of(OrganizationServicesManager.class,
			OrganizationServicesHelper.class, new StandardOrganizationServicesManager());

	/** Method context key of the container an import puts principals in. */
	public static final String IXB_CONTAINER_REFERENCE = "IXB_CONTAINER_REFERENCE";

	/** The stored organization with the global identifier, or null. */
	public static WTOrganization getOrganizationByOrgId(WTOrganizationIdentifier orgId) throws wt.util.WTException {
		if (orgId == null) {
			return null;
		}
		wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find(new wt.query.QuerySpec(WTOrganization.class));
		while (qr.hasMoreElements()) {
			WTOrganization org = (WTOrganization) qr.nextElement();
			if (orgId.equals(org.getOrganizationIdentifier())) {
				return org;
			}
		}
		return null;
	}

	/**
	 * The principal named by an object identifier ("wt.org.WTOrganization:42") or, when the string
	 * is none, the stored principal with that distinguished name; null when there is none.
	 */
	public static WTPrincipal getPrincipalByOidORDN(String oidOrDn) throws wt.util.WTException {
		if (oidOrDn == null) {
			return null;
		}
		try {
			return (WTPrincipal) wt.fc.PersistenceHelper.manager.refresh(wt.fc.ObjectIdentifier.newObjectIdentifier(oidOrDn));
		} catch (wt.util.WTRuntimeException notAnOid) {
			wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find(new wt.query.QuerySpec(WTPrincipal.class));
			while (qr.hasMoreElements()) {
				WTPrincipal p = (WTPrincipal) qr.nextElement();
				if (oidOrDn.equalsIgnoreCase(p.getDn())) {
					return p;
				}
			}
			return null;
		}
	}
}
