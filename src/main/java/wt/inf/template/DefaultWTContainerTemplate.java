/*
 * Holds one iteration of a container template: the business XML, iteration and checkout state,
 * container, domain and ownership. Name, container class, locale, description and the enabled flag
 * are all read from and written to its master through getMaster. When the master is persistent, it
 * is reached through an object reference. An unsaved master is held directly. Every master-backed
 * accessor needs a master to be set first.
 */
package wt.inf.template;

import wt.admin.AdminDomainRef;
import wt.admin.DomainAdministered;
import wt.content.ContentHolder;
import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.inf.container.WTContainerTemplate;
import wt.ownership.Ownable;
import wt.ownership.Ownership;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.IterationInfo;
import wt.vc.Mastered;
import wt.vc.wip.CheckoutInfo;
import wt.vc.wip.Workable;
import wt.xml.XMLLob;

/**
 * An iteration of a container template: its business XML, description and enabled flag, with the
 * name, container class and locale of its master; held in a container and a domain, owned, and
 * holding content (the business jar).
 */
public class DefaultWTContainerTemplate extends WTObject
		implements WTContainerTemplate, Workable, DomainAdministered, Ownable, ContentHolder, ContainerTemplateDefinition {
	private static final long serialVersionUID = 1L;

	/**
	 * NAME and CONTAINER_CLASS_NAME are paths through the master, where getName and
	 * getContainerClassName read their values; ENABLED is the plain attribute name.
	 */
	public static final String ENABLED = "enabled";
	public static final String NAME = "master>name";
	public static final String CONTAINER_CLASS_NAME = "master>containerClassName";

	/**
	 * Set only by setMaster, and only when the master is already persistent at that moment;
	 * otherwise it stays null.
	 */
	private ObjectReference masterReference;
	private WTContainerTemplateMaster master;
	private IterationInfo iterationInfo = new IterationInfo();
	private CheckoutInfo checkoutInfo = new CheckoutInfo();
	private XMLLob xml;
	private WTContainerRef containerReference;
	private AdminDomainRef domainRef;
	private Ownership ownership;
	private String adHocStringIdentifier;

	/**
	 * Leaves the master null, so getName, getLocale, isEnabled and the other master-backed calls
	 * throw NullPointerException until setMaster is called.
	 */
	public static DefaultWTContainerTemplate newDefaultWTContainerTemplate() {
		return new DefaultWTContainerTemplate();
	}

	/**
	 * Assigns the new master directly without making a reference, so getMaster keeps returning
	 * this in-memory master even after it is saved, unless setMaster is called again.
	 */
	public static DefaultWTContainerTemplate newDefaultWTContainerTemplate(String name, String containerClassName)
			throws WTException {
		DefaultWTContainerTemplate template = new DefaultWTContainerTemplate();
		template.master = WTContainerTemplateMaster.newWTContainerTemplateMaster(name, containerClassName);
		return template;
	}

	@Override
	public Mastered getMaster() {
		// Resolves through the reference only when a reference exists and the held master is
		// persistent; in every other case the held master object itself is returned.
		if (masterReference != null && master != null && wt.fc.PersistenceHelper.isPersistent(master)) {
			return (Mastered) masterReference.getObject();
		}
		return master;
	}

	public void setMaster(WTContainerTemplateMaster master) throws WTException {
		this.master = master;
		// Passing null clears both the master and the reference.
		masterReference = master == null || !wt.fc.PersistenceHelper.isPersistent(master) ? null
				: ObjectReference.newObjectReference(master);
	}

	/**
	 * Casts whatever getMaster returns; every master-backed accessor below goes through here.
	 */
	private WTContainerTemplateMaster master() {
		return (WTContainerTemplateMaster) getMaster();
	}

	@Override
	public IterationInfo getIterationInfo() {
		return iterationInfo;
	}

	@Override
	public boolean isLatestIteration() {
		return iterationInfo.isLatest();
	}

	@Override
	public CheckoutInfo getCheckoutInfo() {
		return checkoutInfo;
	}

	@Override
	public void setCheckoutInfo(CheckoutInfo checkoutInfo) {
		this.checkoutInfo = checkoutInfo;
	}

	@Override
	public String getName() {
		return master().getName();
	}

	@Override
	public String getContainerClassName() {
		return master().getContainerClassName();
	}

	public String getLocale() {
		return master().getLocale();
	}

	public void setLocale(String locale) {
		master().setLocale(locale);
	}

	@Override
	public boolean isEnabled() {
		return master().isEnabled();
	}

	/**
	 * Writes the flag on the master, not on this iteration, so any iteration resolving to the same
	 * master sees the change.
	 */
	public void setEnabled(boolean enabled) throws WTPropertyVetoException {
		master().setEnabled(enabled);
	}

	public String getDescription() {
		return master().getDescription();
	}

	/**
	 * Like the enabled flag, the description is stored on the master rather than on this
	 * iteration.
	 */
	public void setDescription(String description) throws WTPropertyVetoException {
		master().setDescription(description);
	}

	public XMLLob getXml() {
		return xml;
	}

	public void setXml(XMLLob xml) {
		this.xml = xml;
	}

	public void setAdHocStringIdentifier(String adHocStringIdentifier) {
		this.adHocStringIdentifier = adHocStringIdentifier;
	}

	@Override
	public AdminDomainRef getDomainRef() {
		return domainRef;
	}

	@Override
	public void setDomainRef(AdminDomainRef domainRef) {
		this.domainRef = domainRef;
	}

	@Override
	public Ownership getOwnership() {
		return ownership;
	}

	@Override
	public void setOwnership(Ownership ownership) {
		this.ownership = ownership;
	}

	@Override
	public WTContainerRef getContainerReference() {
		return containerReference;
	}

	@Override
	public void setContainerReference(WTContainerRef containerReference) {
		this.containerReference = containerReference;
	}

	@Override
	public WTContainer getContainer() {
		// Returns null when no container reference has been set.
		return containerReference == null ? null : containerReference.getReferencedContainer();
	}

	@Override
	public void setContainer(WTContainer container) throws WTException {
		// Replaces any earlier container reference.
		this.containerReference = WTContainerRef.newWTContainerRef(container);
	}

	@Override
	public String getContainerName() {
		return containerReference == null ? null : containerReference.getName();
	}

	@Override
	public String getIdentity() {
		// Joins the master's name and the iteration identifier with one space, for example name
		// "General" followed by a space and the identifier.
		return getName() + " " + iterationInfo.getIdentifier();
	}
}
