package wt.intersvrcom;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.Externalizable;

import wt.fc.ForeignKeyLink;
import wt.util.WTException;

/**
 * This class represents an entry in binary link between AbstractSite
 * and SiteSecurity
 *
 */
@GenAsBinaryLink(superClass = ForeignKeyLink.class, 
                 tableProperties = @TableProperties(tableName = "AbstractSite"), 
                 roleA = @GeneratedRole(name = "security", cardinality = Cardinality.ZERO_TO_ONE, type = wt.intersvrcom.SiteSecurity.class),
                 roleB = @GeneratedRole(name = "site", cardinality = Cardinality.ONE, type = wt.intersvrcom.AbstractSite.class),
                 myRoleIsRoleA = false)
public class SiteSecurityLink extends _SiteSecurityLink implements Externalizable{
	static final long serialVersionUID = 1L;

	/**
	 * Creates an instance of Link between SiteSecurity and AbstractSite.
	 * @param ss
	 * @param site
	 * @return initialized instance of SiteSecurityLink
	 * @throws WTException
	 * 
	 */
	public static SiteSecurityLink newSiteSecurityLink(SiteSecurity ss, AbstractSite site) throws WTException {
		SiteSecurityLink link = new SiteSecurityLink();
		// Arguments follow role order: roleA is the SiteSecurity and roleB is the AbstractSite.
		link.initialize(ss ,site);
		return link;
	}
}
