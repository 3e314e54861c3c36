/*
 * Name, description and supported class are not stored here but read through the master reference,
 * so they are null until a master is set. The iteration, checkout and foldering records start as
 * empty objects, so the iteration identifier, the cabinet and getLocation can be read on a fresh
 * template. The container and domain are plain references set from outside. The lifecycle services
 * find the latest iteration by the latest flag held in the iteration record.
 */
package wt.lifecycle;

import wt.admin.AdminDomainRef;
import wt.admin.DomainAdministered;
import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.folder.CabinetBased;
import wt.folder.CabinetReference;
import wt.folder.FolderingInfo;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.org.WTPrincipalReference;
import wt.util.WTException;
import wt.vc.IterationIdentifier;
import wt.vc.IterationInfo;
import wt.vc.Mastered;
import wt.vc.wip.CheckoutInfo;
import wt.vc.wip.Workable;

/**
 * An iteration of a lifecycle template: the flags the lifecycle services read (enabled, basic,
 * routing), the class it supports, its creator and modifier, held in a container, a domain and a
 * cabinet; it is checked out and in like other workable iterations.
 */
public class LifeCycleTemplate extends WTObject implements Workable, WTContained, DomainAdministered, CabinetBased {
	private static final long serialVersionUID = 1L;

	/**
	 * Attribute names of the three flags, spelled as the fields are.
	 */
	public static final String ENABLED = "enabled";
	public static final String BASIC = "basic";
	public static final String ROUTING = "routing";

	/**
	 * Stays null when the no-argument factory is used; getMaster then returns null.
	 */
	private ObjectReference masterReference;
	private IterationInfo iterationInfo = new IterationInfo();
	private CheckoutInfo checkoutInfo = new CheckoutInfo();
	/**
	 * A new template is enabled, but neither basic nor routing, until the setters say otherwise.
	 */
	private boolean enabled = true;
	private boolean basic;
	private boolean routing;
	private WTContainerRef containerReference;
	private AdminDomainRef domainRef;
	private WTPrincipalReference creator;
	private WTPrincipalReference modifier;
	private FolderingInfo folderingInfo = new FolderingInfo();
	/**
	 * Set from outside; nothing in the class derives it from the phase links.
	 */
	private ObjectReference phaseTemplateId;

	public static LifeCycleTemplate newLifeCycleTemplate() {
		return new LifeCycleTemplate();
	}

	/**
	 * A veto from setMaster is rethrown wrapped in WTException, so callers see one checked
	 * exception type.
	 */
	public static LifeCycleTemplate newLifeCycleTemplate(LifeCycleTemplateMaster master) throws WTException {
		LifeCycleTemplate template = new LifeCycleTemplate();
		try {
			template.setMaster(master);
		} catch (wt.util.WTPropertyVetoException e) {
			throw new WTException(e);
		}
		return template;
	}

	@Override
	public Mastered getMaster() {
		return masterReference == null ? null : (Mastered) masterReference.getObject();
	}

	public void setMaster(LifeCycleTemplateMaster master) throws WTException, wt.util.WTPropertyVetoException {
		// A null master clears the reference; otherwise a fresh reference to it replaces any
		// earlier one.
		masterReference = master == null ? null : ObjectReference.newObjectReference(master);
	}

	public ObjectReference getMasterReference() {
		return masterReference;
	}

	@Override
	public IterationInfo getIterationInfo() {
		return iterationInfo;
	}

	public IterationIdentifier getIterationIdentifier() {
		return iterationInfo.getIdentifier();
	}

	@Override
	public CheckoutInfo getCheckoutInfo() {
		return checkoutInfo;
	}

	@Override
	public void setCheckoutInfo(CheckoutInfo checkoutInfo) {
		this.checkoutInfo = checkoutInfo;
	}

	public FolderingInfo getFolderingInfo() {
		return folderingInfo;
	}

	@Override
	public CabinetReference getCabinet() {
		return folderingInfo.getCabinet();
	}

	@Override
	public void setCabinet(CabinetReference cabinet) {
		// Kept in the foldering record, so getCabinet and getLocation see the change.
		folderingInfo.setCabinet(cabinet);
	}

	@Override
	public boolean isLatestIteration() {
		// Read from the iteration record; getLatestIteration picks the template for which this is
		// true.
		return iterationInfo.isLatest();
	}

	public String getName() {
		// The reference is only set through setMaster, which takes a template master, so the cast
		// holds.
		LifeCycleTemplateMaster master = (LifeCycleTemplateMaster) getMaster();
		return master == null ? null : master.getName();
	}

	public String getDescription() {
		LifeCycleTemplateMaster master = (LifeCycleTemplateMaster) getMaster();
		return master == null ? null : master.getDescription();
	}

	public String getSupportedClass() {
		LifeCycleTemplateMaster master = (LifeCycleTemplateMaster) getMaster();
		return master == null ? null : master.getSupportedClass();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) throws wt.util.WTPropertyVetoException {
		this.enabled = enabled;
	}

	public boolean isBasic() {
		return basic;
	}

	public void setBasic(boolean basic) throws wt.util.WTPropertyVetoException {
		this.basic = basic;
	}

	public boolean isRouting() {
		return routing;
	}

	public void setRouting(boolean routing) throws wt.util.WTPropertyVetoException {
		this.routing = routing;
	}

	public WTPrincipalReference getCreator() {
		return creator;
	}

	public void setCreator(WTPrincipalReference creator) {
		this.creator = creator;
	}

	public WTPrincipalReference getModifier() {
		return modifier;
	}

	public void setModifier(WTPrincipalReference modifier) {
		this.modifier = modifier;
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
	public WTContainerRef getContainerReference() {
		return containerReference;
	}

	@Override
	public void setContainerReference(WTContainerRef containerReference) {
		this.containerReference = containerReference;
	}

	@Override
	public WTContainer getContainer() {
		return containerReference == null ? null : containerReference.getReferencedContainer();
	}

	@Override
	public void setContainer(WTContainer container) throws WTException {
		// Replaces any reference with one built from the container.
		this.containerReference = WTContainerRef.newWTContainerRef(container);
	}

	@Override
	public String getContainerName() {
		return containerReference == null ? null : containerReference.getName();
	}

	@Override
	public String getIdentity() {
		// With no master, getName is null and the identity starts with the text null.
		return getName() + " " + iterationInfo.getIdentifier();
	}

	/** The first phase template of the lifecycle. */
	public ObjectReference getPhaseTemplateId() {
		return phaseTemplateId;
	}

	public void setPhaseTemplateId(ObjectReference phaseTemplateId) throws wt.util.WTPropertyVetoException {
		this.phaseTemplateId = phaseTemplateId;
	}

	/** The path of the cabinet the template is kept in. */
	public String getLocation() {
		CabinetReference cabinet = getCabinet();
		// Null when there is no cabinet or it does not resolve; otherwise the resolved object is
		// read as a folder and its path returned.
		return cabinet == null || cabinet.getObject() == null ? null : ((wt.folder.Folder) cabinet.getObject()).getFolderPath();
	}
}
