package wt.intersvrcom;

/**
 * Base of the link between a site (role B, which holds the reference) and its SiteSecurity
 * (role A).
 */
public abstract class _SiteSecurityLink extends wt.fc.ForeignKeyLink implements java.io.Externalizable {
	static final long serialVersionUID = 1;

	public static final String SECURITY_ROLE = "security";
	public static final String SITE_ROLE = "site";

	public SiteSecurity getSecurity() {
		return (SiteSecurity) getRoleAObject();
	}

	public AbstractSite getSite() {
		return (AbstractSite) getRoleBObject();
	}
}
