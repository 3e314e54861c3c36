package wt.ixb.publicforhandlers;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import org.apache.log4j.Logger;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.IxbHndCommonHelper;
import wt.facade.ixb.IxbHndHelperConstants;
import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.ContainerSpec;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.ixb.publicforhandlers.imp.IXBImpConflictRB;
import wt.ixb.util.IXBVersionHelper;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.org.OrganizationOwned;
import wt.org.OrganizationOwnedVersion;
import wt.org.WTOrganization;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.WhereClause;
import wt.util.WTContext;
import wt.util.WTException;
import wt.vc.Mastered;
import wt.vc.OneOffVersioned;
import wt.vc.Versioned;
import wt.vc.views.View;
import wt.vc.views.ViewException;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;

/**
 * Набор вспомогательных функций для последовательностей операций при
 * импорте/экспорте/сравнении.
 *
 */
public class IxbHndHelper extends IxbHndCommonHelper implements IxbHndHelperConstants {

    private static final String CONFLICT_RESOURCE = IXBImpConflictRB.class.getName();
    private static ResourceBundle ixbRB = ResourceBundle.getBundle(ixbResource.class.getName(), Locale.getDefault());
    private static final Logger LOGGER = LogR.getLogger(IxbHndHelper.class.getName());
    private static int queryLengthSize;

    public static boolean getIxbProperty(String key, boolean def) throws WTException {
        boolean res = def;
        String value = getIxbProperty(key);
        if (value != null) {
            // Only "true", ignoring case and surrounding spaces, yields true. Any other non-null
            // value yields false, not the default.
            res = "true".equalsIgnoreCase(value.trim());
        }
        log("getIxbProperty boolean res=" + res);
        return res;
    }

    public static int getIxbProperty(String key, int def) throws WTException {
        int res = def;
        String value = getIxbProperty(key);
        if (value != null) {
            // A non-numeric value throws NumberFormatException out of this method. The default is
            // used only when the property is absent.
            res = Integer.parseInt(value.trim());
        }
        log("getIxbProperty boolean res=" + res);
        return res;
    }

    /**
     * Properties are held in the WTContext under ixbLocalPropertyKey until
     * finishIxbLocalProperties removes them. Passing null leaves any earlier value in place.
     * Failures are only logged.
     */
    public static void startIxbLocalProperties(Properties props) throws WTException {
        log("startIxbLocalProperties props=" + props);
        try {
            if (props != null) {
                WTContext.getContext().put(ixbLocalPropertyKey, props);
            }
        } catch (Exception e) {
            LogHelper.devExc(e, "startIxbLocalProperties");
        }
    }

    public static void finishIxbLocalProperties() throws WTException {
        log("finishIxbLocalProperties");
        try {
            WTContext.getContext().remove(ixbLocalPropertyKey);
        } catch (Exception e) {
            LogHelper.devExc(e, "finishIxbLocalProperties");
        }
    }

    protected static void log(String s) {
        LogHelper.devLog("IxbHndHandler: " + s);
    }

    /**
     * Verifies if a fileName extension is acceptable
     *
     * @param fileName
     * @param extension
     *
     * @return 'TRUE' if the file name contains the expected extension,
     * 'FALSE' if not.
     */
    public static boolean verifiesFileNameExtension(String fileName, String extension) {
        // Only the text after the last dot counts. "a.tar.gz" matches "gz" but not "tar.gz", and a
        // trailing dot gives an empty extension.
        int pos = fileName.lastIndexOf('.');
        if (pos == -1) {
            return false;
        } else {
            String filenameExt = new String(fileName.substring(pos + 1));
            if (filenameExt.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generates an exception if attribute is required but missing.
     *
     * @param value - attribute
     * @param attr - name in xml
     *
     * @return 'TRUE' if the tag is present.
     */
    public static boolean checkIntegrityAttributeXml(String value, String attr) throws LogHelper.IxbException {
        // Проверка целостности xml
        if (value == null || value.trim().isEmpty()) {
            // A value of only whitespace counts as missing, the same as null.
            if (isPartialImport()) {
                // Разрешаем неточный импорт
                return false;
            }
            LOGGER.error(
                    "ixb - missing xml tag attribute - <" + attr + ">");
            Object[] arg = {attr};
            throw new LogHelper.IxbException(LogHelper.RESOURCE, "78", arg);
        }
        return true;
    }

    /**
     * @return 'TRUE' if the method context marks the import as partial.
     */
    public static boolean isPartialImport() {
        // Only a Boolean stored under this key switches partial import on. An absent key or any
        // other type means false.
        Object partialImportObj = MethodContext.getContext().get("wt.ixb.import.partialimport");
        boolean partialImport = false;
        if (partialImportObj instanceof Boolean) {
            partialImport = (Boolean) partialImportObj;
        }
        return partialImport;
    }

    /**
     * Writes a Manifest file with a list of exported objects.
     *
     * @param objExp - list of exported objects
     * @param manifestFileFullName - file path
     *
     * @return the written file, 'null' on error.
     */
    public static File writeManifest(Collection objExp, String manifestFileFullName)
            throws WTException {
        // The file holds a header, one object id per line, a separator and the count. For example,
        // three ids end with the count 3. Every element must be a String. Any failure is logged
        // and null is returned, so callers must check for null.
        try {
            File mf = new File(manifestFileFullName);
            OutputStream fo = new FileOutputStream(mf);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fo, "UTF-8"));
            bw.write(ixbRB.getString("89") + "\n-------------------------\n");
            Iterator it = objExp.iterator();
            int total = 0;
            while (it.hasNext()) {
                String objID = (String) it.next();
                bw.write(objID + "\n");
                total++;
            }
            bw.write("-------------------------\n"
                    + ixbRB.getString("total_exp_objs") + " " + total);
            bw.close();
            fo.close();
            return mf;
        } catch (Exception e) {
            LogHelper.devExc(e, "Exception when writing manifest to jar file");
        }
        return null;
    }

    /**
     * Looks for an already Imported (or related) Non versionable object.
     *
     * @param cl - Class
     * @param usedBy - WTObject that uses...
     * @param uses - ... uses another WTObject.
     *
     * @return 'QueryResult' if found, 'null' if not found.
     */
    public static QueryResult findAlreadyImportedLinks(Class cl, Persistable usedBy, Persistable uses)
            throws WTException {
        log("findAlreadyImportedLink started...");
        log("   cl    =" + cl.getName() + "\n"
                + "   usedBy=" + usedBy + "\n"
                + "   uses  =" + uses);
        try {
            QuerySpec qs = new QuerySpec(cl);
            // usedBy is matched on role A and uses on role B. Swapping them finds nothing.
            qs.appendWhere(new SearchCondition(cl, "roleAObjectRef.key", "=",
                    PersistenceHelper.getObjectIdentifier(usedBy)));
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(cl, "roleBObjectRef.key", "=",
                    PersistenceHelper.getObjectIdentifier(uses)));
            QueryResult qr = PersistenceHelper.manager.find(qs);
            if (qr.hasMoreElements()) {
                log("  FOUND OLD LINKS");
            } else {
                log("  NOT FOUND OLD LINKS");
            }
            // An empty result is returned as is. null comes back only when the query itself
            // failed.
            return qr;
        } catch (Exception e) {
            LogHelper.devExc(e, "findAlreadyImportedLinks: uses=<" + uses + ">, usedBy=<" + usedBy + ">");
        }
        return null;
    }

    /**
     * Looks for an already Imported versionable object.
     *
     * @param searchCls - Class used for search
     * @param objCls - Object Class
     * @param objElem - Object XML Element
     * @param importer - Importer object
     *
     * @return the object if found, 'null' if not found.
     */
    @Deprecated
    public static Object findAlreadyImportedVersionedObject(
            Class searchCls, Class objCls, IxbElement objElem, Importer importer)
            throws WTException {
        String number = (String) objElem.getValue("number");
        try {
            // A missing number during a partial import means "not found" rather than an error.
            // Outside a partial import the IxbException is thrown. When a number conflict resolver
            // is present, it is replaced by IxbNumberConflictException so the resolver can handle
            // it.
            if (!checkIntegrityAttributeXml(number, "number")) return null;
        } catch (LogHelper.IxbException e) {
            LogHelper.IxbException exc = e;
            if (isNumberConflictResolverPresent()) {
                exc = new LogHelper.IxbNumberConflictException();
            }
            throw exc;
        }
        try {
            QuerySpec qs = new QuerySpec(searchCls);
            qs.appendWhere(new SearchCondition(searchCls, "master>number", "=",
                    number));
            String versionId = (String) objElem.getValue("versionInfo/versionId");
            WTContainerRef containerRef = getContainerRefFromImporter(objElem, importer);
            // The version id can come from the XML directly or be derived from versionPosition. If
            // neither yields one, the lookup ends with null instead of querying on number alone.
            if (versionId == null) {
                //Incase the versionId is not present, try to fetch it from the version position.

                try {
                    String versionPosition = (String) objElem.getValue("versionInfo/versionPosition");
                    if ((null != versionPosition) && !"".equalsIgnoreCase(versionPosition)) {
                        versionId = IXBVersionHelper.getVersionIdBasedOnVersionPosition(searchCls, containerRef,
                                versionPosition);
                    }
                } catch (WTException e) {
                    LogHelper.devLog("NOT able to retrieve the Version Id based on Version Position information");
                    return null;
                }
            }
            if (versionId == null) {
                LogHelper.devLog("Version Id is found to be null. API cannot find proper object without version id.");
                return null;
            }
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(searchCls, "versionInfo.identifier.versionId",
                    "=", versionId, false));
            String iterationId = getIterationIdBasedOnIterationPosition(objElem, importer);
            if (iterationId == null) {
                LogHelper.devLog("Iteration Id is found to be null. API cannot find proper object without iteration id.");
                return null;
            }
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(searchCls, "iterationInfo.identifier.iterationId",
                    "=", iterationId));

            String viewName = (String) objElem.getValue("view");
            if (viewName != null) {
                View view = null;
                objElem.getElement("view");
                boolean ignoreAttr = shouldIgnoreAttribute(objElem, "view", containerRef);
                try {

                    view = ViewHelper.service.getView(viewName);
                } catch (ViewException e) {
                    // An unknown view is rethrown unless the attribute is ignorable. In that case
                    // view stays null and no view condition is added, so objects in any view can
                    // match.
                    if (!ignoreAttr) { //Propogate exception for default or explicitly declared non ignorable attributes
                        throw e;
                    }
                }
                if (view != null) {
                    qs.appendAnd();
                    qs.appendWhere(new SearchCondition(searchCls, "view.key",
                            "=", PersistenceHelper.getObjectIdentifier(view)));
                }
            }
            // Contained objects are searched in the namespace container that objCls resolves to,
            // not only in the import container. This lets a match in a shared namespace be found.
            if (WTContained.class.isAssignableFrom(searchCls)) {
                ContainerSpec specCont = new ContainerSpec();

                WTContainerRef compatibleNameSpace = (WTContainerRef) importer.
                        newWTContainerRef(
                                WTContainerHelper.service.getNamespace(objCls, containerRef.getContainer()));
                log(
                        "Namespace for container " + getPathOfContainer(containerRef) + "and class "
                                + objCls.getName() + " is " + getPathOfContainer(compatibleNameSpace));
                specCont.addSearchContainer(compatibleNameSpace);
                specCont.setFilterByNamespace(true);
                qs.setAdvancedQueryEnabled(true);
                qs.appendAnd();
                qs.appendWhere(WTContainerHelper.getWhereContainerIn(specCont, searchCls), 0);
            }
            if (OrganizationOwnedVersion.class.isAssignableFrom(searchCls)) {
                String organizationId = (String) objElem.getValue("organizationId");
                WTOrganization org = null;
                // A masked organization id falls back to the organization name. If both are masked
                // or absent, no organization filter is added.
                if (organizationId != null && !"(Secured information)".equals(organizationId)) {
                    org = getOrganizationByGlobalOrgId(organizationId);
                } else {
                    String organizationName = (String) objElem.getValue("organizationName");
                    if (organizationName != null && !"(Secured information)".equals(organizationName)) {
                        org = getWTOrganizationByName(organizationName);
                    }
                }
                if (org != null) {
                    SearchCondition orgSC = new SearchCondition(searchCls,
                            "master>organizationReference.key.id", "=",
                            PersistenceHelper.getObjectIdentifier(org).getId());

                    qs.appendAnd();
                    qs.appendWhere(orgSC);
                }
            }
            log("findAlreadyImportedVersionedObject query : " + qs.toString());
            QueryResult qResult = PersistenceHelper.manager.find(qs);

            while (qResult.hasMoreElements()) {
                Object res = qResult.nextElement();
                // Results are matched on the exact class, so a subclass row with the same number,
                // version and iteration is skipped. If no row of exactly searchCls is found, null
                // is returned.
                if (res.getClass().equals(searchCls)) {
                    log("IxbHndHelper.findAlreadyImportedVersionedObject FOUND res=" + res);
                    return res;
                } else {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(
                                "Found object " + getDisplayIdentityForIxb(res)
                                        + "of the same identity in subclass: " + res.getClass()
                                        + " of target class " + searchCls);
                        LOGGER.debug("This may result in uniqueness error!!!");
                    }
                }
            }
            return null;
        } catch (Exception e) {
            LogHelper.devExc(e, "findAlreadyImportedObject: class=<" + searchCls.getName() + ">");
            return null;
        }

    }

    private static QuerySpec buildQueryForVersionedObject(Class searchCls, IxbElement objElem, Importer importer)
            throws WTException {

        QuerySpec qs = new QuerySpec(searchCls);
        WTContainerRef containerRef = getContainerRefFromImporter(objElem, importer);
        String number = (String) objElem.getValue("number");
        qs.appendWhere(new SearchCondition(searchCls, "master>number", "=", number));
        String versionId = (String) objElem.getValue("versionInfo/versionId");
        if (versionId == null) {
            //Incase the versionId is not present, try to fetch it from the version position.

            try {
                String versionPosition = (String) objElem.getValue("versionInfo/versionPosition");
                if ((null != versionPosition) && !"".equalsIgnoreCase(versionPosition)) {
                    versionId = IXBVersionHelper.getVersionIdBasedOnVersionPosition(searchCls, containerRef,
                            versionPosition);
                }
            } catch (WTException e) {
                LogHelper.devLog("NOT able to retrieve the Version Id based on Version Position information");
                return null;
            }
        }
        if (versionId == null) {
            LogHelper.devLog("Version Id is found to be null. API cannot find proper object without version id.");
            return null;
        }
        qs.appendAnd();
        qs.appendWhere(new SearchCondition(searchCls, "versionInfo.identifier.versionId", "=", versionId, false));

        // Without a one-off id in the XML the query requires the column to be NULL. This keeps a
        // one-off version from matching the plain version with the same ids.
        if (OneOffVersioned.class.isAssignableFrom(searchCls)) {
            String oneoffVersion = (String) objElem.getValue("versionInfo/oneOffVersionId");
            if (oneoffVersion == null) {
                qs.appendAnd();
                qs.appendWhere(new SearchCondition(searchCls,
                                "oneOffVersionInfo.identifier.oneOffVersionId", "IS NULL", false),
                        new int[]{0});
            } else {
                qs.appendAnd();
                qs.appendWhere(new SearchCondition(searchCls,
                                "oneOffVersionInfo.identifier.oneOffVersionId", "=", oneoffVersion, false),
                        new int[]{0});
            }
        }
        String iterationId = getIterationIdBasedOnIterationPosition(objElem, importer);
        if (iterationId == null) {
            LogHelper.devLog("Iteration Id is found to be null. API cannot find proper object without iteration id.");
            return null;
        }
        qs.appendAnd();
        qs.appendWhere(new SearchCondition(searchCls, "iterationInfo.identifier.iterationId", "=", iterationId));

        String viewName = (String) objElem.getValue("view");
        if (viewName != null) {
            View view = null;
            objElem.getElement("view");
            boolean ignoreAttr = shouldIgnoreAttribute(objElem, "view", containerRef);
            try {

                view = ViewHelper.service.getView(viewName);
            } catch (ViewException e) {
                // In the batch path a ViewException is also suppressed when the caller set
                // EXTERNAL_FIND_OBJECTS_INVOCATION in the custom params.
                if (!ignoreAttr && //Propogate exception for default or explicitly declared non ignorable attributes
                        ((importer.getContextData().getCustomParams() == null) || (importer.getContextData().getCustomParams().get("EXTERNAL_FIND_OBJECTS_INVOCATION") == null))) {
                    throw e;
                }
            }
            if (view != null) {
                qs.appendAnd();
                qs.appendWhere(new SearchCondition(searchCls, "view.key",
                        "=", PersistenceHelper.getObjectIdentifier(view)));
            }
        }
        return qs;
    }

    public static HashMap<String, List<Object>> findAlreadyImportedVersionedObjects(
            Class searchCls, Class objCls, List<IxbElement> objElemList, Importer importer) throws WTException {
        // The profile point is closed when the method exits, whether it returns normally or by
        // exception.
        try (ProfilePoint pf_findAlreadyImportedVersionedObjects = ProfilePoint.profileAction(
                "ProfAction_IxbHndHelper_findAlreadyImportedVersionedObjects")) {
            List<QuerySpec> querySpecList = new ArrayList<>();
            HashMap<String, List<Object>> queryResultMap = new HashMap<String, List<Object>>();
            QuerySpec qs = new QuerySpec(searchCls);
            //Build query
            int queryElementSize = 0;
            for (int i = 0; i < objElemList.size(); i++) {
                IxbElement objElem = objElemList.get(i);
                String number = (String) objElem.getValue("number");
                boolean check_ins = false;
                try {
                    // If a conflict resolver is present, the missing number is recorded as a
                    // NUMBER_NOT_FOUND conflict instead of thrown. check_ins stays false, so this
                    // element is skipped and the loop carries on.
                    check_ins = checkIntegrityAttributeXml(number, "number");
                } catch (LogHelper.IxbException e) {
                    LogHelper.IxbException exc = e;
                    if (isNumberConflictResolverPresent()) {
                        String objID = importer.generalConflictSet.getCurrentObjectID();
                        importer.generalConflictSet.addConflict(IXBConflictType.NUMBER_NOT_FOUND_CONFLICT,
                                new IXBImpConflict(CONFLICT_RESOURCE, "111", new Object[]{objID}, objID, true),
                                objElem, importer, null);
                    } else {
                        throw exc;
                    }
                }
                if (check_ins) {
                    // A null spec means the version or iteration id could not be resolved. Such an
                    // element adds nothing to the batch.
                    QuerySpec querySpecSingleObj = buildQueryForVersionedObject(searchCls, objElem, importer);
                    if (querySpecSingleObj != null) {
                        String queryStr = querySpecSingleObj.toString();
                        queryElementSize += queryStr.length();
                        querySpecList.add(querySpecSingleObj);
                    }
                    // The batch is flushed only after the current element's spec has been added,
                    // so every batch includes the element whose text pushed the running length
                    // past queryLengthSize. The length is measured on each per-object spec's
                    // toString(), not on the final combined SQL.
                    if (queryElementSize > queryLengthSize) {
                        QuerySpec mainQuerySpec = buildMainQueryForVersionedObjects(querySpecList, searchCls);
                        executeQueryAndGetResults(mainQuerySpec, searchCls, queryResultMap);
                        querySpecList.clear();
                        queryElementSize = 0;
                    }
                }
            }

            //Execute query
            try {
                if (!querySpecList.isEmpty()) {
                    QuerySpec mainQuerySpec = buildMainQueryForVersionedObjects(querySpecList, searchCls);
                    executeQueryAndGetResults(mainQuerySpec, searchCls, queryResultMap);
                    querySpecList.clear();
                }
            } catch (Exception e) {
                LogHelper.devExc(e, "findAlreadyImportedObject: class=<" + searchCls.getName() + ">");
            }

            return queryResultMap;
        }
    }

    private static void addObjectDataForMapping(Object queryResElem, HashMap<String, List<Object>> queryResultMap) throws WTException {
        Object masteredObj = null;
        String number = "";
        try {
            // The number is read by reflection, so any result class without a public getNumber()
            // aborts the whole batch with a WTException.
            number = (String) queryResElem.getClass().getMethod("getNumber").invoke(queryResElem);
        } catch (SecurityException e) {
            throw new WTException(e);
        } catch (NoSuchMethodException e) {
            throw new WTException(e);
        } catch (IllegalArgumentException e) {
            throw new WTException(e);
        } catch (IllegalAccessException e) {
            throw new WTException(e);
        } catch (InvocationTargetException e) {
            throw new WTException(e);
        }
        String viewName = null;
        // A result whose number is null is left out of the map altogether.
        if (number != null) {
            if (queryResElem instanceof ViewManageable) {
                viewName = ((ViewManageable) queryResElem).getViewName();
            }
            // Every result reaching here must be Versioned, or the cast fails.
            Versioned objVersioned = (Versioned) queryResElem;
            String iterationIdentifier = objVersioned.getIterationInfo().getIdentifier().getValue();
            String versionIdentifier = objVersioned.getVersionInfo().getIdentifier().getValue();
            String oneOffIdentifier = null;
            if (queryResElem instanceof OneOffVersioned) {
                oneOffIdentifier = ((OneOffVersioned) queryResElem).getOneOffVersionIdentifier().getValue();
            }
            String identifierKey = buildObjectKeyFromAttributes(number, versionIdentifier, iterationIdentifier, viewName, oneOffIdentifier);
            // Several rows can share one key, for example when no view is stored. They are all
            // kept in order rather than replacing each other.
            if (queryResultMap.containsKey(identifierKey)) {
                queryResultMap.get(identifierKey).add(queryResElem);
            } else {
                List<Object> queryResObjList = new ArrayList<>();
                queryResObjList.add(queryResElem);
                queryResultMap.put(identifierKey, queryResObjList);
            }
        }
    }

    public static String buildObjectKeyFromAttributes(String number, String versionIdentifier, String iterationIdentifier, String viewName, String oneOffVersionId) {
        // The key is number:version:iteration:view:oneOff. A null part becomes the text "null", so
        // number "P1", version "A", iteration "3", no view and no one-off gives
        // "P1:A:3:null:null". Callers looking up results must build the key the same way,
        // including those nulls.
        String key = number + ":" + versionIdentifier + ":" + iterationIdentifier + ":" + viewName + ":" + oneOffVersionId;
        return key;
    }

    private static void executeQueryAndGetResults(QuerySpec qSpec, Class searchCls, HashMap<String, List<Object>> queryResultMap) throws WTException {
        log("Multi Object Query for findAlreadyImportedVersionedObject : " + qSpec.toString());
        QueryResult qResult = PersistenceHelper.manager.find(qSpec);
        while (qResult.hasMoreElements()) {
            Object res = qResult.nextElement();
            // Only the exact class is mapped. Rows of a subclass with the same identity are logged
            // at debug level and dropped.
            if (res.getClass().equals(searchCls)) {
                log("IxbHndHelper.findAlreadyImportedVersionedObject FOUND res=" + res);
                addObjectDataForMapping(res, queryResultMap);
            } else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(
                            "Found object " + getDisplayIdentityForIxb(res) + "of the same identity in subclass: "
                                    + res.getClass() + " of target class " + searchCls);
                    LOGGER.debug("This may result in uniqueness error!!!");
                }
            }
        }
    }

    /**
     * Builds one query of the form (a1 AND a2 ...) OR (b1 AND b2 ...), one parenthesised group per
     * object. Only the where expressions are copied, so each per-object spec just carries
     * conditions and is never run by itself. All specs select from the same searchCls as this
     * master spec.
     */
    private static QuerySpec buildMainQueryForVersionedObjects(List<QuerySpec> queryList, Class searchCls) throws QueryException {
        QuerySpec masterqSpec = new QuerySpec(searchCls);
        for (int i = 0; i < queryList.size(); i++) {
            if (i != 0) {
                masterqSpec.appendOr();
            }
            masterqSpec.appendOpenParen();
            QuerySpec querySpecSingleObj = queryList.get(i);
            WhereClause whereClause = querySpecSingleObj.getWhereClause();
            for (int k = 0; k < whereClause.getCount(); k++) {
                if (k != 0) {
                    masterqSpec.appendAnd();
                }
                masterqSpec.appendWhere(whereClause.getWhereExpression(k));
            }
            masterqSpec.appendCloseParen();
        }
        return masterqSpec;
    }


    /**
     * Returns the first match in the given container. There is no namespace lookup and no
     * exact-class check, unlike getMasterObjectOfNumber.
     */
    public static Mastered getMasterObject(Class masterCls, String numberAttrName, String number, WTContainerRef containerRef) throws WTException {
        QuerySpec qs = new QuerySpec(masterCls);
        qs.appendWhere(new SearchCondition(masterCls, numberAttrName, "=", number, false));
        ContainerSpec specCont = new ContainerSpec();
        specCont.addSearchContainer(containerRef);
        qs.setAdvancedQueryEnabled(true);
        qs.appendAnd();
        qs.appendWhere(WTContainerHelper.getWhereContainerIn(specCont, masterCls), 0);
        QueryResult qResult = PersistenceHelper.manager.find(qs);
        if (!qResult.hasMoreElements()) {
            return null;
        } else {
            return (Mastered) qResult.nextElement();
        }
    }

    public static Mastered getMasterObjectOfNumber(Class searchCls, String numberAttrName,
            String number, WTContainerRef containerRef, WTOrganization org)
            throws WTException {
        // containerRef must be non-null. It is dereferenced here, before the try block, so a null
        // fails with an exception rather than returning null.
        log("getMasterObjectOfNumber: container=" + containerRef.getContainer() + " org= " + (org == null ? null : org.getName()));
        boolean check_ins = false;
        try {
            // If a conflict resolver is present, the exception is swallowed. check_ins stays false
            // and the method returns null.
            check_ins = checkIntegrityAttributeXml(number, "number");
        } catch (LogHelper.IxbException e) {
            if (!isNumberConflictResolverPresent()) {
                throw e;
            }
        }
        if (!check_ins) return null;
        try {
            QuerySpec qs = new QuerySpec(searchCls);
            qs.appendWhere(new SearchCondition(searchCls, numberAttrName, "=", number, false));
            if (WTContained.class.isAssignableFrom(searchCls)) {
                ContainerSpec specCont = new ContainerSpec();
                WTContainerRef compatibleNameSpace = (WTContainerRef) WTContainerRef.
                        newWTContainerRef(
                                WTContainerHelper.service.getNamespace(searchCls, containerRef.getContainer()));
                log(
                        "Namespace for container " + getPathOfContainer(containerRef) + "and class " + searchCls.getName()
                                + " is " + getPathOfContainer(compatibleNameSpace));
                specCont.addSearchContainer(compatibleNameSpace);
                specCont.setFilterByNamespace(true);
                qs.setAdvancedQueryEnabled(true);
                qs.appendAnd();
                qs.appendWhere(WTContainerHelper.getWhereContainerIn(specCont, searchCls), 0);
            }
            if (OrganizationOwned.class.isAssignableFrom(searchCls)) {
                // A null org means no organization condition, so masters of any organization with
                // this number can match.
                if (org != null) {
                    SearchCondition orgSC = new SearchCondition(searchCls,
                            "organizationReference.key.id", "=",
                            PersistenceHelper.getObjectIdentifier(org).getId());
                    qs.appendAnd();
                    qs.appendWhere(orgSC);
                }
            }

            log("getMasterObjectOfNumber query : " + qs.toString());
            QueryResult qResult = PersistenceHelper.manager.find(qs);

            while (qResult.hasMoreElements()) {
                // Masters are matched on exact class. Subclass rows are logged and skipped, and
                // null is returned if none match exactly.
                Mastered res = (Mastered) qResult.nextElement();
                if (res.getClass().equals(searchCls)) {
                    return res;
                } else {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(
                                "Found object " + getDisplayIdentityForIxb(res) + "of the same identity in subclass: "
                                        + res.getClass() + " of target class " + searchCls);
                        LOGGER.debug("This may result in uniqueness error!!!");
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.devExc(e, "getMasterObjectOfNumber: class=<" + searchCls.getName() + ">");
        }
        return null;
    }

}
