/*
 * Holds the settings and running state that an export or an import carries through its handlers.
 * Most fields are plain values read and written through accessors. The federation contexts only
 * grow: a type once set stays for the life of the object. The current object is transient, so a
 * copy read back from a stream starts without one.
 */
package wt.ixb.publicforapps.contextData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import wt.ixb.clientAccess.ExportImportFormatType;
import wt.ixb.clientAccess.IXBCommonStreamer;
import wt.ixb.clientAccess.IXFormatType;
import wt.ixb.clientAccess.IXFormatTypeHelper;
import wt.util.WTException;

/**
 * Settings and running state shared by an export or import: the application context, the
 * federation contexts it runs in, the format, the custom parameters a caller passes and the
 * object being processed.
 */
public abstract class ExpImpContextData implements Serializable {

	private static final long serialVersionUID = 1L;

	private IXApplicationContext ixApplicationContext;

	/**
	 * A set, so adding the same type twice keeps it once.
	 */
	private final Set<FederationContextType> federationContexts = new HashSet<FederationContextType>();

	/**
	 * Starts at the default format type; the setter may replace it with null.
	 */
	private ExportImportFormatType formatType = ExportImportFormatType.getExportImportFormatTypeDefault();

	private boolean logMessagesToResult;

	/**
	 * Starts empty; the setter stores the caller's map itself rather than a copy.
	 */
	private Map<String, Object> customParams = new HashMap<String, Object>();

	private IXBCommonStreamer elementMappingFile;

	private String lastknownRepository;

	private boolean useExtendedMapping;

	/**
	 * Not serialized; null after deserialization until it is set again.
	 */
	private transient Object currentObject;

	public IXApplicationContext getIXApplicationContext() {
		return ixApplicationContext;
	}

	public void setIXApplicationContext(IXApplicationContext ixApplicationContext) {
		this.ixApplicationContext = ixApplicationContext;
	}

	public void setFederationContext(FederationContextType type) {
		// Nothing in this class removes a context once it is added.
		federationContexts.add(type);
	}

	public boolean isInFederationContext(FederationContextType type) {
		return federationContexts.contains(type);
	}

	public ExportImportFormatType getFormatType() {
		return formatType;
	}

	public void setFormatType(ExportImportFormatType formatType) {
		this.formatType = formatType;
	}

	/** The format with its protocol, for the document delegate; null without a format. */
	public IXFormatType getIXFormatType() throws WTException {
		// A null format type short-circuits to null without calling the helper. Otherwise the
		// helper is given null as its first argument together with the format type.
		return formatType == null ? null : IXFormatTypeHelper.getIXFormatType(null, formatType);
	}

	public boolean isLogMessagesToResult() {
		return logMessagesToResult;
	}

	public void setLogMessagesToResult(boolean logMessagesToResult) {
		this.logMessagesToResult = logMessagesToResult;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public void setCustomParams(Map<String, Object> customParams) {
		// The caller's later changes to this map are seen here, and a null argument leaves
		// getCustomParams returning null.
		this.customParams = customParams;
	}

	public IXBCommonStreamer getElementMappingFile() {
		return elementMappingFile;
	}

	public void setElementMappingFile(IXBCommonStreamer elementMappingFile) {
		this.elementMappingFile = elementMappingFile;
	}

	public String getLastknownRepository() {
		return lastknownRepository;
	}

	public void setLastknownRepository(String lastknownRepository) {
		this.lastknownRepository = lastknownRepository;
	}

	public boolean getUseExtendedMapping() {
		return useExtendedMapping;
	}

	public void setUseExtendedMapping(boolean useExtendedMapping) {
		this.useExtendedMapping = useExtendedMapping;
	}

	public Object getCurrentObject() {
		return currentObject;
	}

	public void setCurrentObject(Object currentObject) {
		this.currentObject = currentObject;
	}
}
