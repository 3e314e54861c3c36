package wt.fv;

/**
 * The foreign key link of a host (FvHost.siteReference) to its site.
 */
public class SiteHostLink extends _SiteHostLink {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = SiteHostLink.class.getName();

	public static SiteHostLink newSiteHostLink(FvHost host, wt.intersvrcom.Site site) throws wt.util.WTException {
		SiteHostLink instance = new SiteHostLink();
		instance.initialize(host, site);
		return instance;
	}

}
