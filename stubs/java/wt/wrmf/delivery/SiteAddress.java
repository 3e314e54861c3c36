// Stand-in for the platform's address of a site: its URL.
package wt.wrmf.delivery;

import java.io.Serializable;

import wt.util.WTPropertyVetoException;

public class SiteAddress implements Serializable {
	private static final long serialVersionUID = 1L;

	private String address;

	public static SiteAddress newSiteAddress() {
		return new SiteAddress();
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) throws WTPropertyVetoException {
		this.address = address;
	}
}
