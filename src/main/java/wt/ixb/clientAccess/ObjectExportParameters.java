/*
 * Carries an export request as a serializable bean handed to the export service. Most fields start
 * with usable defaults, such as a fresh context, empty generator and filter arrays and the default
 * format, so a caller sets only what differs. Whether a collection is set decides if that
 * collection is exported or the generators are used. The transient fields (navigation criteria,
 * content filter map and delta manager) are dropped when the object is serialized, so they exist
 * only on the side that set them.
 */
package wt.ixb.clientAccess;

import wt.delta.DeltaManager;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.filter.NavigationCriteria;
import wt.ixb.publicforapps.contextData.ExportContextData;
import wt.ixb.publicforapps.filter.GlobalContentFilterIfc;

/**
 * An export request: the objects to export (a collection, or object-set generators narrowed by
 * filters), the format, the content filters, whether each generator goes to its own jar inside
 * one jar, and the name of the file the client saves.
 */
public class ObjectExportParameters extends ExportImportParameters {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a new context, so getContextData returns null only if a caller sets null.
	 */
	private ExportContextData contextData = new ExportContextData();

	/**
	 * Empty arrays rather than null, so code looping over generators or filters works when none
	 * were set.
	 */
	private ObjectSetGeneratorInfo[] generators = new ObjectSetGeneratorInfo[0];

	private ObjectSetFilterInfo[] filters = new ObjectSetFilterInfo[0];

	private WTCollection collection;

	/**
	 * Transient: after the parameters are sent to another process, this reads as null there.
	 */
	private transient NavigationCriteria navigationCriteria;

	/**
	 * Starts as the default format, so an export with no format set still has one.
	 */
	private ExportImportFormatType formatType = ExportImportFormatType.getExportImportFormatTypeDefault();

	private boolean jarInJarFlag;

	/**
	 * Transient like the navigation criteria: a per-object content filter map set on one side is
	 * not carried across serialization, while the global filter below is.
	 */
	private transient WTKeyedMap selectedObjContentFilterMap;

	private GlobalContentFilterIfc globleContentFilter;

	private String clientFileName;

	private transient DeltaManager deltaManager;

	private boolean exportAsJaxbObject;

	@Override
	public ExportContextData getContextData() {
		return contextData;
	}

	public void setContextData(ExportContextData contextData) {
		this.contextData = contextData;
	}

	public ObjectSetGeneratorInfo[] getGenerators() {
		return generators;
	}

	public void setGenerators(ObjectSetGeneratorInfo[] generators) {
		this.generators = generators;
	}

	public ObjectSetFilterInfo[] getFilters() {
		return filters;
	}

	public void setFilters(ObjectSetFilterInfo[] filters) {
		this.filters = filters;
	}

	/** True when the objects are given as a collection rather than found by generators. */
	public boolean useCollection() {
		// Any non-null collection, even an empty one, selects the collection over the generators.
		// Setting it back to null returns to using the generators.
		return collection != null;
	}

	public WTCollection getCollection() {
		return collection;
	}

	public void setCollection(WTCollection collection) {
		this.collection = collection;
	}

	public NavigationCriteria getNavigationCriteria() {
		return navigationCriteria;
	}

	public void setNavigationCriteria(NavigationCriteria navigationCriteria) {
		this.navigationCriteria = navigationCriteria;
	}

	public ExportImportFormatType getFormatType() {
		return formatType;
	}

	public void setFormatType(ExportImportFormatType formatType) {
		this.formatType = formatType;
	}

	public boolean isJarInJarFlag() {
		return jarInJarFlag;
	}

	public void setJarInJarFlag(boolean jarInJarFlag) {
		this.jarInJarFlag = jarInJarFlag;
	}

	public WTKeyedMap getSelectedObjContentFilterMap() {
		return selectedObjContentFilterMap;
	}

	public void setSelectedObjContentFilterMap(WTKeyedMap selectedObjContentFilterMap) {
		this.selectedObjContentFilterMap = selectedObjContentFilterMap;
	}

	public GlobalContentFilterIfc getGlobleContentFilter() {
		return globleContentFilter;
	}

	public void setGlobleContentFilter(GlobalContentFilterIfc globleContentFilter) {
		this.globleContentFilter = globleContentFilter;
	}

	public String getClientFileName() {
		return clientFileName;
	}

	public void setClientFileName(String clientFileName) {
		this.clientFileName = clientFileName;
	}

	public DeltaManager getDeltaManager() {
		return deltaManager;
	}

	public void setDeltaManager(DeltaManager deltaManager) {
		this.deltaManager = deltaManager;
	}

	public boolean isExportAsJaxbObject() {
		return exportAsJaxbObject;
	}

	public void setExportAsJaxbObject(boolean exportAsJaxbObject) {
		this.exportAsJaxbObject = exportAsJaxbObject;
	}
}
