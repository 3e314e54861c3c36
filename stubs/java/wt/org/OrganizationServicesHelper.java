// Stand-in for the platform's organization services helper.
package wt.org;

public class OrganizationServicesHelper {
	public static final OrganizationServicesManager manager = new StandardOrganizationServicesManager();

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
}
