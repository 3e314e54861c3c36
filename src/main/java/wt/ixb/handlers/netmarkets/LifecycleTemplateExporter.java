/*
 * Exports lifecycle templates to exchange documents and imports them back, resolving each incoming
 * template against existing ones. On export with a BAC exporter it writes the object id, persist
 * and BAC info, master attributes plus container path, the template flags, one PhaseTemplate
 * element per phase and one PhaseSuccession element per succession link; other exporters get the
 * template's CSV form converted to XML. On import, lookups first by collaboration/local id and
 * then by master name within container fill maps keyed by FOUNDBYID, FOUNDBYBUSINESSID and
 * ALLOBJECTS, which the conflict checks and the store and update steps read. Storing a template
 * creates its phase templates first, because the template's phase reference and the succession and
 * phase links are resolved from them. Lookups and container resolution switch access enforcement
 * off and restore the previous setting in a finally block.
 */
package wt.ixb.handlers.netmarkets;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.access.AccessControlHelper;
import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.clients.ixb.ixbResource;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTValuedHashMap;
import wt.fedInfra.collaboration.CollaborationInfo;
import wt.folder.FolderHelper;
import wt.inf.container.ContainerPathException;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.introspection.ReflectionHelper;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.bac.BACIXHandlerIfc;
import wt.ixb.bac.ImportReportData;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.lifecycle.LifeCycleExportImportHandler;
import wt.lifecycle.LifeCycleHelper;
import wt.lifecycle.LifeCycleIXHelper;
import wt.lifecycle.LifeCycleTemplate;
import wt.lifecycle.LifeCycleTemplateMaster;
import wt.lifecycle.LoadLifeCycle;
import wt.lifecycle.PhaseLink;
import wt.lifecycle.PhaseSuccession;
import wt.lifecycle.PhaseTemplate;
import wt.lifecycle.handlers.forattributes.ExpImpForLifeCycleTemplateMasterAttr;
import wt.lifecycle.handlers.forattributes.ExpImpForPhaseSuccessionAttr;
import wt.lifecycle.handlers.forattributes.ExpImpForPhaseTemplateAttr;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.org.OrganizationServicesHelper;
import wt.org.WTPrincipal;
import wt.pds.AbstractPersistableList;
import wt.pds.StatementSpec;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.VersionControlException;
import wt.vc.VersionControlHelper;
import wt.vc.VersionControlServerHelper;
import wt.vc.wip.CheckoutInfo;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressState;

/********************************************************************************************************
 * <P>
 * Life cycle export and import handler
 * </P>
 * 
 */

@ExportableType(handlerType = "Class", className = LifeCycleTemplate.class, generateCode = false, rootTag = "LifeCycleTemplate")
public class LifecycleTemplateExporter extends _LifecycleTemplateExporter implements BACIXHandlerIfc {
    /**
     * Keys of the lookup maps built by findAmongExistingObjectsInternalForBAC and
     * findAmongExistingMastersForBAC: objects matched by collaboration/local id, objects matched
     * by master name and container, and the union of both.
     */
    private static final String FOUNDBYID = "FOUNDBYID"; 
    private static final String FOUNDBYBUSINESSID = "FOUNDBYBUSINESSID";
    private static final String ALLOBJECTS = "ALLOBJECTS";
    /**
     * The logger is named after this class, so debug output from every method here can be switched
     * on through that one logger name.
     */
    private static final String CLASSNAME = LifecycleTemplateExporter.class.getName();
    private static Logger logger = LogR.getLogger(CLASSNAME);
    /**
     * Name of the system cabinet, read once at class load from wt.admin.systemDomain with "System"
     * as the default; importObjectsAttributes prefixes it with "/" to form the fallback folder
     * path.
     */
    private static final String SYSTEM_CABINET;
    static {
        try {
            SYSTEM_CABINET = WTProperties.getLocalProperties().getProperty("wt.admin.systemDomain", "System");
        } catch (IOException e) {
            // A failure to read the local properties makes class initialisation fail, so the
            // handler cannot be loaded at all rather than running without a cabinet name.
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public void exportObject(Object objectToExport, Exporter exporter) throws WTException {
        // BAC exporters get a document built from scratch by exportAttributes; any other exporter
        // gets the template rendered through the lifecycle CSV exporter and converted to XML.
        if (BACIXBHelper.isBAC(exporter)) {
            // The root element must exist before exportAttributes runs, because that method only
            // adds children and values to the element it is handed.
            IxbDocument doc = IxbHelper.newIxbDocument();
            doc.createRootElement(getRootTag());
            exportAttributes(objectToExport, doc.getRootElement(), exporter);
            exporter.storeDocument(doc);
        }
        else {
            // Non-BAC path: the template is first serialised as CSV text and then turned into an
            // XML buffer, which is parsed back into an IxbDocument so the exporter receives the
            // same document type as on the BAC path.
            LifeCycleTemplate template = (LifeCycleTemplate) objectToExport;
            StringBuffer templateAsCSVBuf = new StringBuffer();
            templateAsCSVBuf = LifeCycleExportImportHandler.exportTemplateAsStringBuffer(template, templateAsCSVBuf);
            StringBuffer sb = ProjectIXUtils.convertCsv2XML(templateAsCSVBuf);
            InputStream ins = null;
            try {
                // The XML text is encoded as UTF-16 bytes, and those bytes are what the document
                // parser reads from the stream.
                ins = new ByteArrayInputStream(sb.toString().getBytes("UTF-16"));
                IxbDocument ixbDoc = IxbHelper.newIxbDocument(ins, true);
                exporter.storeDocument(ixbDoc);
                // Closing and then nulling the stream on success keeps the finally block from
                // closing it a second time; the finally block closes it only when an exception
                // interrupted this sequence.
                ins.close();
                ins = null;
            }
            catch (IOException e) {
                throw new WTException(e);
            }
            finally {
                if (ins != null) {
                    try {
                        ins.close();
                    }
                    catch (IOException ioe) {
                        // A failure while closing after an earlier error is only printed when
                        // NMImportProperties.VERBOSE is set, so the original exception is the one
                        // that propagates.
                        if(NMImportProperties.VERBOSE)
                        ioe.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected String getRootTag() {
        // The same string appears as rootTag in the class annotation and is returned by
        // getObjectType and getSelectorForIdentityDelegate.
        String rootName = "LifeCycleTemplate";
        return rootName;
    }

    @Override
    protected void exportAttributes(Object object, IxbElement rootIxbElement, Exporter exporter) throws WTException {
        // Builds the BAC document body in a fixed order: object id, persist info, BAC info, master
        // attributes, template attributes, phase templates, then phase successions.
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "exportAttributes", "Begin");
        LifeCycleTemplate template = (LifeCycleTemplate) object;
        LifeCycleTemplateMaster templateMaster = (LifeCycleTemplateMaster) template.getMaster();
        // set export ObjectID
        rootIxbElement.addValue("ObjectID/localId", template.getPersistInfo().getObjectIdentifier().toString());

        //Add PERSISTINFO attributes
        BACIXBHelper.setPersistInfoAttribute(template, rootIxbElement, exporter);
        
        //Set the BAC Specific Data
        BACIXBHelper.exportBACInfo(template, rootIxbElement, exporter);
        
        // add template master attributes
        IxbHndHelper.exportAttribute(ExpImpForLifeCycleTemplateMasterAttr.class, templateMaster, rootIxbElement, exporter);
        // The master element is the child produced by the master attribute export just above, so
        // this line depends on that call having run; the container path added here is what
        // findByBusinessIdentity and findMastersByBusinessIdentity later resolve, together with
        // the master name.
        IxbElement lifecycleTemplateMasterElement = rootIxbElement.getElement("LifeCycleTemplateMaster");
        lifecycleTemplateMasterElement.addValue("objectContainerPath",
                WTContainerHelper.getPath(template.getContainerReference()));
        // add template attributes
        rootIxbElement.addValue("phaseTemplateId", template.getPhaseTemplateId().getObjectId().toString());
        rootIxbElement.addValue("folderLocation", template.getLocation());
        // These flags are written as booleans and read back on import with Boolean.parseBoolean or
        // Boolean.valueOf, where only a case-insensitive "true" yields true and anything else,
        // including a missing value, yields false.
        rootIxbElement.addValue("basic", template.isBasic());
        rootIxbElement.addValue("enabled", template.isEnabled());
        rootIxbElement.addValue("routing", template.isRouting());

        // add phase template attributes
        Vector<PhaseTemplate> phaseTemplates = LifeCycleHelper.service.getPhaseTemplates(template);
        for (PhaseTemplate phaseTemplate : phaseTemplates) {
            IxbElement phaseTemplateElement = rootIxbElement.addElement("PhaseTemplate");
            // add an attribute to element
            IxbHndHelper.exportAttribute(ExpImpForPhaseTemplateAttr.class, phaseTemplate, phaseTemplateElement, exporter);
        }

        // set phase successions
        WTHashSet phaseSuccessions = getSuccessionLinks(phaseTemplates);
        if(logger.isDebugEnabled()) {
        	logger.debug(" Phase successions " + phaseSuccessions);
        }
        
        // The set is iterated as persistables, and each element is cast to PhaseSuccession, which
        // matches what getSuccessionLinks puts into it.
        Iterator successions = phaseSuccessions.persistableIterator();
        while (successions.hasNext()) {
            PhaseSuccession phaseSuccession = (PhaseSuccession) successions.next();
            IxbElement ixbElementSuccession = rootIxbElement.addElement("PhaseSuccession");
            IxbHndHelper.exportAttribute(ExpImpForPhaseSuccessionAttr.class, phaseSuccession, ixbElementSuccession, exporter);
        }
        
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "exportAttributes", "End");
    }

    /**
     * Queries PhaseSuccession rows whose roleA or roleB id lies in the ids of the given phase
     * templates, so a link is found if either end belongs to the template. Results are collected
     * into a hash set, so a link is held once even though it can match both conditions.
     */
    private WTHashSet getSuccessionLinks(Vector<PhaseTemplate> phaseTemplates) throws WTException {
    	WTHashSet phaseSuccessions = new WTHashSet();
        QuerySpec spec;
		try {
			spec = new QuerySpec(PhaseSuccession.class);
			// The phase templates are copied into a WTList only to obtain their id array for the
			// two IN conditions.
			WTList phaseTemplateList = new WTArrayList();
			phaseTemplateList.addAll(phaseTemplates);

			spec.appendWhere(new SearchCondition(new ClassAttribute(PhaseSuccession.class, "roleAObjectRef.key.id"),
					SearchCondition.IN, new ArrayExpression(phaseTemplateList.toIdArray())), new int[0]);
			// The OR between the two IN conditions makes the query match links that start or end
			// at one of the phases, not only links where both ends match.
			spec.appendOr();
			spec.appendWhere(new SearchCondition(new ClassAttribute(PhaseSuccession.class, "roleBObjectRef.key.id"),
					SearchCondition.IN, new ArrayExpression(phaseTemplateList.toIdArray())), new int[0]);
            if (logger.isDebugEnabled()) {
                logger.debug(" Phase succession query " + spec);
            }
            // Each returned row is cast to PhaseSuccession, which holds because the query selects
            // only that class.
            QueryResult phaseSuccessionsQueryResult = PersistenceHelper.manager.find((StatementSpec) spec);
			
	        while(phaseSuccessionsQueryResult.hasMoreElements()) {
	        	phaseSuccessions.add((PhaseSuccession) phaseSuccessionsQueryResult.nextElement());
	        }
		} catch (QueryException e) {
			e.printStackTrace();
		}

        return phaseSuccessions;
    }

    /**
     * Export needs no per-template cleanup or final pass, so finalizeExport, reset and the
     * priority methods carry no logic: every priority is 0 and no additional priority is reported.
     */
    @Override
    public void finalizeExport(Exporter exporter) throws WTException {
    }

    @Override
    public int getAdditionalExportPriority(Object arg0) throws WTException {
        return 0;
    }

    @Override
    public boolean hasAdditionalExportPriority() throws WTException {
        return false;
    }

    @Override
    public int getExportPriority() throws WTException {
        return 0;
    }

    /**
     * For every LifeCycleTemplate in the collection to export, registers the template's master as
     * an embedded object keyed by a reference to the template, so the exporter has the master
     * recorded against its template, whose document carries the master's attributes inside a
     * LifeCycleTemplateMaster element.
     */
    @Override
    public void prepareForExport(WTCollection objectsToExport, Exporter exporter) throws WTException {
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "prepareForExport", "Begin");
        Iterator<Persistable> it = objectsToExport.subCollection(LifeCycleTemplate.class, false).persistableIterator();
        WTKeyedMap map = new WTKeyedHashMap();
        while (it.hasNext()) {
            LifeCycleTemplate template = (LifeCycleTemplate) it.next();
            // One single-element list per template is needed because the map value is a collection
            // of embedded objects for that key.
            WTArrayList templateMasterList = new WTArrayList();
            templateMasterList.add(template.getMaster());
            map.put(ObjectReference.newObjectReference(template), templateMasterList);
        }

        IxbHndHelper.registerEmbeddedObjects(exporter, map, LifeCycleTemplateMaster.class.getName());
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "prepareForExport", "End");
    }

    @Override
    public void reset() throws WTException {
    }

    @Override
    protected List<ElementObjectPair> findAmongExistingObjectsInternal(List<IxbElement> elements, Importer importer)
            throws WTException {
        // BAC imports use the id-only lookup (needCheckBusinessIdentity is false), so an element
        // not found by collaboration/local id is paired with null and treated as a new object
        // rather than matched by name and container.
        if (BACIXBHelper.isBAC(importer)) {
            // get back map with all the objects
            Map<String, List<ElementObjectPair>> map = findAmongExistingObjectsInternalForBAC(elements, importer, false);
            // from map get the list of all LifeCycleTemplate. This should only contain those LifeCycleTemplate which are not in baseLine
            List<ElementObjectPair> retVal = map.get(ALLOBJECTS);
            // return list do not contain LifeCycleTemplate entries which would be in baseLine (if the data is for MIG/REP)
            return retVal;
        }
        else {
            return super.findAmongExistingObjectsInternal(elements, importer);
        }
    }
    
    /**
     * Builds the three-key lookup map for template elements: first IxbHndHelper.findAdminObjects
     * matches by collaboration/local id and collects the rest into elementNotFoundById, then those
     * leftovers are either matched by name and container or paired with null. For example, with
     * three elements of which two are found by id, FOUNDBYID holds two pairs, FOUNDBYBUSINESSID
     * one, and ALLOBJECTS three, the business-identity pair first.
     */
    private Map<String, List<ElementObjectPair>> findAmongExistingObjectsInternalForBAC(List<IxbElement> elements,
            Importer importer, boolean needCheckBusinessIdentity) throws WTException {
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "findAmongExistingObjectsInternalForBAC", "Begin");
        Map<String, List<ElementObjectPair>> map = new HashMap<String, List<ElementObjectPair>>();
        List<IxbElement> elementNotFoundById = new ArrayList<IxbElement>();
        List<ElementObjectPair> allLifeCycleTemplate = new ArrayList<ElementObjectPair>();
        List<ElementObjectPair> lifeCycleTemplateFoundByBusinessIdentity = new ArrayList<ElementObjectPair>();
        
        // Access enforcement is switched off so lookups also find objects the session user cannot
        // read; the previous setting is returned here and restored in the finally block even when
        // a lookup throws.
        boolean accessEnForced = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            // First find objects by collaboration/Local Id
            List<ElementObjectPair> lifeCycleTemplateFoundById = IxbHndHelper.findAdminObjects(elements, importer,
                    elementNotFoundById, this);
            map.put(FOUNDBYID, lifeCycleTemplateFoundById);
            // With needCheckBusinessIdentity true, only a BAC import that is tracked or
            // independent matches leftovers by name and container; other BAC imports pair them
            // with null, and a non-BAC import adds nothing, leaving the business-identity list
            // empty.
            if (needCheckBusinessIdentity) {
                if (BACIXBHelper.isBAC(importer)) {
                    if (BACIXBHelper.isTracked(importer) || BACIXBHelper.isIndependent(importer))
                        lifeCycleTemplateFoundByBusinessIdentity = findByBusinessIdentity(elementNotFoundById, importer);
                    else {
                        for (int i = 0; i < elementNotFoundById.size(); i++) {
                            IxbElement element = elementNotFoundById.get(i);
                            ElementObjectPair elementObjectPair = new ElementObjectPair(element, null);
                            lifeCycleTemplateFoundByBusinessIdentity.add(elementObjectPair);
                        }
                    }
                }
            }
            else {
                // With needCheckBusinessIdentity false, a BAC import pairs every leftover with
                // null; a non-BAC import goes through findByBusinessIdentity, which for such an
                // importer also returns null pairs.
                if (BACIXBHelper.isBAC(importer)) {
                    for (int i = 0; i < elementNotFoundById.size(); i++) {
                        IxbElement element = elementNotFoundById.get(i);
                        ElementObjectPair elementObjectPair = new ElementObjectPair(element, null);
                        lifeCycleTemplateFoundByBusinessIdentity.add(elementObjectPair);
                    }
                }
                else {
                    lifeCycleTemplateFoundByBusinessIdentity = findByBusinessIdentity(elementNotFoundById, importer);
                }
            }
            map.put(FOUNDBYBUSINESSID, lifeCycleTemplateFoundByBusinessIdentity);

            // Now create a big cocktail of all
            map.put(ALLOBJECTS, allLifeCycleTemplate);
            allLifeCycleTemplate.addAll(lifeCycleTemplateFoundByBusinessIdentity);
            allLifeCycleTemplate.addAll(lifeCycleTemplateFoundById);
        }
        finally {
            SessionServerHelper.manager.setAccessEnforced(accessEnForced);
        }
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "findAmongExistingObjectsInternalForBAC", "End");
        return map;
    }

    //Returns, for each element, the LifeCycle template which has the same combination of containerPath and name. Logic is based
    //on the fact that LifeCycleTemplate master has a local name which identifies the life cycle template
    // uniquely within one of the containers.
    private List<ElementObjectPair> findByBusinessIdentity(List<IxbElement> elements, Importer importer)
            throws WTException {
        List<ElementObjectPair> list = new ArrayList<ElementObjectPair>();
        for (int i = 0; i < elements.size(); i++) {
            IxbElement element = elements.get(i);
            if (!BACIXBHelper.isBAC(importer)) {
            	ElementObjectPair elementObjectPair = new ElementObjectPair(element, null);
            	list.add(elementObjectPair);
            }
            else {
                // The master child is dereferenced directly, so each element handled on the BAC
                // path must contain a LifeCycleTemplateMaster element.
                IxbElement masterElement = element.getElement("LifeCycleTemplateMaster");

                String masterName = masterElement.getValue("name");
                String containerPath = masterElement.getValue("objectContainerPath");
                WTContainerRef containerRef = null;
                try {
                    containerRef = WTContainerHelper.service.getByPath(containerPath);
                }
                catch (ContainerPathException cpe) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Ignoring " + cpe.getLocalizedMessage() + "in findObjectByBusinessIdentity");
                    }
                }
                LifeCycleTemplate existingTemplate = null;
                if (containerRef != null) {
                    LifeCycleTemplateMaster existingMaster = LifeCycleIXHelper.getLifeCycleTemplateMaster(masterName,
                            containerRef);
                    if (existingMaster != null) {
                        // The match is made on the master, and the pair carries the template the
                        // master returns, not one chosen by iteration history.
                        existingTemplate = existingMaster.getLifeCycleTemplate();
                    }
                }
                ElementObjectPair elementObjectPair = new ElementObjectPair(element, existingTemplate);
                list.add(elementObjectPair);
            }
        }
        return list;
    }
    
    /**
     * Same three-key scheme as findAmongExistingObjectsInternalForBAC, but for masters: the master
     * children are looked up and the results are re-keyed by their parent template element, so
     * callers can index by the template elements they already hold. In ALLOBJECTS the id matches
     * are put last, so an element present in both maps keeps its id match.
     */
    private Map<String, Map<IxbElement, LifeCycleTemplateMaster>> findAmongExistingMastersForBAC(
            List<IxbElement> templateElements, Importer importer) throws WTException {
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "findAmongExistingMastersForBAC", "Begin");
        Map<String, Map<IxbElement, LifeCycleTemplateMaster>> map = new HashMap<String, Map<IxbElement, LifeCycleTemplateMaster>>();
        Map<IxbElement, LifeCycleTemplateMaster> allObjects = new HashMap<IxbElement, LifeCycleTemplateMaster>();
        Map<IxbElement, LifeCycleTemplateMaster> existingMastersFoundById;
        ArrayList<IxbElement> notFoundWCId = new ArrayList<IxbElement>();
        Map<IxbElement, LifeCycleTemplateMaster> lifeCycleTemplateMasterByBI = null;
        ArrayList<ElementObjectPair> eopPairByBusinessID = new ArrayList<ElementObjectPair>();
        Map<IxbElement, IxbElement> masterToTemplateMaster = new HashMap<IxbElement, IxbElement>();
        // Builds the reverse map from each master child element to its template element; it is
        // read by getObjectElementPairFromMasterElementPair to translate lookup results back.
        for (IxbElement templateElement : templateElements) {
            IxbElement templateMasterElemn = templateElement.getElement("LifeCycleTemplateMaster");
            masterToTemplateMaster.put(templateMasterElemn, templateElement);
        }

        // Access enforcement is off only while the lookups run and is restored in the finally
        // block, as in the template lookup.
        boolean accessEnForced = SessionServerHelper.manager.setAccessEnforced(false);

        List<ElementObjectPair> masterPairFoundById;
        try {
            masterPairFoundById = IxbHndHelper.findAdminObjects(
                    new ArrayList<IxbElement>(masterToTemplateMaster.keySet()), importer, notFoundWCId, this);
            // Used masterToTemplateMaster which is a Map, where LifeCycleTemplateMaster IxbElement is the key and corresponding
            // LifeCycleTemplate IxbElement is the value
            existingMastersFoundById = getObjectElementPairFromMasterElementPair(masterPairFoundById, masterToTemplateMaster);
            map.put(FOUNDBYID, existingMastersFoundById);

            // Only the master elements not found by id reach the name-and-container lookup; its
            // pairs may carry a null master when nothing matched, and those null values are kept
            // in the FOUNDBYBUSINESSID map.
            List<ElementObjectPair> eopPairByBusinessIDforMaster = findMastersByBusinessIdentity(notFoundWCId, importer);
            lifeCycleTemplateMasterByBI = getObjectElementPairFromMasterElementPair(eopPairByBusinessIDforMaster, masterToTemplateMaster);
            map.put(FOUNDBYBUSINESSID, lifeCycleTemplateMasterByBI);
            map.put(ALLOBJECTS, allObjects);
         	allObjects.putAll(lifeCycleTemplateMasterByBI);
         	allObjects.putAll(existingMastersFoundById);

         }
        finally {
            SessionServerHelper.manager.setAccessEnforced(accessEnForced);
        }
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "findAmongExistingMastersForBAC", "End");
        return map;
    }
    
    /**
     * Converts pairs keyed by master element into a map from the owning template element to the
     * matched master (possibly null). A master element absent from masterToTemplateMaster would be
     * stored under a null key.
     */
    private Map<IxbElement, LifeCycleTemplateMaster> getObjectElementPairFromMasterElementPair(
            List<ElementObjectPair> masterPairs, Map<IxbElement, IxbElement> masterToTemplateMaster) {
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "getObjectElementPairFromMasterElementPair", "Begin");
        Map<IxbElement, LifeCycleTemplateMaster> objectElementPair = new HashMap<IxbElement, LifeCycleTemplateMaster>();
        for (ElementObjectPair pair : masterPairs) {
            objectElementPair.put(masterToTemplateMaster.get(pair.element), (LifeCycleTemplateMaster) pair.object);
        }
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "getObjectElementPairFromMasterElementPair", "End");
        return objectElementPair;
    }
    
    /**
     * Variant of findByBusinessIdentity that receives master elements themselves, so name and
     * objectContainerPath are read directly from each element. Unresolvable container paths are
     * logged at debug level and yield a pair with a null master, as does a name that has no master
     * in the resolved container.
     */
    private List<ElementObjectPair> findMastersByBusinessIdentity(List<IxbElement> elements, Importer importer)
            throws WTException {
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "findMasterByBusinessIdentity", "Begin");
        List<ElementObjectPair> list = new ArrayList<ElementObjectPair>();
        for (IxbElement element : elements) {
            String masterName = element.getValue("name");
            String containerPath = element.getValue("objectContainerPath");
            WTContainerRef containerRef = null;
            try {
                containerRef = WTContainerHelper.service.getByPath(containerPath);
            }
            catch (ContainerPathException cpe) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Ignoring " + cpe.getLocalizedMessage() + "in findObjectByBusinessIdentity");
                }
            }
            LifeCycleTemplateMaster existingMaster = null;
            if (containerRef != null) {
                existingMaster = LifeCycleIXHelper.getLifeCycleTemplateMaster(masterName, containerRef);
                if (logger.isDebugEnabled()) {
                    logger.debug(" LifeCycleTemplate master for name and container  " + existingMaster + " name "
                            + masterName + " container " + containerRef);
                }
            }
            ElementObjectPair elementObjectPair = new ElementObjectPair(element, existingMaster);
            list.add(elementObjectPair);
        }
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "findMasterByBusinessIdentity", "End");
        return list;
    }

    /**
     * Prepares each template before it is stored: sets the three flags from the element, registers
     * the create and modify stamps for the transaction, and collects a target folder per template.
     * All folders are assigned together after the loop, and the same pairs are returned unchanged.
     */
    @Override
    public List<ElementObjectPair> importObjectsAttributes(List<ElementObjectPair> pairs, Importer importer)
            throws WTException {
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importObjectsAttributes", "Begin");
        // create map of objects and their folder locations for all LifeCycleTemplate objects
        WTValuedHashMap map = new WTValuedHashMap();
        ElementObjectPair pair;
        for (Iterator<ElementObjectPair> pairsIter = pairs.iterator(); pairsIter.hasNext();) {
            pair = pairsIter.next();
            IxbElement element = pair.element;
            LifeCycleTemplate template = (LifeCycleTemplate) pair.object;
            // The master is expected to be set already, as createObject does, because its
            // container decides both the folder container and whether the folder path is kept.
            LifeCycleTemplateMaster templateMaster = (LifeCycleTemplateMaster) template.getMaster();
            String basic = element.getValue("basic");
            String enabled = element.getValue("enabled");
            String routing = element.getValue("routing");
            String folderLocation = element.getValue("folderLocation");

            // An empty or missing folder path falls back to the system cabinet; with the default
            // property value that is "/System".
            if (folderLocation == null || folderLocation.length() == 0) {
                folderLocation = "/" + SYSTEM_CABINET;
            }

            WTContainerRef containerRef = templateMaster.getContainerReference();
            // For a non-classic container the exported folder path is discarded and the system
            // cabinet is used regardless of what the element says.
            if (!WTContainerHelper.isClassicContainer(templateMaster.getContainer())) {
                folderLocation = "/" + SYSTEM_CABINET;
            }
            map.put(template, FolderHelper.service.getFolder(folderLocation, containerRef));

            try {
                // parseBoolean turns a null or any value other than a case-insensitive "true" into
                // false, so missing flags import as false.
                template.setBasic(Boolean.parseBoolean(basic));
                template.setEnabled(Boolean.parseBoolean(enabled));
                template.setRouting(Boolean.parseBoolean(routing));
            }
            catch (WTPropertyVetoException wtpve) {
                wtpve.printStackTrace();
                throw new WTException(wtpve);
            }
            
            // Both BACInfo stamps are dereferenced unconditionally, so every element reaching this
            // method must carry BACInfo/createStamp and BACInfo/modifyStamp; the values are
            // registered against the template under the create and modify stamp keys.
            String modifyStamp = element.getElement("BACInfo/createStamp").getValue();
            IxbHndHelper.addTimestampToTrxMap(template,modifyStamp, AbstractPersistableList.CREATE_STAMP_MAP_KEY);
            modifyStamp = element.getElement("BACInfo/modifyStamp").getValue();
            IxbHndHelper.addTimestampToTrxMap(template,modifyStamp, AbstractPersistableList.MODIFY_STAMP_MAP_KEY);
        }

        // Folder assignment is done once for the whole batch, and skipped when the pair list was
        // empty.
        if (!map.isEmpty()) {
            //  store all LifeCycleTemplate objects into their folders
            FolderHelper.assignLocations(map);
        }
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importObjectsAttributes", "End");
        return pairs;
    }

    /**
     * Creates one new PhaseTemplate per PhaseTemplate element, imports its attributes through the
     * phase template attribute handler, and keys it by that element's ObjectID/localId. The
     * returned map is the only link between exported ids and new phases, so storePhaseSuccessions
     * and storePhaseLinks must be given this same map; a repeated localId would keep only the last
     * phase under that key.
     */
    private Map<String, PhaseTemplate> storePhaseTemplate(Importer importer, IxbElement templateElement)
            throws WTException {
        Enumeration<IxbElement> list = templateElement.getElements("PhaseTemplate");
        Map<String, PhaseTemplate> map = new HashMap<String, PhaseTemplate>();
        while (list != null && list.hasMoreElements()) {
            IxbElement ixbElementPT = list.nextElement();

            PhaseTemplate pTemplate = PhaseTemplate.newPhaseTemplate();
            // update attribute values to the empty phase template object and persist it
            IxbHndHelper.importAttribute(ExpImpForPhaseTemplateAttr.class, pTemplate, ixbElementPT, importer);
            map.put(ixbElementPT.getValue("ObjectID/localId"), pTemplate);
        }
        if (logger.isDebugEnabled()) {
            logger.debug(" Phase Templates persisted successfully for Life cycle template "
                    + templateElement.getValue("ObjectID/localId"));
        }
        return map;
    }

    /**
     * Creates one PhaseSuccession per PhaseSuccession element, resolving roleATemplate/localId and
     * roleBTemplate/localId through the map from storePhaseTemplate, so both ids must name phase
     * elements of the same template. Attributes are imported for all successions in one batch and
     * the successions are stored in one call.
     */
    private void storePhaseSuccessions(Importer importer, IxbElement templateElement, Map<String, PhaseTemplate> map)
            throws WTException {
        try (ProfilePoint pp = ProfilePoint.profileAction("ProfAction_LifeCycleTemplateExporter_storePhaseSuccessions")) {
	        List<ElementObjectPair> eopPairs = new ArrayList<ElementObjectPair>();
	        // import phase successions
	        Enumeration<IxbElement> psList = templateElement.getElements("PhaseSuccession");
	
	        while (psList != null && psList.hasMoreElements()) {
	            IxbElement ixbElementPS = psList.nextElement();
	
	            // create succession object
	            PhaseSuccession newPS = PhaseSuccession.newPhaseSuccession(map.get(ixbElementPS.getElement("roleATemplate")
	                    .getValue("localId")), map.get(ixbElementPS.getElement("roleBTemplate").getValue("localId")));
	            eopPairs.add(new ElementObjectPair(ixbElementPS, newPS));
	
	        }
	        IxbHndHelper.importAttributeBatch(ExpImpForPhaseSuccessionAttr.class, eopPairs, importer);
	
	        // The collection is sized to the pair count and gathers the succession objects taken
	        // from the pairs after the batch import, so all of them are stored together.
	        WTCollection pSuccessionList = new WTArrayList(eopPairs.size());
	        for (ElementObjectPair eopPair : eopPairs) {
	        	pSuccessionList.add(eopPair.object);
	        }
	        if (logger.isDebugEnabled()) {
	            logger.debug(" storing phase successions " + pSuccessionList + " for "
	                    + templateElement.getValue("ObjectID/localId"));
	        }
	        PersistenceHelper.manager.store(pSuccessionList);
    	}
    }

    @SuppressWarnings("unchecked")
	@Override
    public List<ElementObjectPair> storeObjects(List<ElementObjectPair> elementObjectPairLst, Importer importer)
            throws WTException {
        // For each template pair: rebuilds the phases, points the template at its initial phase,
        // then either appends a new iteration to an existing master or saves the template as new,
        // and finally stores successions and phase links. Masters are looked up again here rather
        // than reusing results from checkConflicts.
        try (ProfilePoint pp = ProfilePoint.profileAction("ProfAction_LifeCycleTemplateExporter_storeObjects")) {
	        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "storeObjects", "Begin");
	        List<IxbElement> ELS = new ArrayList<IxbElement>();
	        for (ElementObjectPair pair : elementObjectPairLst) {
	            ELS.add(pair.element);
	        }
	        Map<String, Map<IxbElement, LifeCycleTemplateMaster>> foundMasters = findAmongExistingMastersForBAC(ELS,
	                importer);
	
	        Map<IxbElement, LifeCycleTemplateMaster> adminObjectsByBusinessIdentity = foundMasters.get(FOUNDBYBUSINESSID);
	        Map<IxbElement, LifeCycleTemplateMaster> adminObjectsById = foundMasters.get(FOUNDBYID);
	
	        for (Iterator<ElementObjectPair> pairsIter = elementObjectPairLst.iterator(); pairsIter.hasNext();) {
	            ElementObjectPair eop = pairsIter.next();
	            IxbElement templateElement = eop.element;
	            LifeCycleTemplate template = (LifeCycleTemplate) eop.object;
	
	            Map<String, PhaseTemplate> map = storePhaseTemplate(importer, templateElement);
	
	            // The initial phase is the rebuilt phase whose exported localId equals the
	            // template's phaseTemplateId value written by exportAttributes.
	            PhaseTemplate pt = map.get(templateElement.getValue("phaseTemplateId"));
	            try {
	                template.setPhaseTemplateId(ObjectReference.newObjectReference(pt));
	            }
	            catch (WTPropertyVetoException wtpve) {
	                throw new WTException(wtpve);
	            }
	            // finally persist the life cycle template
	
	            LifeCycleTemplateMaster templateMaster = null;
	            IxbElement templateMEl = templateElement.getElement("LifeCycleTemplateMaster");
	            
	            // A master found by collaboration/local id takes precedence; the business-identity
	            // map is consulted only when the id map has no non-null entry for this element,
	            // and either match leads to a new iteration on that master.
	            if ((templateMaster = adminObjectsById.get(templateElement)) != null) {
	                if (logger.isDebugEnabled()) {
	                    logger.debug(" Master is found by Collaboration/Local Id. Iterate the template " + templateMaster);
	                }
	                iterateTemplate(importer, eop, template, templateMaster, templateMEl);
	            }
	            else if ((templateMaster = adminObjectsByBusinessIdentity.get(templateElement)) != null) {
	                if (logger.isDebugEnabled()) {
	                    logger.debug(" Master is found by Business Identity. store is called as Iterate object resolution is applied on "
	                            + templateMaster);
	                }
	                iterateTemplate(importer, eop, template, templateMaster, templateMEl);
	            } 
	            
	            // templateMaster holds the value from the last map consulted, so it is null only
	            // when neither map had a master for this element; for example an element absent
	            // from both maps is saved as a new template.
	            if (templateMaster == null) {
	                // The master is read before saving only so its identifier can be logged
	                // afterwards.
	                LifeCycleTemplateMaster master = (LifeCycleTemplateMaster) template.getMaster();
	                // eop.object is replaced by the saved object so the phase links below and the
	                // returned pairs refer to the persisted template.
	                eop.object = (LifeCycleTemplate) PersistenceHelper.manager.save(template);
	                if (BACIXBHelper.isBAC(importer)) {
	                    WTMessage tmpinfoMsg = new WTMessage(ixbResource.class.getName(), "324", null);
	                    String infoMsg = tmpinfoMsg.getLocalizedMessage();
	                    // The localized ixbResource message is passed as the status and
	                    // CREATE_SUCCESSFUL as the summary of the import report entry.
	                    populateStatusObjTypeInImportReport(eop.element, (LifeCycleTemplate) eop.object, infoMsg, "CREATE_SUCCESSFUL");
	                }
	                if (logger.isDebugEnabled()) {
	                    logger.debug("LifeCycleTemplateMaster created : "
	                            + master.getPersistInfo().getObjectIdentifier().getStringValue());
	                    logger.debug("LifeCycleTemplate created : "
	                            + template.getPersistInfo().getObjectIdentifier().getStringValue());
	                }
	            }
	
	            // store pSuccessions
	            storePhaseSuccessions(importer, templateElement, map);
	            // store phase link
	            storePhaseLinks(importer, templateElement, map, eop.object);
	        }
	        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "storeObjects", "End");
	        return elementObjectPairLst;
    	}
    }

    /**
     * Moves the import report data for one element from the element's identity to the saved
     * object's identity: the element's entries are removed from NAME_SECURED_NAME and
     * IMPORT_REPORT_CACHE, and its search mechanism, status, object type, summary and conflict are
     * written under the object's identity. Both context maps and the cache entry for the element
     * must exist, as they are dereferenced without checks.
     */
    private void populateStatusObjTypeInImportReport(IxbElement element, LifeCycleTemplate template, String status,
            String summary) throws WTException {

        String selector = getSelectorForIdentityDelegate();
        String objectType = getObjectType();
        String elementIdentityString = BACIXBHelper.getIdentityFromElement(element, selector);
        String objIdentityString = BACIXBHelper.getIdentityFromObject(template, selector);
        
        Map nameSecuredNameMap = (Map) MethodContext.getContext().get("NAME_SECURED_NAME");
        //Clean up the name secure map.
        nameSecuredNameMap.remove(elementIdentityString);
        
        Map importReportCache = (Map) MethodContext.getContext().get("IMPORT_REPORT_CACHE");
        ImportReportData dataCache = (ImportReportData) importReportCache.remove(elementIdentityString);
        BACIXBHelper.setsearchMechanismInImportCache(objIdentityString, dataCache.getSearchMechanism());
        // A status already recorded in the cache overrides the status passed in; only a null or
        // empty cached status lets the caller's value through.
        if (dataCache.getStatus() != null && !"".equals(dataCache.getStatus())) {
            status = dataCache.getStatus();
        }

        BACIXBHelper.setImportStatusInImportCache(objIdentityString, status);

        BACIXBHelper.setObjectTypeInImportCache(objIdentityString, objectType);
        BACIXBHelper.setImportSummaryInImportCache(objIdentityString, summary);

        BACIXBHelper.setConflictInImportCache(objIdentityString, dataCache.getConflict());
    }

    /**
     * Links every phase template in the map to the given template and stores all links in one
     * call; the object passed in must be the persisted template, and a template element without
     * phases stores an empty collection.
     */
    private void storePhaseLinks(Importer importer, IxbElement templateElement, Map<String, PhaseTemplate> map,
            Object object) throws WTException {
    	try (ProfilePoint pp = ProfilePoint.profileAction("ProfAction_LifeCycleTemplateExporter_storePhaseLinks")) {
	        LifeCycleTemplate template = (LifeCycleTemplate) object;
	        WTCollection phaseLinkList = new WTHashSet();
	        for (PhaseTemplate pTemplate : map.values()) {
	            phaseLinkList.add(PhaseLink.newPhaseLink(template, pTemplate));
	        }
	        if (logger.isDebugEnabled()) {
	            logger.debug("Storing phase linkes " + phaseLinkList);
	        }
	        PersistenceHelper.manager.store(phaseLinkList);
    	}
    }

    /**
     * Turns an imported template into the next iteration of an existing master: master attributes
     * from the element are imported onto the existing master and saved, the template is attached
     * to that master, and the template is appended on the branch of the master's latest iteration.
     * eop.object becomes the new iteration so later steps use it.
     */
    private LifeCycleTemplateMaster iterateTemplate(Importer importer, ElementObjectPair eop, LifeCycleTemplate template,
            LifeCycleTemplateMaster existingMaster, IxbElement templateMEl) throws WTException, VersionControlException {
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "iterateTemplate", "Begin");
        LifeCycleTemplateMaster master;
        master = (LifeCycleTemplateMaster) IxbHndHelper.importAttribute(ExpImpForLifeCycleTemplateMasterAttr.class,
                existingMaster, templateMEl, importer);
        try {
            // Save Master for attribute update
            master = (LifeCycleTemplateMaster) PersistenceHelper.manager.save(master);
            template.setMaster(master);
            // iterate it
            Iterated firstRevision = VersionControlHelper.service.getFirstIterationOf(master);
            long branchId = VersionControlHelper.getBranchIdentifier(VersionControlHelper.service
                    .getLatestIteration(firstRevision, false));

            // A fresh checkout info set to CHECKED_IN is required before appendIteration, so the
            // new iteration is not left in a work-in-progress state.
            template.setCheckoutInfo(CheckoutInfo.newCheckoutInfo());
            template.getCheckoutInfo().setState(WorkInProgressState.CHECKED_IN);
            Iterated revisedTemplate = VersionControlServerHelper.service.appendIteration(branchId, template);
            eop.object = revisedTemplate;

            if (BACIXBHelper.isBAC(importer)) {
                WTMessage tmpinfoMsg = new WTMessage(ixbResource.class.getName(), "324", null);
                String infoMsg = tmpinfoMsg.getLocalizedMessage();
                // Reported like a new creation, with the same message and CREATE_SUCCESSFUL
                // summary as the save path in storeObjects.
                populateStatusObjTypeInImportReport(eop.element, (LifeCycleTemplate) eop.object, infoMsg, "CREATE_SUCCESSFUL");
            }

            if (logger.isDebugEnabled()) {
                logger.debug("LifeCycleTemplateMaster updated : "
                        + master.getPersistInfo().getObjectIdentifier().getStringValue());
                logger.debug("LifeCycleTemplate iteration created : "
                        + revisedTemplate.getPersistInfo().getObjectIdentifier().getStringValue());
            }
        }
        catch (WTPropertyVetoException wtpve) {
            throw new WTException(wtpve);
        }

        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "iterateTemplate", "End");
        return master;
    }

    @SuppressWarnings("unchecked")
    @Override
    public WTList updateObjects(List<ElementObjectPair> elementObjectPairLst, Importer importer) throws WTException {
        if (BACIXBHelper.isBAC(importer)) {
            BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "updateObjects", "Begin");
            WTList objectList = new WTArrayList();
            for (Iterator<ElementObjectPair> pairsIter = elementObjectPairLst.iterator(); pairsIter.hasNext();) {
                ElementObjectPair eop = pairsIter.next();
                IxbElement templateElement = eop.element;
                LifeCycleTemplate template = (LifeCycleTemplate) eop.object;
                LifeCycleTemplateMaster templateMaster = (LifeCycleTemplateMaster) template.getMaster();
                IxbElement templateMasterElement = templateElement.getElement("LifeCycleTemplateMaster");

                // The master attributes are imported onto the master of the template in the pair,
                // so the pair must already carry an existing template.
                LifeCycleTemplateMaster master = (LifeCycleTemplateMaster) IxbHndHelper.importAttribute(
                        ExpImpForLifeCycleTemplateMasterAttr.class, templateMaster, templateMasterElement, importer);
                Persistable savedMaster_intr = PersistenceHelper.manager.save(master);
                LifeCycleTemplateMaster savedMaster = (LifeCycleTemplateMaster) savedMaster_intr;
                
                if (BACIXBHelper.isBAC(importer)) {
                    WTMessage tmpinfoMsg = new WTMessage(ixbResource.class.getName(), "325", null);
                    String infoMsg = tmpinfoMsg.getLocalizedMessage();
                    populateStatusObjTypeInImportReport(eop.element, template, infoMsg, "UPDATE_SUCCESSFUL");
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("LifeCycleTemplateMaster updated : "
                            + savedMaster.getPersistInfo().getObjectIdentifier().getStringValue());
                }
                // Add the Processed object to the list, to mark it as Updated.
                
                objectList.add(template);
            }
            BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "updateObjects", "End");
        }
        return super.updateObjects(elementObjectPairLst, importer);
    }

    @Override
    public void checkConflicts(List<IxbElement> ELS, Importer importer) throws WTException {
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "checkConflicts", "Begin");
        if (BACIXBHelper.isBAC(importer)) {
            checkConflictsForBAC(ELS, importer);
            // ELS.size() is only a starting capacity; a template element can contribute any number
            // of phase and succession elements.
            List<ElementObjectPair> eopTemplateList = new ArrayList<ElementObjectPair>(ELS.size());
            for (IxbElement templateElement : ELS) {
                Enumeration<IxbElement> list = templateElement.getElements("PhaseTemplate");
                while (list != null && list.hasMoreElements()) {
                    IxbElement ixbElementPT = list.nextElement();
                    eopTemplateList.add(new ElementObjectPair(ixbElementPT, null));
                }
            }
            IxbHndHelper.checkConflictForAttributeBatch(ExpImpForPhaseTemplateAttr.class, eopTemplateList, importer, null);

            List<ElementObjectPair> eopSuccessionList = new ArrayList<ElementObjectPair>(ELS.size());
            for (IxbElement templateElement : ELS) {
                Enumeration<IxbElement> list = templateElement.getElements("PhaseSuccession");
                while (list != null && list.hasMoreElements()) {
                    IxbElement ixbElementPS = list.nextElement();
                    eopSuccessionList.add(new ElementObjectPair(ixbElementPS, null));
                }
            }
            IxbHndHelper.checkConflictForAttributeBatch(ExpImpForPhaseSuccessionAttr.class, eopSuccessionList, importer,
                    null);
        }
        else {
            super.checkConflicts(ELS, importer);
        }
        BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "checkConflicts", "End");
    }

    /**
     * Raises template-level conflicts per element: missing or unreadable container, identity clash
     * by name and container, newer or checked-out existing iteration, scope narrowing, and then
     * either modify access and stamp checks for an existing template or supported class, create
     * access and folder checks for a new one. The current object id is set at the start of each
     * element and cleared at the end so conflicts are attributed to it.
     */
    private void checkConflictsForBAC(List<IxbElement> ELS, Importer importer) throws WTException {
    	try (ProfilePoint pp = ProfilePoint.profileAction("ProfAction_LifeCycleTemplateExporter_checkConflictsForBAC")) {
        // Business identity is checked here (true), unlike findAmongExistingObjectsInternal, so
        // tracked or independent BAC imports can detect name clashes before storing.
        Map<String, List<ElementObjectPair>> allTemplateMap = findAmongExistingObjectsInternalForBAC(ELS, importer, true);
        List<ElementObjectPair> allTemplateList = allTemplateMap.get(ALLOBJECTS);
        List<ElementObjectPair> listFoundById = allTemplateMap.get(FOUNDBYID);
        List<ElementObjectPair> listFoundByBI = allTemplateMap.get(FOUNDBYBUSINESSID);

        Map<String, Map<IxbElement, LifeCycleTemplateMaster>> foundMasters = findAmongExistingMastersForBAC(ELS,
                importer);
        Map<IxbElement, LifeCycleTemplateMaster> adminObjectsByBusinessIdentity = foundMasters.get(FOUNDBYBUSINESSID);
        Map<IxbElement, LifeCycleTemplateMaster> adminObjectsById = foundMasters.get(FOUNDBYID);

        // Shared across the loop so each container's read access is checked and reported once, not
        // once per template.
        WTHashSet containersToCheckSet = new WTHashSet();
        WTPrincipal loggedInPrincipal = SessionHelper.getPrincipal();

        WTContainer container;
        for (Iterator<ElementObjectPair> pairsIter = allTemplateList.iterator(); pairsIter.hasNext();) {
            ElementObjectPair objectPair = pairsIter.next();
            IxbElement templateElement = objectPair.element;
            LifeCycleTemplate existingTemplate = (LifeCycleTemplate) objectPair.object;

            // The element's identity string doubles as the object id in every conflict raised for
            // this element.
            String objectIdLocalID = setObjectTypeInImportCache(templateElement);
            importer.generalConflictSet.setCurrentObjectID(objectIdLocalID);

            IxbElement templateMElement = templateElement.getElement("LifeCycleTemplateMaster");
            String fullContainerPath = templateMElement.getValue("objectContainerPath");
            container = checkConflictForContainer(containersToCheckSet, templateElement, importer, objectIdLocalID,
                    loggedInPrincipal, fullContainerPath);

            if (container != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Container for principal search " + container);
                }
                // Save container ref in session so that group / user should be populated correctly from org id signature
                MethodContext.getContext().put(OrganizationServicesHelper.IXB_CONTAINER_REFERENCE,
                        WTContainerRef.newWTContainerRef(container));
            }

            // An identity clash exists when a template or master matched by name and container; it
            // is reported only if the master was not also matched by collaboration/local id, since
            // an id match means the same object.
            if ((listFoundByBI.contains(objectPair) && objectPair.object != null)
                    || (adminObjectsByBusinessIdentity.get(templateElement) != null && adminObjectsByBusinessIdentity
                            .containsKey(templateElement))) {
                // The master named in the conflict comes from the matched template when there is
                // one, otherwise from the master map.
                LifeCycleTemplateMaster existingTemplateMaster = (objectPair.object != null) ? (LifeCycleTemplateMaster) ((LifeCycleTemplate) objectPair.object)
                        .getMaster() : adminObjectsByBusinessIdentity.get(templateElement);
                if (adminObjectsById.containsKey(templateElement) == false) {
                    IXBImpConflict impct = new IXBImpConflict(
                            "wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                            "LCT_WITH_SAME_IDENTITY_EXISTS",
                            new Object[] { existingTemplateMaster.getName(), existingTemplateMaster.getContainer().getName() },
                            "master>name", objectIdLocalID, objectIdLocalID, true);
                    importer.generalConflictSet.addConflict(IXBConflictType.LCT_WITH_SAME_IDENTITY_EXISTS, impct,
                            templateElement, importer, null);
                }
            }

            LifeCycleTemplate latestTemplate = null;
            // Iteration checks apply only when the master matched by id; they compare the latest
            // local iteration against what was exchanged with the last known repository.
            if (adminObjectsById.containsKey(templateElement)) {
                LifeCycleTemplateMaster masterLocalID = adminObjectsById.get(templateElement);
                latestTemplate = LifeCycleHelper.service.getLatestIteration(masterLocalID);

                // newer iteration present in system
                // get the local database Id for later comparision
                long latestTemplateLocalIterationId = latestTemplate.getPersistInfo().getObjectIdentifier().getId();
//                 System Base line Time is taken into account in case of synchronized mode to ensure the
//                 deletion of collaboration records or deletion from any repository does not remove the
//                 collaboration record in systems other than from where deletion for collaboration history happens.
//                 Note : It is possible that deletion of collaboration history happened but collaboration happen 
//                 beyond the scope of SystemBaseLine time. In such case also object should be checked not only for
//                  conflict with containers but for newer itertion conflict as well.
                    Object systemBaseLineTime = MethodContext.getContext().get(IxbHndHelper.SYSTEMBASELINE_TIMESTAMP);
                    IXApplicationContext appiMode = importer.getContextData().getIXApplicationContext().getSubContext();
                    Timestamp creatorTS = latestTemplate.getModifyTimestamp();
                    if (logger.isDebugEnabled()) {
                        logger.debug(" System base line time " + systemBaseLineTime);
                        logger.debug(" Mode of import " + appiMode);
                        logger.debug(" Latest iteration modify timestamp " + creatorTS);

                    }
                    // 1. In case of synchronized import mode, first comparing the creator time stamp against system
                    // base line time stamp. If creator timestamp is older than system baseline time than object need not to be checked
                    // for conflict as this object has been already synchronized. 

                    // 2. If creator time stamp is newer than base line time stamp than objects need to be checked for 
                    // conflict and newer iteration conflict is raised if iteration was not imported earlier.
                    if (appiMode.equals(IXApplicationContext.SYNCHRONIZED)) {
                        // In synchronized mode a newer iteration conflict needs both a modify
                        // timestamp after the system baseline and no collaboration record for that
                        // iteration; the baseline value in the method context must be a Timestamp
                        // in this mode. For example, an iteration modified after the baseline and
                        // never exchanged raises the conflict.
                        if (creatorTS.after((Timestamp) systemBaseLineTime)) {
                            // check if transfer happened earlier in this cycle or not. If yes no need to do this check as this itertion is the latest iteration.
                            // Check to verify whether this transfer was in this replication / migration in the same cycle or in earlier cycle.
                            if (!isLatestIterationExchanged(latestTemplateLocalIterationId, importer)) {
                                logger.debug(" Latest iteration is created locally in target after baseline creation. ");
                            	addNewerIterationConflict(importer, templateElement, objectIdLocalID, masterLocalID);
                            }
                        }
                    }
                    else if (appiMode.equals(IXApplicationContext.SELECTIVEMODE)) {
                        // If this iteration is never received by the system starting a bundle import, conflict is raised.
                        if(!isLatestIterationExchanged(latestTemplateLocalIterationId, importer)){
                            addNewerIterationConflict(importer, templateElement,
                                    objectIdLocalID, masterLocalID);
                        }
                    }
                // conflict if latest iteration is checked out
                if (WorkInProgressHelper.isCheckedOut(latestTemplate)) {
                    IXBImpConflict impct = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                            "LCT_CHECKED_OUT",
                            new Object[] { latestTemplate.getName(), latestTemplate.getContainer().getName() },
                            "master>name", objectIdLocalID, objectIdLocalID, true);
                    importer.generalConflictSet.addConflict(IXBConflictType.LCT_CHECKED_OUT, impct, templateElement,
                            importer, null);
                }

            }

            //Only in the case of Update
            boolean narrowScopeConflict = false;
            String objectName = null;
            // conflict if existing template master is thinner than the data being imported
            if (container != null) {
                // Update case: the template matched by id is itself the latest iteration, so its
                // container is compared. Otherwise, when only the master matched by id, the latest
                // iteration fetched above is compared instead.
                if (listFoundById.contains(objectPair) && ((LifeCycleTemplate) objectPair.object).getIterationInfo().isLatest()) {
                    // update case
                    narrowScopeConflict = isNarrowScopeConflict(container, (LifeCycleTemplate) objectPair.object);
                    objectName = ((LifeCycleTemplate) objectPair.object).getName();
                }
                else if (adminObjectsById.containsKey(templateElement)) {
                    // create case --> latest iteration corresponding to the one from admin
                    narrowScopeConflict = isNarrowScopeConflict(container, latestTemplate);
                    objectName = latestTemplate.getName();
                }
            }

            if (narrowScopeConflict) {
                IXBImpConflict impct = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                        "LCT_CANNOT_NARROW_SCOPE", new Object[] { objectName }, "master>name",
                        objectIdLocalID, objectIdLocalID, true);
                importer.generalConflictSet.addConflict(IXBConflictType.LCT_CANNOT_NARROW_SCOPE, impct, templateElement,
                        importer, null);
            }

            // An existing template is checked for modify access and, when matched by id, for
            // modify stamp conflicts; the method context entry keyed by the element is present
            // only during these checks.
            if (existingTemplate != null) {
                MethodContext.getContext().put(templateElement, Boolean.TRUE);
                // MODIFY ACCESS
                if (!AccessControlHelper.manager.hasAccess(existingTemplate, AccessPermission.MODIFY)) {
                    IXBImpConflict impct = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                            "NO_MODIFY_ACCESS_FOR_OBJECT",
                            new Object[] { existingTemplate.getName() }, "ObjectID/localId", objectIdLocalID,
                            objectIdLocalID, true);
                    importer.generalConflictSet.addConflict(IXBConflictType.NO_MODIFY_ACCESS_FOR_OBJECT, impct,
                            templateElement, importer, null);
                    AccessControlServerHelper.manager.logNotAuthorized(existingTemplate, loggedInPrincipal,
                            AccessPermission.MODIFY);
                }

                if (listFoundById.contains(objectPair)) {
                    BACIXBHelper.checkConflictForModifyStamp(templateElement, existingTemplate, importer,
                            existingTemplate.getName(), objectIdLocalID, "LifeCycleTemplateMaster");
                }
                MethodContext.getContext().remove(templateElement);

            }
            else {

                // container must contain the supporting class
                if (container != null) {
                    // The short names of the classes the target container supports are obtained
                    // reflectively; the master's supportedClass must equal one of them after
                    // trimming both sides, so a missing supportedClass never matches and always
                    // raises the conflict.
                    Vector<String> shortClassNames = (Vector<String>) ReflectionHelper.dynamicInvoke(
                            "com.ptc.core.lifecycle.admin.client.impl.CClasses", "getShortClasses",
                            new Class[] { WTContainerRef.class },
                            new Object[] { WTContainerRef.newWTContainerRef(container) });
                    boolean isClassSupported = false;
                    String classNameToCheck = templateMElement.getValue("supportedClass");
                    // The loop stops at the first match, as the isClassSupported flag is part of
                    // its condition.
                    for (int k = 0; k < shortClassNames.size() && !isClassSupported; k++) {
                        if ((classNameToCheck != null && classNameToCheck.trim()
                                .equals(shortClassNames.elementAt(k).trim()))) {
                            isClassSupported = true;
                        }
                    }

                    if (!isClassSupported) {
                        IXBImpConflict impct = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                                "LCT_SUPPORTED_CLASS_NOT_FOUND",
                                new Object[] { classNameToCheck }, "master.supportedClass", objectIdLocalID,
                                objectIdLocalID, true);
                        importer.generalConflictSet.addConflict(IXBConflictType.LCT_SUPPORTED_CLASS_NOT_FOUND,
                                impct, templateElement, importer, null);
                    }
                }

                // template is new so check CREATE access/folder?
                if (container != null) {
                    // A transient template with a master in the target container and the
                    // container's domain is built only so the create permission can be evaluated
                    // as it would be for the real object; it is never stored.
                    LifeCycleTemplate template = LifeCycleTemplate.newLifeCycleTemplate();
                    LifeCycleTemplateMaster templateMaster = LifeCycleTemplateMaster.newLifeCycleTemplateMaster();
                    try {
                        templateMaster.setContainer(container);
                        template.setDomainRef(container.getDomainRef());
                        template.setMaster(templateMaster);
                    }
                    catch (WTPropertyVetoException wtpve) {
                        throw new WTException(wtpve);
                    }

                    if (!AccessControlHelper.manager.hasAccess(template, AccessPermission.CREATE)) {
                        IXBImpConflict impct = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                                "NO_CREATE_ACCESS_FOR_OBJECT",
                                new Object[] { LifeCycleTemplate.class.getName() }, LifeCycleTemplate.class.getName(),
                                objectIdLocalID, objectIdLocalID, true);
                        importer.generalConflictSet.addConflict(IXBConflictType.NO_CREATE_ACCESS_FOR_OBJECT, impct,
                                templateElement, importer, null);
                        AccessControlServerHelper.manager.logNotAuthorized(template, loggedInPrincipal,
                                AccessPermission.CREATE);
                    }

                    // check folder
                    String folderLocation = templateElement.getValue("folderLocation");
                    // The folder path from the element must resolve in the target container;
                    // unlike importObjectsAttributes, no fallback to the system cabinet is applied
                    // here.
                    if (LoadLifeCycle.getFolder(WTContainerRef.newWTContainerRef(container), folderLocation) == null) {
                        IXBImpConflict impct = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                                "LCT_FOLDER_LOCATION_NOT_FOUND",
                                new Object[] { folderLocation }, "folderPath", objectIdLocalID, objectIdLocalID, true);
                        importer.generalConflictSet.addConflict(IXBConflictType.LCT_FOLDER_LOCATION_NOT_FOUND, impct,
                                templateElement, importer, null);
                    }

                }
            }
            importer.generalConflictSet.setCurrentObjectID("");
        }
    	}
    }

    /**
     * Reports a conflict when the persisted template lives in a different container that ranks
     * lower than the import's container. Example: existing in an ExchangeContainer (rank 1) with
     * import into an OrgContainer (rank 2) gives 1 < 2, a conflict; the reverse gives none, and
     * equal containers never conflict.
     */
    private boolean isNarrowScopeConflict(WTContainer container, LifeCycleTemplate latestTemplate) throws WTException {
        boolean narrowScopeConflict = false;
        if (container != null) {
            // The template is refreshed from the database so the comparison uses its current
            // container, not the state held in memory.
            LifeCycleTemplate localTemplate = (LifeCycleTemplate) PersistenceHelper.manager.refresh(latestTemplate);
            WTContainer localContainer = localTemplate.getContainer();
            if (!localContainer.equals(container)) {
                int localRank = rank(localContainer);
                int containerRank = rank(container);
                if (localRank < containerRank) {
                    narrowScopeConflict = true;
                }
            }
        }
        return narrowScopeConflict;
    }

    private void addNewerIterationConflict(Importer importer, IxbElement templateElement, String objectIdLocalID,
            LifeCycleTemplateMaster existingTemplateMaster) throws WTException {
        // The conflict names the master and its container and is keyed on master>name like the
        // identity clash.
        IXBImpConflict impct = new IXBImpConflict(
                "wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                "LCT_NEWER_ITERATION_EXIST",
                new Object[] { existingTemplateMaster.getName(), existingTemplateMaster.getContainer().getName() },
                "master>name", objectIdLocalID, objectIdLocalID, true);
        importer.generalConflictSet.addConflict(IXBConflictType.LCT_NEWER_ITERATION_EXIST, impct,
                templateElement, importer, null);
    }

    //This method is used to find iteration info related to the local iteration. It is used
    // to check whether object come to the system in this iteration and already 
    // transfered or its a work in progress.
    // This method use collaboration info to find required information.
    private boolean isLatestIterationExchanged(long localId, Importer importer) throws WTException{
        boolean isExchanged = false;
        Class collaborationInfoCls = CollaborationInfo.class;
        try {
            QuerySpec qs = new QuerySpec();
            int len = qs.appendClassList(collaborationInfoCls, false);
        	// Only remoteID is selected; the result is used just to test whether any row exists.
        	qs.appendSelectAttribute("remoteID", len, false);
            qs.appendWhere(new SearchCondition(collaborationInfoCls, "localObjectReference.key.id",
                    SearchCondition.EQUAL, localId), new int[] { len });
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(collaborationInfoCls, "repositoryID",
                    SearchCondition.EQUAL, importer.getContextData().getLastknownRepository()), new int[] { len });
            QueryResult qr = PersistenceServerHelper.manager.query(qs);
            if (qr.hasMoreElements()) {
                isExchanged = true;
            }
        }
        catch (QueryException qe) {
            throw new WTException();
        }
        return isExchanged;
    }

    /**
     * Orders container kinds for the scope check: exchange containers rank 1, organization
     * containers 2, and every other container 3.
     */
    private int rank(WTContainer container) {
        if (container instanceof ExchangeContainer) {
            return 1;
        }
        else if (container instanceof OrgContainer) {
            return 2;
        }
        else {
            return 3;
        }
    }

    /**
     * Resolves the container path with access enforcement off so a container the user cannot read
     * still resolves; an unknown path leaves both values null and raises CONTAINER_DOES_NOT_EXIST.
     * A resolved container is then checked for read access once per set, and the container, or
     * null, is returned for the remaining checks.
     */
    private WTContainer checkConflictForContainer(WTHashSet containersToCheckSet, IxbElement templateElement,
            Importer importer, String objectIdLocalID, WTPrincipal loggedInPrincipal, String fullContainerPath)
            throws WTException {
        WTContainer container = null;
        WTContainerRef containerRef = null;

        // container identity
        boolean accessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            containerRef = WTContainerHelper.service.getByPath(fullContainerPath);

            if (containerRef != null) {
                container = containerRef.getReferencedContainer();
            }
        }
        catch (ContainerPathException cpe) {
        }
        finally {
            SessionServerHelper.manager.setAccessEnforced(accessEnforced);
        }
        if (containerRef == null) {
            templateElement.getElement("LifeCycleTemplateMaster");
            importer.generalConflictSet.addConflict(IXBConflictType.CONTAINER_DOES_NOT_EXIST,
                    new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "CONTAINER_DOES_NOT_EXIST",
                            new Object[] { fullContainerPath }, "objectContainerPath", fullContainerPath,
                            objectIdLocalID, true), templateElement, importer, null);
        }

        // container read access
        if (container != null) {
            // Containers already in the set were checked for an earlier element, so a missing read
            // access is reported only on the first template that uses that container.
            if (!containersToCheckSet.contains(container)) {
                if (!AccessControlHelper.manager.hasAccess(container, AccessPermission.READ)) {
                    importer.generalConflictSet.addConflict(IXBConflictType.NO_READ_ACCESS_TO_CONTAINER,
                            new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                                    "NO_READ_ACCESS_TO_CONTAINER", new Object[] {}, null, null,
                                    objectIdLocalID, true), templateElement, importer, null);
                    AccessControlServerHelper.manager.logNotAuthorized(container, loggedInPrincipal,
                            AccessPermission.READ);
                }
                containersToCheckSet.add(container);
            }
        }
        return container;
    }

    /**
     * Records this handler's object type under the element's identity and returns that identity,
     * which checkConflictsForBAC uses as the current object id.
     */
    private String setObjectTypeInImportCache(IxbElement templateElement) throws WTException {
        String selector = getSelectorForIdentityDelegate();
        String elementIdentityString = BACIXBHelper.getIdentityFromElement(templateElement, selector);
        String objectType = getObjectType();
        BACIXBHelper.setObjectTypeInImportCache(elementIdentityString, objectType);
        return elementIdentityString;
    }

    @Override
    public int getImportPriority() throws WTException {
         return 40;
    }

    @Override
    public String getObjectType() throws WTException {
        // Matches getRootTag and is the selector used to build identity strings from both elements
        // and objects.
        return "LifeCycleTemplate";
    }

    @Override
    public String getSelectorForIdentityDelegate() throws WTException {
        return "LifeCycleTemplate";
    }

    @Override
    public Object createObject(IxbElement element, Importer importer) throws WTException {
        LifeCycleTemplate template = LifeCycleTemplate.newLifeCycleTemplate();
        IxbElement lifecycleTemplateMasterElement = element.getElement("LifeCycleTemplateMaster");
        LifeCycleTemplateMaster templateMaster = LifeCycleTemplateMaster.newLifeCycleTemplateMaster();
        templateMaster = (LifeCycleTemplateMaster) IxbHndHelper.importAttribute(ExpImpForLifeCycleTemplateMasterAttr.class,
                templateMaster, lifecycleTemplateMasterElement, importer);
        try {
            template.setMaster(templateMaster);
        }
        catch (WTPropertyVetoException wtpve) {
            wtpve.printStackTrace();
        }
        return template;
    }

    @Override
    public List<ElementObjectPair> updateObjectsAttributes(List<ElementObjectPair> elementObjectPairLst,
            Importer importer) throws WTException {
        // For BAC imports only enabled, routing, the modify stamp and the master attributes are
        // applied to the existing template; basic is not taken from the element here. Master
        // changes are made in memory, and updateObjects saves the master.
        if (BACIXBHelper.isBAC(importer)) {
            logger.debug(" Update only master attributes ");

            for (Iterator<ElementObjectPair> pairsIter = elementObjectPairLst.iterator(); pairsIter.hasNext();) {
                ElementObjectPair eop = pairsIter.next();
                IxbElement templateElement = eop.element;
                LifeCycleTemplate template = (LifeCycleTemplate) eop.object;
                String enabled = templateElement.getValue("enabled");
                String routing = templateElement.getValue("routing");
                try {
                	// Boolean.valueOf(String) treats null and anything other than a
                	// case-insensitive "true" as false, the same as parseBoolean in
                	// importObjectsAttributes.
                	template.setEnabled(Boolean.valueOf(enabled));
                	template.setRouting(Boolean.valueOf(routing));
                    // put in tracking
                	String modifyStamp = templateElement.getElement("BACInfo/modifyStamp").getValue();
                    IxbHndHelper.addTimestampToTrxMap(template,modifyStamp, AbstractPersistableList.MODIFY_STAMP_MAP_KEY);
                }
                catch (WTPropertyVetoException wtpve) {
                    throw new WTException(wtpve);
                }
                // LifeCycleTemplateMaster
                IxbElement templateMasterElement = templateElement.getElement("LifeCycleTemplateMaster");
                LifeCycleTemplateMaster master = (LifeCycleTemplateMaster) template.getMaster();
                IxbHndHelper.importAttribute(ExpImpForLifeCycleTemplateMasterAttr.class, master, templateMasterElement, importer);
            }
            return elementObjectPairLst;
        }
        else {
            return super.updateObjectsAttributes(elementObjectPairLst, importer);
        }
    }

}
