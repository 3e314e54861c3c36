// Stand-in for the platform's workflow process template: a named iteration of a workflow definition, of a template master, kept
// in a container's cabinet and domain, checked out or in, naming the process templates its sub-process activities run; its
// variables and expressions (by name), its overview file per locale (content) and the roles its context resets.
package wt.workflow.definer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.admin.AdminDomainRef;
import wt.content.ApplicationData;
import wt.fc.ObjectReference;
import wt.folder.CabinetBased;
import wt.folder.CabinetReference;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.vc.IterationInfo;
import wt.vc.Mastered;
import wt.vc.wip.CheckoutInfo;

public class WfProcessTemplate extends WfProcessDefinition implements wt.vc.wip.Workable, CabinetBased, WfTemplateObject, wt.content.ContentHolder {
	private static final long serialVersionUID = 1L;

	private ObjectReference masterReference;
	private IterationInfo iterationInfo = new IterationInfo();
	private CheckoutInfo checkoutInfo = new CheckoutInfo();
	private CabinetReference cabinet;
	private WTContainerRef containerReference;
	private AdminDomainRef domainRef;
	private String description;
	private boolean enabled = true;
	private final List<ObjectReference> subProcessTemplates = new ArrayList<>();
	private final Map<String, String> variables = new LinkedHashMap<>();
	private final Map<String, String> expressions = new LinkedHashMap<>();
	private final HashMap<String, ApplicationData> processOverviews = new HashMap<>();
	private final HashMap<String, String> overviewIndex = new HashMap<>();
	private Hashtable<String, Hashtable<String, String>> overviewAction;
	private final ContextSignature contextSignature = new ContextSignature();

	/** The data a process of the template is started with: which roles it resets. */
	public static class ContextSignature implements Serializable {
		private static final long serialVersionUID = 1L;
		private HashMap roleResetMap = new HashMap();

		public HashMap getRoleResetMap() {
			return roleResetMap;
		}

		public void setRoleResetMap(HashMap roleResetMap) {
			this.roleResetMap = roleResetMap;
		}
	}

	public static WfProcessTemplate newWfProcessTemplate() {
		return new WfProcessTemplate();
	}

	public static WfProcessTemplate newWfProcessTemplate(WTContainerRef containerRef) {
		WfProcessTemplate template = new WfProcessTemplate();
		template.containerReference = containerRef;
		return template;
	}

	@Override
	public Mastered getMaster() {
		return masterReference == null ? null : (Mastered) masterReference.getObject();
	}

	public void setMaster(WfProcessTemplateMaster master) throws WTException, wt.util.WTPropertyVetoException {
		masterReference = master == null ? null : ObjectReference.newObjectReference(master);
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
	public CabinetReference getCabinet() {
		return cabinet;
	}

	@Override
	public void setCabinet(CabinetReference cabinet) {
		this.cabinet = cabinet;
	}

	@Override
	public WfProcessTemplate getProcessTemplate() {
		return this;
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
		return containerReference == null ? null : (WTContainer) containerReference.getObject();
	}

	@Override
	public void setContainer(WTContainer container) throws WTException {
		containerReference = container == null ? null : WTContainerRef.newWTContainerRef(container);
	}

	@Override
	public String getContainerName() {
		return containerReference == null ? null : containerReference.getName();
	}

	public AdminDomainRef getDomainRef() {
		return domainRef;
	}

	public void setDomainRef(AdminDomainRef domainRef) {
		this.domainRef = domainRef;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** The process templates (or their masters) that the template's sub-process activities run. */
	public List<ObjectReference> getSubProcessTemplates() {
		return subProcessTemplates;
	}

	/** The template's variables: name to initial value. */
	public Map<String, String> getVariables() {
		return variables;
	}

	/** The template's expressions: name to expression text. */
	public Map<String, String> getExpressions() {
		return expressions;
	}

	/** The overview file of each locale (content of the template). */
	public HashMap<String, ApplicationData> getAllProcessOverviews() {
		return processOverviews;
	}

	/** Names the overview file of a locale. */
	public void setOverviewIndex(String locale, String fileName) {
		overviewIndex.put(locale, fileName);
	}

	/** The overview changes not yet applied, per locale (filename, filepath, action). */
	public Hashtable<String, Hashtable<String, String>> getOverviewAction() {
		return overviewAction;
	}

	public void setOverviewAction(Hashtable<String, Hashtable<String, String>> overviewAction) {
		this.overviewAction = overviewAction;
	}

	public ContextSignature getContextSignature() {
		return contextSignature;
	}
}
