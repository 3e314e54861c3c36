// Stand-in for the platform's site proximity link: how near a site (role B) is to a preferred site (role A); lower is nearer.
package wt.intersvrcom;

import wt.fc.ObjectToObjectLink;
import wt.util.WTException;

public class SiteProximity extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;
	public static final String PROXIMITY_VALUE = "proximityValue";

	private int proximityValue;

	public static SiteProximity newSiteProximity(Site preferredSite, Site site, int proximityValue) throws WTException {
		SiteProximity link = new SiteProximity();
		link.initialize(preferredSite, site);
		link.proximityValue = proximityValue;
		return link;
	}

	public int getProximityValue() {
		return proximityValue;
	}

	public void setProximityValue(int proximityValue) {
		this.proximityValue = proximityValue;
	}
}
