// Stand-in for the platform's organization services helper.
package wt.org;

public class OrganizationServicesHelper {
	public static final OrganizationServicesManager manager = new StandardOrganizationServicesManager();
}
