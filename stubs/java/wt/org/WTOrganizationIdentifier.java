// Stand-in for the platform's global organization identifier: a coding system and an id unique in it.
package wt.org;

import java.io.Serializable;
import java.util.Objects;

import wt.util.WTPropertyVetoException;

public class WTOrganizationIdentifier implements Serializable {
	private static final long serialVersionUID = 1L;

	private String codingSystem;
	private String uniqueIdentifier;

	public static WTOrganizationIdentifier newWTOrganizationIdentifier() {
		return new WTOrganizationIdentifier();
	}

	public String getCodingSystem() {
		return codingSystem;
	}

	public void setCodingSystem(String codingSystem) throws WTPropertyVetoException {
		this.codingSystem = codingSystem;
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) throws WTPropertyVetoException {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof WTOrganizationIdentifier && Objects.equals(codingSystem, ((WTOrganizationIdentifier) o).codingSystem)
				&& Objects.equals(uniqueIdentifier, ((WTOrganizationIdentifier) o).uniqueIdentifier);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codingSystem, uniqueIdentifier);
	}
}
