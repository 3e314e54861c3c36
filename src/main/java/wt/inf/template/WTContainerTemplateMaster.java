/*
 * Holds the values shared by a container template's iterations: name, container class, locale,
 * description and the enabled flag, plus the container the template lives in.
 * DefaultWTContainerTemplate reads and writes these fields through its master, so a change here is
 * what every iteration pointing at this master reports.
 */
package wt.inf.template;

import wt.fc.WTObject;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;

/**
 * The master of a container template: the name, container class and locale its iterations
 * share, held in a container.
 */
public class WTContainerTemplateMaster extends WTObject implements Mastered, WTContained, ContainerTemplateDefinition {
	private static final long serialVersionUID = 1L;

	public static final String NAME = "name";
	public static final String CONTAINER_CLASS_NAME = "containerClassName";
	public static final String LOCALE = "locale";

	private String name;
	private String containerClassName;
	private String locale;
	private String description;
	/**
	 * Defaults to true, so a master from the factory is enabled until setEnabled(false).
	 */
	private boolean enabled = true;
	private WTContainerRef containerReference;

	/**
	 * Sets only name and container class; locale, description and the container reference stay
	 * null.
	 */
	public static WTContainerTemplateMaster newWTContainerTemplateMaster(String name, String containerClassName) {
		WTContainerTemplateMaster master = new WTContainerTemplateMaster();
		master.name = name;
		master.containerClassName = containerClassName;
		return master;
	}

	/**
	 * The master's number is its name, so renaming with setName also changes getNumber and
	 * getIdentity.
	 */
	@Override
	public String getNumber() {
		return name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContainerClassName() {
		return containerClassName;
	}

	/**
	 * Declares WTPropertyVetoException but only assigns the field.
	 */
	public void setContainerClassName(String containerClassName) throws WTPropertyVetoException {
		this.containerClassName = containerClassName;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) throws WTPropertyVetoException {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) throws WTPropertyVetoException {
		this.enabled = enabled;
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
		// Unlike the iteration's identity, there is no iteration identifier here, only the name.
		return name;
	}
}
