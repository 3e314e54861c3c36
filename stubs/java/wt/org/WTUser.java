// Stand-in for the platform's user principal.
package wt.org;

import wt.util.WTException;

public class WTUser extends WTPrincipal implements wt.filter.NavigationCriteriaOwner {
	private static final long serialVersionUID = 1L;
	public static final String FULL_NAME = "fullName";
	public static final String EMAIL = "eMail";
	public static final String AUTHENTICATION_NAME = "authenticationName";

	String fullName;
	String eMail;
	String authenticationName;

	public static WTUser newWTUser(String name) throws WTException {
		WTUser user = new WTUser();
		try {
			user.setName(name);
		} catch (wt.util.WTPropertyVetoException e) {
			throw new WTException(e);
		}
		user.authenticationName = name;
		return user;
	}

	public String getFullName() {
		return fullName != null ? fullName : name;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getEMail() {
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public String getAuthenticationName() {
		return authenticationName != null ? authenticationName : name;
	}

	public void setAuthenticationName(String authenticationName) {
		this.authenticationName = authenticationName;
	}

	private transient java.security.cert.Certificate certificate;

	/** The user's certificate, when one was given to the user. */
	public java.security.cert.Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(java.security.cert.Certificate certificate) {
		this.certificate = certificate;
	}

	/** The groups the user is a member of, directly or through other groups. */
	public java.util.Enumeration parentGroups() throws wt.util.WTException {
		return OrganizationServicesHelper.manager.parentGroups(this, true);
	}
}
