/*
 * Declares the remote operations clients call for import and export: listing the generators,
 * filters and actors on offer, describing and searching navigators for top objects, running
 * exports and imports, and running a named test method on the server. Export and import come in
 * many overloads. Older ones pass each setting as a separate argument with streamers for the
 * files. Newer ones take a single ObjectExportParameters or ObjectImportParameters, optionally
 * with conflict resolutions and a server-side flag. Every export and import overload returns its
 * result as an IXBExpImpStatus.
 */
package wt.ixb.clientAccess;

import java.util.Locale;
import java.util.Vector;

import wt.conflict.ConflictResolution;
import wt.fc.Persistable;
import wt.inf.container.WTContainerRef;
import wt.method.RemoteInterface;
import wt.util.WTException;

/**
 * The import/export service as clients call it (through IXBHelper.service): the generators,
 * filters and actors on offer, navigator searches for the objects to export, export and import.
 */
@RemoteInterface
public interface IXBService {

	/**
	 * The commonParameters Vector is raw, so nothing here constrains its element types.
	 */
	void testOnServer(String classNameOfTestClass, String testMethodName, Vector commonParameters) throws WTException;

	IXBHandlerDescription[] getGeneratorList(boolean includeAll, Locale locale) throws WTException;

	IXBHandlerDescription[] getFilterList(boolean includeAll, Locale locale) throws WTException;

	/**
	 * This overload and the next differ only by the added logSkippedGenerators flag. Both return a
	 * raw Vector that callers must cast element by element.
	 */
	Vector getListOfObjectSetHandlerIds(String classNameOfInputObject, Locale locale) throws WTException;

	Vector getListOfObjectSetHandlerIds(String classNameOfInputObject, Locale locale, boolean logSkippedGenerators) throws WTException;

	String getLocalizedDescrForInitedGenerator(String id, String initParams) throws WTException;

	String getLocalizedDescrForInitedFilter(String id, String initParams) throws WTException;

	/**
	 * Declared to return Object, so callers must cast the handler. The second overload adds a dtd
	 * argument.
	 */
	Object getExportHandler(String classNameOfInputObject)throws WTException;

	Object getExportHandler(String classNameOfInputObject, String dtd) throws WTException;

	Vector getListOfExportActors(Locale locale) throws WTException;

	Vector getListOfExportActors(boolean logSkippedActors, Locale locale) throws WTException;

	String getObjectDisplayId(Persistable obj, Locale locale) throws WTException;

	String[] getNavigatorTopObjectsSearchSpec(String id, Locale locale) throws WTException;

	String[] getNavigatorTopObjectsKeysSearchSpec(String id, Locale locale) throws WTException;

	String getNavigatorParamString(String id, String objectId) throws WTException;

	/**
	 * The second overload adds a container reference; otherwise the arguments are the same.
	 */
	IXBObjectInfo[] findNavigatorTopObjectsBySearchSpec(String navigatorId, String[] searchInfo) throws WTException;

	IXBObjectInfo[] findNavigatorTopObjectsBySearchSpec(String navigatorId, String[] searchInfo, WTContainerRef ref) throws WTException;

	boolean checkUserConfigSpecExists() throws WTException;

	/**
	 * Unlike the search above, this returns the objects themselves as a typed Vector of
	 * Persistable rather than IXBObjectInfo summaries.
	 */
	Vector<Persistable> findTopObjects(String navigatorId, String[] searchInfo) throws WTException;

	/**
	 * Argument-list form of export: generator ids and parameters, and filter ids and parameters,
	 * go in parallel arrays, while policy and rule files travel as IXBStreamer. The next overload
	 * adds a container reference and a client file name.
	 */
	IXBExpImpStatus doExport(boolean previewOnly, String[] generatorParams, String[] generatorIds, String[] filtersIds, String[] filtersParams, IXBStreamer policyFile, String guiId, boolean detailedLog, IXBStreamer ruleFile, String actionForEveryExportedObject) throws WTException;

	IXBExpImpStatus doExport(WTContainerRef ref, boolean previewOnly, String[] generatorParams, String[] generatorIds, String[] filtersIds, String[] filtersParams, IXBStreamer policyFile, String guiId, boolean detailedLog, IXBStreamer ruleFile, String actionForEveryExportedObject, String clientFileName) throws WTException;

	/**
	 * This form names a format as a string instead of taking a guiId and a rule file.
	 */
	IXBExpImpStatus doExport(boolean previewOnly, String[] generatorParams, String[] generatorIds, String[] filtersIds, String[] filtersParams, IXBStreamer policyFile, boolean detailedLog, String format) throws WTException;

	/**
	 * Parameter-object forms: the export request comes in one ObjectExportParameters, optionally
	 * with conflict resolutions and an isServerSide flag.
	 */
	IXBExpImpStatus doExport(ObjectExportParameters exportParam) throws WTException;

	IXBExpImpStatus doExport(ObjectExportParameters exportParam, ConflictResolution[] resolutions) throws WTException;

	IXBExpImpStatus doExport(ObjectExportParameters exportParam, ConflictResolution[] resolutions, boolean isServerSide) throws WTException;

	IXBExpImpStatus doExport(ObjectExportParameters exportParam, boolean isServerSide) throws WTException;

	/**
	 * Exports the objects named by ids within the given container, using the settings in
	 * expParams.
	 */
	IXBExpImpStatus exportObjects(WTContainerRef invoderContainer, String[] ids, ObjectExportParameters expParams) throws WTException;

	Vector getListOfImportActors(Locale locale) throws WTException;

	Vector getListOfImportActors(boolean logSkippedActors, Locale locale) throws WTException;

	/**
	 * Argument-list forms of import. They add an optional container, a container mapping file, a
	 * policy file or a format string. The allowRepair overloads take a Boolean wrapper, so callers
	 * may pass null as well as true or false.
	 */
	IXBExpImpStatus doImport(IXBStreamer rule_file, IXBStreamer input_file, boolean override, String fullimage_guiid, boolean preview_only, boolean detailed_log, String action_for_every_imported_object, IXBStreamer policyFile, Locale locale) throws WTException;

	IXBExpImpStatus doImport(WTContainerRef ref, IXBStreamer rule_file, IXBStreamer input_file, boolean override, String fullimage_guiid, boolean preview_only, boolean detailed_log, String action_for_every_imported_object, IXBStreamer policyFile, Locale locale) throws WTException;

	IXBExpImpStatus doImport(IXBStreamer rule_file, IXBStreamer input_file, boolean override, boolean preview_only, boolean detailed_log, String action_for_every_imported_object, String format) throws WTException;

	IXBExpImpStatus doImport(IXBStreamer rule_file, IXBStreamer input_file, boolean override, boolean preview_only, boolean detailed_log, String action_for_every_imported_object, String format, Boolean allowRepair) throws WTException;

	IXBExpImpStatus doImport(IXBStreamer rule_file, IXBStreamer input_file, boolean override, String fullimage_guiid, boolean preview_only, boolean detailed_log, String action_for_every_imported_object, IXBStreamer policyFile, Locale locale, Boolean allowRepair) throws WTException;

	IXBExpImpStatus doImport(WTContainerRef ref, IXBStreamer rule_file, IXBStreamer input_file, boolean override, String fullimage_guiid, boolean preview_only, boolean detailed_log, String action_for_every_imported_object, IXBStreamer policyFile, IXBStreamer containerMappingFile, Locale locale) throws WTException;

	IXBExpImpStatus doImport(WTContainerRef ref, IXBStreamer rule_file, IXBStreamer input_file, boolean override, String fullimage_guiid, boolean preview_only, boolean detailed_log, String action_for_every_imported_object, IXBStreamer policyFile, IXBStreamer containerMappingFile, Locale locale, Boolean allowRepair) throws WTException;

	/**
	 * Parameter-object forms of import, mirroring those for export: one ObjectImportParameters,
	 * optionally with conflict resolutions and an isServerSide flag.
	 */
	IXBExpImpStatus doImport(ObjectImportParameters importParam) throws WTException;

	IXBExpImpStatus doImport(ObjectImportParameters importParam, ConflictResolution[] resolutions) throws WTException;

	IXBExpImpStatus doImport(ObjectImportParameters importParam, ConflictResolution[] resolutions, boolean isServerSide) throws WTException;

	IXBExpImpStatus doImport(ObjectImportParameters importParam, boolean isServerSide) throws WTException;

	String getObjectId(Persistable object) throws WTException;

	/**
	 * The generator list comes back as a raw Vector, while the filter list below is typed to
	 * IXBHandlerDescription.
	 */
	Vector getAllAvaiableGenerators(Locale locale) throws WTException;

	Vector<IXBHandlerDescription> getAllAvaiableFilters(Locale locale) throws WTException;
}
