// Stand-in for the platform's group principal; its members are the MembershipLinks stored for it.
package wt.org;

import wt.util.WTException;

public class WTGroup extends WTPrincipal implements wt.admin.DomainAdministered {
	private static final long serialVersionUID = 1L;
	public static final String DESCRIPTION = "description";
	public static final String INTERNAL = "internal";

	String description;
	boolean internal;

	public static WTGroup newWTGroup(String name) throws WTException {
		WTGroup group = new WTGroup();
		try {
			group.setName(name);
		} catch (wt.util.WTPropertyVetoException e) {
			throw new WTException(e);
		}
		return group;
	}

	public static WTGroup newWTGroup(String name, String description) throws WTException {
		WTGroup group = newWTGroup(name);
		group.description = description;
		return group;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The container an internal group belongs to; null for a site group. */
	wt.inf.container.WTContainerRef containerReference;
	wt.admin.AdminDomainRef domainRef;

	public wt.inf.container.WTContainerRef getContainerReference() {
		return containerReference;
	}

	public wt.inf.container.WTContainer getContainer() {
		return containerReference == null ? null : containerReference.getReferencedContainer();
	}

	public void setContainer(wt.inf.container.WTContainer container) throws wt.util.WTPropertyVetoException {
		try {
			this.containerReference = container == null ? null : wt.inf.container.WTContainerRef.newWTContainerRef(container);
		} catch (WTException e) {
			throw new wt.util.WTPropertyVetoException(e);
		}
	}

	public wt.admin.AdminDomainRef getDomainRef() {
		return domainRef;
	}

	public void setDomainRef(wt.admin.AdminDomainRef domainRef) {
		this.domainRef = domainRef;
	}

	/** The path of the group's container. */
	public String getContainerPath() throws WTException {
		return containerReference == null ? null : wt.inf.container.WTContainerHelper.getPath(containerReference);
	}

	/** Adds members to this stored group. */
	public void addMembers(WTPrincipal[] members) throws WTException {
		for (WTPrincipal member : members) {
			addMember(member);
		}
	}

	/** Adds a member to this stored group. */
	public boolean addMember(WTPrincipal member) throws WTException {
		return OrganizationServicesHelper.manager.addMember(this, member);
	}

	public boolean isInternal() {
		return internal;
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}
}
