/*
 * Keeps the fields the iterations of one lifecycle template share, and reaches the latest of those
 * iterations through the lifecycle service. The name doubles as the number and the identity. The
 * container is kept as a reference; getContainer and getContainerName give null while it is unset.
 */
package wt.lifecycle;

import wt.fc.WTObject;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;

/**
 * The master of a lifecycle template: the name, description and supported class its iterations
 * share, held in a container.
 */
public class LifeCycleTemplateMaster extends WTObject implements Mastered, WTContained {
	private static final long serialVersionUID = 1L;

	/**
	 * Attribute names of the three shared fields.
	 */
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String SUPPORTED_CLASS = "supportedClass";

	private String name;
	private String description;
	private String supportedClass;
	private String series;
	private WTContainerRef containerReference;

	public static LifeCycleTemplateMaster newLifeCycleTemplateMaster() {
		return new LifeCycleTemplateMaster();
	}

	@Override
	public String getNumber() {
		// The number is the name itself, so renaming changes the number too.
		return name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The revision series of the objects the template is for; null for the default. */
	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getSupportedClass() {
		return supportedClass;
	}

	public void setSupportedClass(String supportedClass) {
		this.supportedClass = supportedClass;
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
	public void setContainer(WTContainer container) throws WTPropertyVetoException, WTException {
		// Builds a new reference to the container, dropping the earlier one.
		this.containerReference = WTContainerRef.newWTContainerRef(container);
	}

	@Override
	public String getContainerName() {
		return containerReference == null ? null : containerReference.getName();
	}

	@Override
	public String getIdentity() {
		return name;
	}

	/** The latest iteration of this master. */
	public LifeCycleTemplate getLifeCycleTemplate() throws WTException {
		// The service walks every iteration of this master and returns the first flagged latest,
		// or null when none is, so after iterations are deleted the result depends on the
		// predecessor being flagged again.
		return LifeCycleHelper.service.getLatestIteration(this);
	}
}
