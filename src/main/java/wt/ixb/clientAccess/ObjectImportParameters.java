/*
 * Holds the settings of one import request as a bean that extends ExportImportParameters. The
 * package source is either a data file or an already opened read repository, next to a container
 * mapping file, the message locale and three flags, each reached through a plain getter and
 * setter. The repository field is transient, so default Java serialization leaves it out and it
 * comes back null; a caller that needs it after that must set it again.
 */
package wt.ixb.clientAccess;

import java.util.Locale;

import wt.facade.ixb.staging.IxbReadRepository;
import wt.ixb.publicforapps.contextData.ImportContextData;

/**
 * An import request: the package (a data file, or a repository already opened), the container
 * mapping file, the locale of the messages and whether conflicts are overridden.
 */
public class ObjectImportParameters extends ExportImportParameters {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a fresh ImportContextData, so getContextData returns non-null unless
	 * setContextData is given null.
	 */
	private ImportContextData contextData = new ImportContextData();

	private IXBCommonStreamer dataFile;

	private transient IxbReadRepository repository;

	private IXBCommonStreamer containerMappingFile;

	/**
	 * Taken from the JVM default locale when the object is built, not when it is read; a later
	 * change of the default does not reach it.
	 */
	private Locale locale = Locale.getDefault();

	/**
	 * This flag and the next two start as false until their setters are called.
	 */
	private boolean overrideConflicts;

	private boolean lightPreviewOnly;

	private boolean needContextMapping;

	@Override
	public ImportContextData getContextData() {
		return contextData;
	}

	public void setContextData(ImportContextData contextData) {
		this.contextData = contextData;
	}

	public IXBCommonStreamer getDataFile() {
		return dataFile;
	}

	public void setDataFile(IXBCommonStreamer dataFile) {
		this.dataFile = dataFile;
	}

	public IxbReadRepository getRepository() {
		return repository;
	}

	public void setRepository(IxbReadRepository repository) {
		this.repository = repository;
	}

	public IXBCommonStreamer getContainerMappingFile() {
		return containerMappingFile;
	}

	public void setContainerMappingFile(IXBCommonStreamer containerMappingFile) {
		this.containerMappingFile = containerMappingFile;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public boolean isOverrideConflicts() {
		return overrideConflicts;
	}

	public void setOverrideConflicts(boolean overrideConflicts) {
		this.overrideConflicts = overrideConflicts;
	}

	public boolean isLightPreviewOnly() {
		return lightPreviewOnly;
	}

	public void setLightPreviewOnly(boolean lightPreviewOnly) {
		this.lightPreviewOnly = lightPreviewOnly;
	}

	public boolean isNeedContextMapping() {
		return needContextMapping;
	}

	public void setNeedContextMapping(boolean needContextMapping) {
		this.needContextMapping = needContextMapping;
	}
}
