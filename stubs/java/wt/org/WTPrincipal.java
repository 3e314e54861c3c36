// Stand-in for the platform's principal (user, group or organization): a stored, federatable object with a name.
package wt.org;

import wt.fc.WTObject;
import wt.util.WTPropertyVetoException;

public abstract class WTPrincipal extends WTObject implements wt.ufid.Federatable {
	private static final long serialVersionUID = 1L;
	public static final String NAME = "name";
	public static final String DISABLED = "disabled";

	String name;
	boolean disabled;
	String dn;
	private wt.ufid.FederatableInfo federatableInfo;

	@Override
	public wt.ufid.FederatableInfo getFederatableInfo() {
		return federatableInfo;
	}

	@Override
	public void setFederatableInfo(wt.ufid.FederatableInfo federatableInfo) {
		this.federatableInfo = federatableInfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) throws WTPropertyVetoException {
		if (name == null || name.isEmpty()) {
			throw new WTPropertyVetoException("wt.org.orgResource", "NAME_REQUIRED", null, null);
		}
		this.name = name;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) throws WTPropertyVetoException {
		this.disabled = disabled;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public String getPrincipalDisplayIdentifier() {
		return name;
	}

	@Override
	public String getIdentity() {
		return getType() + " - " + name;
	}

	/** The organisation this principal is a member of; null when none. */
	public WTOrganization getOrganization() throws wt.util.WTException {
		return OrganizationServicesHelper.manager.getOrganization(this);
	}
}
