/*
 * Exports and imports workflow process templates, together with their masters, through the IXB
 * framework. On export, the BAC path writes the template, its master, overviews, role reset map
 * and related attributes into an IXB document. The other export path turns the template's CSV form
 * into XML and stores that. On BAC import, the conflict check and the store step look up existing
 * templates and masters by object id first and then by name within the container path. A match
 * adds a new checked-in iteration to the existing master, and no match creates a new master and
 * template. After storing, each overview's content is written to a per-session temp directory and
 * attached, and the exported create and modify stamps are registered in the transaction map.
 */
package wt.ixb.handlers.netmarkets;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.access.AccessControlHelper;
import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.clients.ixb.ixbResource;
import wt.content.ApplicationData;
import wt.content.StreamData;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fedInfra.collaboration.CollaborationInfo;
import wt.folder.Folder;
import wt.folder.FolderHelper;
import wt.fv.FvItem;
import wt.fv.master.MasteredOnReplicaItem;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.bac.BACIXHandlerIfc;
import wt.ixb.bac.ImportReportData;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.publicforapps.ApplicationImportHandler;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.load.LoadServerHelper;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.org.WTPrincipal;
import wt.pds.AbstractPersistableList;
import wt.project.Role;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.VersionControlServerHelper;
import wt.vc.wip.CheckoutInfo;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressState;
import wt.workflow.definer.WfDefinerHelper;
import wt.workflow.definer.WfExportImportHandler;
import wt.workflow.definer.WfProcessDefinition;
import wt.workflow.definer.WfProcessTemplate;
import wt.workflow.definer.WfProcessTemplateMaster;
import wt.workflow.definer.WfTemplateObject;
import wt.workflow.definer.WorkflowDefinerHelper;
import wt.workflow.definer.forattributes.ExpImpForWfExpressionAttr;
import wt.workflow.definer.forattributes.ExpImpForWfProcessTemplateMasterAttr;
import wt.workflow.definer.forattributes.ExpImpForWfVariableAttr;
import wt.workflow.definer.handlers.forattributes.ExpImpForWfContainerTemplateAttr;
import wt.workflow.handlers.forclasses.WorkflowIXHelper;

/**
 * <p>Export/import handler for workflow process templates ({@link WfProcessTemplate}).</p>
 *
 * <p>For BAC exports the template, its master and the related attributes are written
 * as an IXB document. Otherwise the template is exported in its CSV form, which is
 * converted to XML before it is stored.</p>
 */
@ExportableType(handlerType="Class", className=WfProcessTemplate.class, generateCode=false, rootTag="WfProcessTemplate")
@SuppressWarnings({"unchecked","rawtypes"})
public class WfTemplateExporter
extends _WfTemplateExporter
    implements BACIXHandlerIfc

{
    // Keys of the maps returned by the BAC lookup helpers: pairs matched by object id, pairs
    // matched by name and container, and both together.
    private static final String       FOUNDBYID             = "FOUNDBYID";
    private static final String       FOUNDBYBUSINESSID     = "FOUNDBYBUSINESSID";
    private static final String       ALLOBJECTS            = "ALLOBJECTS";
    // The logger and class name are passed to the begin and end tracing in the BAC lookup and
    // store methods.
    private static final Logger       logger                = LogR.getLogger(WfTemplateExporter.class.getName());
    private static final String       CLASSNAME = WfTemplateExporter.class.getName();
    int 	priority = 0;

    @Override
    public void exportObject(Object o, Exporter exp) throws WTException
    {
        // Under BAC, a fresh document is built with the root tag from getRootTag and filled
        // through exportAttributes, which gives the element layout that the import methods below
        // read back.
        if (BACIXBHelper.isBAC(exp))
        {
            IxbDocument doc = IxbHelper.newIxbDocument();
            doc.createRootElement(getRootTag());
            exportAttributes(o, doc.getRootElement(), exp);
            exp.storeDocument(doc);
        }
        else
        {
            // The exporter is put into the load cache under "EXPORTER" before the CSV export call
            // runs.
            LoadServerHelper.setCacheValue("EXPORTER", exp);
            StringBuffer theCthreeBuffer = new StringBuffer();
            // Returns the template's CSV form; theCthreeBuffer is a second buffer handed to the
            // same call.
            StringBuffer theOutputBuffer = WfExportImportHandler.exportTemplateAsStringBuffer((WfProcessTemplate)o, theCthreeBuffer);
            if( NMImportProperties.VERBOSE )
            	System.out.println("Result from exportTemplateAsScvBuffer" + theOutputBuffer.toString());
            // convert the CSV form of the template to XML
    		StringBuffer stringResults = ProjectIXUtils.convertCsv2XML(theOutputBuffer);
    		if( NMImportProperties.VERBOSE )
    			System.out.println("CSV2XML returned" + stringResults.toString());
	        InputStream input = null;
            try
            {
            	// The XML text is encoded as UTF-8 and parsed from memory. An IOException from the
            	// encoding or the parse is rethrown wrapped in a WTException.
            	input = new ByteArrayInputStream(stringResults.toString().getBytes("UTF-8"));
          	    exp.storeDocument(IxbHelper.newIxbDocument(input, true));
          	  	// Closing and nulling the stream here leaves the finally block nothing to do on
          	  	// the normal path. It only closes the stream when storing failed part way.
          	  	input.close();
	            input = null;


            }
            catch (IOException e)
            {
            	WTException exp2 = new WTException(e);
				throw exp2;
            }
            finally
            {
            	// makes this safe
            	if( input != null )
            		try {
            			input.close();
            		} catch (IOException io) {
            			// Close failures in the finally block are swallowed and printed only in
            			// verbose mode, so they never replace an exception already being thrown.
            			if( NMImportProperties.VERBOSE )
            				io.printStackTrace();
            		}
            }
        }
    }

    @Override
    protected String getRootTag()
    {
        // Root tag of BAC documents; it matches the rootTag given in the ExportableType
        // annotation.
        return "WfProcessTemplate";
    }

    @Override
    protected void exportAttributes(Object obj, IxbElement ixbElm, Exporter exp) throws WTException
    {
        // Writes the template's data in a fixed order: local id, persist info, template
        // attributes, master attributes, container path, container template attributes, import
        // priority and BAC info.
        WfProcessTemplate processTemplate = (WfProcessTemplate) obj;
        if (logger.isDebugEnabled()) {
            logger.debug( " Iteration container " + processTemplate.getContainer());
        }
        // The exported object id is read back on import as ObjectID/localId, so the old id can be
        // mapped to the newly stored template.
        ixbElm.addValue("ObjectID/localId", processTemplate.getPersistInfo().getObjectIdentifier().toString());
        // export persistance info &
        // store persistent info as an ixb attribute
        BACIXBHelper.setPersistInfoAttribute(processTemplate, ixbElm, exp);
        //export process template attributes
        WfProcessTemplate wfTemplate = exportProcesstemplateAttribute(processTemplate, ixbElm, exp);
        // export process template master attributes
        WfProcessTemplateMaster templateMaster = (WfProcessTemplateMaster) wfTemplate.getMaster();
        // The master attribute export must run first, because it adds the WfProcessTemplateMaster
        // child that is fetched next and extended with the container path.
        IxbHndHelper.exportAttribute(ExpImpForWfProcessTemplateMasterAttr.class, templateMaster, ixbElm, exp);
        IxbElement wfTemplateMaster = ixbElm.getElement("WfProcessTemplateMaster");
        WTContainerRef containerRef = wfTemplate.getContainerReference();
        // The container path written on the master element is what the import side reads, as
        // objectContainerPath and through readContainerPath. It is used to find the target
        // container and to match existing templates by name.
        String containerPath  = WTContainerHelper.getPath(containerRef);
        wfTemplateMaster.addValue("objectContainerPath", containerPath);
        if (logger.isDebugEnabled()) {
            logger.debug(" Container ref updated " + containerRef);
        }
        IxbHndHelper.exportAttribute(ExpImpForWfContainerTemplateAttr.class, wfTemplate, ixbElm, exp);

        // additional import priority of the template
        ixbElm.addValue("additionalImportPriority", WorkflowIXHelper.getAdditionalPriority(wfTemplate));
        // export BAC info
        BACIXBHelper.exportBACInfo(wfTemplate, ixbElm, exp);
    } // Done exporting the class attributes and referenced persistable objects

    // Adds the folder location, then one ProcessTemplateOverview element per overview locale, one
    // WfRoleResetMap element per role, and finally the expression attributes. Returns the same
    // template it was given.
    private WfProcessTemplate exportProcesstemplateAttribute(WfProcessTemplate oProcessTemplate, IxbElement ixbElm,
         Exporter exp) throws WTException
     {

         String folderLocation = FolderHelper.getLocation(oProcessTemplate);
         // On import, setAttribute and the BAC conflict check resolve this folder location inside
         // the target container.
         ixbElm.addValue("folderLocation", folderLocation);


         // Keys are locale strings and values are ApplicationData. An empty map adds no overview
         // elements.
         HashMap overviewMap = oProcessTemplate.getAllProcessOverviews();

         if (overviewMap.size() > 0)
         {
             Iterator iter = overviewMap.keySet().iterator();

             ApplicationData appData = null;
             InputStream readIn = null;
             long contentSize = 0;

             while (iter.hasNext())
             {
                 // The overview element is added before the content is checked for null, and a
                 // null ApplicationData stops the export with a WTException.
                 IxbElement procOverElm = ixbElm.addElement("ProcessTemplateOverview");
                 String locale = (String) iter.next();
                 appData = (ApplicationData) overviewMap.get(locale);

                 if (appData != null)
                 {
                     // The stored content can be backed by a StreamData, a MasteredOnReplicaItem
                     // or, for any other type, an FvItem. Each branch gets the stream and its
                     // database file size in the same way.
                     ObjectReference ref = appData.getStreamData();
                     if (ref.getObject() instanceof StreamData)
                     {
                         StreamData streamData = (StreamData) ref.getObject();
                         readIn = streamData.retrieveStream();
                         contentSize = streamData.getDbFileSize();
                     }
                     else if (ref.getObject() instanceof MasteredOnReplicaItem)
                     {
                         MasteredOnReplicaItem streamData = (MasteredOnReplicaItem) ref.getObject();
                         readIn = streamData.retrieveStream();
                         contentSize = streamData.getDbFileSize();
                     } else {
                         FvItem streamData = (FvItem) ref.getObject();
                         readIn = streamData.retrieveStream();
                         contentSize = streamData.getDbFileSize();
                     }
                     // storeContent gives the id under which the bytes are written. The same id
                     // goes into contentID, so importObjectsAttributesAfterStore can fetch the
                     // bytes with getContentAsInputStream.
                     String id = exp.getApplicationExportHandler().storeContent(appData);
                     exp.getApplicationExportHandler().reallyStoreContent(oProcessTemplate, exp, readIn, contentSize, id);
                     procOverElm.addValue("contentID", id);
                     // On import, the locale and file name set the overview index and name the
                     // temp file that holds the content.
                     procOverElm.addValue("contentLocale", locale);
                     procOverElm.addValue("fileName",appData.getFileName());
                 } else {
                	 throw new WTException("Application Data is Null");
                 }
             }
         }

         // The map has Role keys and Boolean values, and a null map adds no elements. Each entry
         // becomes a role string and a reset flag, which setAttribute turns back with Role.toRole
         // and Boolean.valueOf.
         HashMap roleMap = oProcessTemplate.getContextSignature().getRoleResetMap();
         if (roleMap != null)
         {
             Set keys = roleMap.keySet();
             Iterator iter = keys.iterator();
             IxbElement roleResetElem = null;

             while (iter.hasNext())
             {
                 Role role = (Role) iter.next();
                 roleResetElem = ixbElm.addElement("WfRoleResetMap");
                 roleResetElem.addValue("role", role.toString());
                 boolean reset = ( (Boolean) roleMap.get(role)).booleanValue();
                 roleResetElem.addValue("reset", reset);
             }
         }
         // Expressions are exported last. On import they are read separately, after the store
         // step, in importObjectsAttributesAfterStore.
         IxbHndHelper.exportAttribute(ExpImpForWfExpressionAttr.class, oProcessTemplate, ixbElm, exp);
        return oProcessTemplate;
     }

	@Override
	public void finalizeExport(Exporter ex) throws WTException
	{
		// no-op
	}

    /**
     * Reads a sample workflow template in its CSV form, converts it to XML and
     * prints both forms.
     *
     * @param args String[]
     * @throws Exception
     */
    public static void main(String[] args) throws Exception
    {
        // Runs the same CSV-to-XML converter as the non-BAC export path on a CSV file read from
        // disk, printing each line, the whole input and the converted result.
        String newln = System.getProperty("line.separator");

        File f = new File("S:/Windchill/loadFiles/WorkflowExportImport/ApplicationLaunchExample.csv");

        BufferedReader br = new BufferedReader(new FileReader(f));
        StringBuffer theOutputBuffer = new StringBuffer();
        String s = "";
        // readLine strips line terminators, so each line gets the platform separator back. The
        // buffer therefore ends with a separator.
        while( null != ( s = br.readLine() ) )
        {
            System.out.println("Adding line");
            System.out.println(s);
            theOutputBuffer.append(s).append(newln);
        }
        System.out.println("Contents are:");
        System.out.println(theOutputBuffer.toString());

        // Transform simple to XML here
		StringBuffer stringResults = ProjectIXUtils.convertCsv2XML(theOutputBuffer);
        System.out.println("After processing: ");
        System.out.println(stringResults.toString());

        System.exit(0);
    }

	@Override
	public int getAdditionalExportPriority( Object workflowTemplate ) throws WTException
	{
		// Templates report no extra export priority: hasAdditionalExportPriority returns false and
		// the base export priority is 0.
		return 0;
	}

	@Override
	public boolean hasAdditionalExportPriority() throws WTException
	{
		return false;
	}

	@Override
	public int getExportPriority() throws WTException
	{
		return 0;
	}

	@Override
	public void prepareForExport( WTCollection references, Exporter ex ) throws WTException
	{
		// Only WfProcessTemplate members of the references are handled; other types in the
		// collection are ignored.
		WTCollection templates = references.subCollection(WfProcessTemplate.class, false);
		Iterator<Persistable> ti = templates.persistableIterator();
		WTKeyedMap keyedTemplateMasters = new WTKeyedHashMap();
		while(ti.hasNext())
		{
			WfProcessTemplate template = (WfProcessTemplate) ti.next();
			// Each template gets its own one-element list holding its master. The list is
			// registered as embedded objects keyed by the template's reference, matching
			// exportAttributes, which writes the master's data inside the template element.
			WTArrayList masters = new WTArrayList();
			masters.add(template.getMaster());
			keyedTemplateMasters.put(ObjectReference.newObjectReference(template), masters);
		}
		IxbHndHelper.registerEmbeddedObjects(ex, keyedTemplateMasters);
	}

	@Override
	public void reset() throws WTException
	{
		//no-op
	}

	@Override
	public int getImportPriority() throws WTException
	{
		// Fixed base import priority for templates.
		return 35;
	}

	@Override
	public int getAdditionalImportPriority(IxbElement ixbElement) throws WTException
	{
		// Starts from the superclass priority and replaces it with the exported
		// additionalImportPriority when that value is present. For example, a value of "5" yields
		// 5 whatever the superclass returned. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		int priority = super.getAdditionalImportPriority(ixbElement);

		String customPriority = ixbElement.getValue("additionalImportPriority");
		if (customPriority != null)
			priority = Integer.parseInt(customPriority);

		return priority;
	}

	@Override
	protected List<ElementObjectPair> findAmongExistingObjectsInternal(List<IxbElement> elements,
			Importer  importer  )
			    throws WTException
	{
		if( BACIXBHelper.isBAC(importer) )
		{
			// With the conflict flag off and a BAC importer, elements not found by id are paired
			// with null. Here only id matches carry an existing template.
			Map<String, List<ElementObjectPair>> resultMap = findAmongExistingObjectsInternalForBAC(elements, importer, false);
			List<ElementObjectPair> allObjects = resultMap.get(ALLOBJECTS);
			return allObjects;
		}
		else
		{
			// Non-BAC imports keep the superclass search.
			return super.findAmongExistingObjectsInternal(elements, importer);
		}
	}

	private Map<String, List<ElementObjectPair>> findAmongExistingObjectsInternalForBAC(List<IxbElement> elements,
			Importer  importer, boolean checkForConflict  )
			    throws WTException
	{
		// Returns three lists under FOUNDBYID, FOUNDBYBUSINESSID and ALLOBJECTS. findAdminObjects
		// collects the elements it cannot match by id in unrecognized. Depending on
		// checkForConflict and the importer's mode, those are then matched by name and container
		// path or paired with null.
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME,"findAmongExistingObjectsInternalForBAC", "Begin");
		Map<String, List<ElementObjectPair>> resultMap = new HashMap<String, List<ElementObjectPair>>();
		List<IxbElement> unrecognized = new ArrayList<IxbElement>();
		List<ElementObjectPair> allObjects = new ArrayList<ElementObjectPair>();
		ArrayList<ElementObjectPair> accessDenied = new ArrayList<ElementObjectPair>();
		List<ElementObjectPair> objsByBusinessId = new ArrayList<ElementObjectPair>();

		// Access enforcement is switched off so the lookups are not limited by the session's read
		// rights. The previous setting is returned and restored in finally, even when a lookup
		// throws.
		boolean accessEnforcedState = SessionServerHelper.manager.setAccessEnforced(false);
		try
		{
			List<ElementObjectPair> objsById = IxbHndHelper.findAdminObjects(elements, importer, unrecognized, this);

			resultMap.put(FOUNDBYID, objsById);

			if(checkForConflict)
			{
				if(BACIXBHelper.isBAC(importer))
				{
					// For conflict checks, only tracked or independent BAC imports match the
					// remaining elements by name and container. Other BAC modes pair them with
					// null, which the conflict check then treats as a template to create.
					if( BACIXBHelper.isTracked(importer) || BACIXBHelper.isIndependent(importer) )
					{
						objsByBusinessId.addAll(findByBusinessIdentity(unrecognized, importer));
					}
					else
					{
						for( int i = 0; i < unrecognized.size(); ++i )
						{
							ElementObjectPair eop = new ElementObjectPair(unrecognized.get(i), null);
							objsByBusinessId.add( eop );
						}
					}
				}
			}
			else
			{

				if(BACIXBHelper.isBAC(importer))
				{
					// Without the conflict flag, BAC imports never look up by business identity.
					for( int i = 0; i < unrecognized.size(); ++i )
					{
						ElementObjectPair eop = new ElementObjectPair(unrecognized.get(i), null);
						objsByBusinessId.add( eop );
					}
				}
				else
				{
					// Reached only for non-BAC importers, for which findByBusinessIdentity also
					// pairs every element with null.
					objsByBusinessId.addAll(findByBusinessIdentity(unrecognized, importer));
				}
			}

			resultMap.put(FOUNDBYBUSINESSID, objsByBusinessId);
			// ALLOBJECTS is put into the map before it is filled; the map holds the list itself,
			// so the additions below are visible through it. Business-identity pairs come first,
			// then id pairs, as the same pair instances as in the other two lists.
			resultMap.put(ALLOBJECTS, allObjects);

			allObjects.addAll(objsByBusinessId);
			allObjects.addAll(objsById);
		}
		finally
		{
			SessionServerHelper.manager.setAccessEnforced(accessEnforcedState);
		}
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME,"findAmongExistingObjectsInternalForBAC", "End");
		return resultMap;
	}

	private List<ElementObjectPair> findByBusinessIdentity(List<IxbElement> elements, Importer importer)
			throws WTException
	{
		// For BAC importers, each element is matched by the name and objectContainerPath on its
		// WfProcessTemplateMaster child, as written by exportAttributes. The result of
		// findByIdentity is paired with the element as it comes back. Non-BAC importers get null
		// for every element.
		List<ElementObjectPair> found = new ArrayList<ElementObjectPair>();
		for(int i = 0; i < elements.size(); i++)
		{
			IxbElement element = elements.get(i);
			if( !BACIXBHelper.isBAC(importer) )
			{
				found.add(new ElementObjectPair(element, null));
			}
			else
			{
				IxbElement wfprocessTemplateMstr = element.getElement("WfProcessTemplateMaster");
				Persistable templateObject = WorkflowIXHelper
				        .findByIdentity(wfprocessTemplateMstr.getValue("name"), wfprocessTemplateMstr.getValue("objectContainerPath"), null);
				found.add(new ElementObjectPair(element, templateObject));
			}
		}

		return found;
	}

	 private Map<String, Map<IxbElement,WfProcessTemplateMaster>> findAmongExistingMastersForBAC(List<IxbElement> elements,
				Importer  importer   )
				    throws WTException
		{

		// Finds existing masters rather than templates. Lookups run on the WfProcessTemplateMaster
		// children, and the results are keyed back by template element, so callers can query with
		// the element they already hold. FOUNDBYID holds id matches, FOUNDBYBUSINESSID holds
		// name-in-container matches of the rest, and ALLOBJECTS holds both.
		Map<String, Map<IxbElement,WfProcessTemplateMaster>> resultMap = new HashMap  <String, Map<IxbElement,WfProcessTemplateMaster>>();
		Map<IxbElement,WfProcessTemplateMaster> allObjects = new HashMap<IxbElement,WfProcessTemplateMaster>();
		List<IxbElement> unrecognized = new ArrayList<IxbElement>();
		WfProcessTemplateMaster masterObject = null;
		List<ElementObjectPair> matchedFromUniqueConstraint = new ArrayList<ElementObjectPair>();
		Map<IxbElement,IxbElement> mstrElement2TemplateElement = new HashMap<IxbElement,IxbElement>();

		for (IxbElement element : elements)
		{
			IxbElement masterElement = element.getElement("WfProcessTemplateMaster");
			// Maps each master element back to its template element; this map is used to rekey the
			// lookup results.
			mstrElement2TemplateElement.put(masterElement, element);
		}
		boolean accessEnforcedState = SessionServerHelper.manager.setAccessEnforced(false);
		try
		{
			// Only master elements are searched. Those not found by id end up in unrecognized for
			// the name lookup below.
			List<ElementObjectPair> matchedById = IxbHndHelper.findAdminObjects(new ArrayList<IxbElement>(mstrElement2TemplateElement.keySet()), importer, unrecognized, this);

			Map<IxbElement, WfProcessTemplateMaster> idMatchedTemplateMasters = getObjectElementPairFromMasterElementPair(
			        matchedById, mstrElement2TemplateElement);
			resultMap.put(FOUNDBYID, idMatchedTemplateMasters);

			// Every unrecognized master element gets an entry here, with a null master when no
			// process definition is found. FOUNDBYBUSINESSID can therefore hold null values, which
			// storeObjects and the conflict check read as "no match".
			matchedFromUniqueConstraint = findMastersByBusinessIdentity(unrecognized, importer);

			Map<IxbElement, WfProcessTemplateMaster> uniqConstMatchedTemplateMasters = getObjectElementPairFromMasterElementPair(
			        matchedFromUniqueConstraint, mstrElement2TemplateElement);
			resultMap.put(FOUNDBYBUSINESSID, uniqConstMatchedTemplateMasters);

			resultMap.put(ALLOBJECTS, allObjects);

			// The putAll order matters: id matches are added last, so they replace a
			// business-identity entry for the same template element.
			allObjects.putAll(uniqConstMatchedTemplateMasters);
			allObjects.putAll(idMatchedTemplateMasters);
		}
		finally
		{
			SessionServerHelper.manager.setAccessEnforced(accessEnforcedState);
		}
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME,"findAmongExistingMastersForBAC", "End");
		return resultMap;
	}

	private Map<IxbElement, WfProcessTemplateMaster> getObjectElementPairFromMasterElementPair(
	        List<ElementObjectPair> matchedList, Map<IxbElement,IxbElement> mstrElement2TemplateElement)
	{
		// Rekeys each pair from its master element to the owning template element and casts the
		// found object to a master. A null object stays null as the value.
		Map<IxbElement, WfProcessTemplateMaster> idMatchedTemplateMasters = new HashMap<IxbElement, WfProcessTemplateMaster>();
		for (ElementObjectPair eop : matchedList)
		{
			idMatchedTemplateMasters.put(mstrElement2TemplateElement.get(eop.element), (WfProcessTemplateMaster) eop.object);
		}
		return idMatchedTemplateMasters;
	}

	private List<ElementObjectPair> findMastersByBusinessIdentity(List<IxbElement> elements, Importer importer)
			throws WTException
	{
		List<ElementObjectPair> found = new ArrayList<ElementObjectPair>();
		for (IxbElement element : elements)
		{

			WfProcessTemplateMaster templateMaster = null;
			// For each master element, reads the name and the container path. When the container
			// resolves, the definer service is asked for the process definition with that name in
			// the container, and the master of its template is taken. Every element is returned,
			// paired with null when the container or the definition is not found.
			String name = element.getElement("name").getValue();
			WTContainerRef containerReference = WorkflowIXHelper.readContainerPath(element);
			if( containerReference != null )
			{
				//identifier is the name of the master under the container referenced
				WfProcessDefinition wfPDefinition = WfDefinerHelper.service.getProcessDefinition(name, containerReference, false);
				if(wfPDefinition != null)
				{
					WfProcessTemplate wfProcessTemplate = wfPDefinition.getProcessTemplate();
					templateMaster = (WfProcessTemplateMaster) wfProcessTemplate.getMaster();
				}

			}
			found.add(new ElementObjectPair(element,templateMaster));
		}

		return found;
	}

	@Override
	public String getObjectType() throws WTException
	{
		// The object type and the identity selector are used by
		// populateStatusObjTypeInImportReport and setObjectTypeInImportCache to build import
		// report entries and conflict identities.
		return "WorkflowProcessTemplate";
	}

	@Override
	public String getSelectorForIdentityDelegate() throws WTException
	{
		return "WfProcessTemplate";
	}

	public WfProcessTemplate setAttribute(WfProcessTemplate processTemplate, IxbElement ixbElement, Importer importer)
    throws WTException
{
        // Fills a template from its element: node info, template-object info, folder, role reset
        // map and variables. The container comes from the master child's path, and the folder
        // location is resolved inside it, so the element needs both. The instance returned by each
        // import helper is the one carried forward.
        IxbElement wfProcTemplateMaster = ixbElement.getElement("WfProcessTemplateMaster");
		String folderLocation = ixbElement.getElement("folderLocation").getValue();

        WTContainerRef refContainer = WorkflowIXHelper.readContainerPath(wfProcTemplateMaster);
		processTemplate = (WfProcessTemplate) WorkflowIXHelper.importWfNodeTemplateAttribute(processTemplate, ixbElement.getElement("WfNodeTemplateInfo"), importer);
		processTemplate = (WfProcessTemplate) WorkflowIXHelper.importWfTemplateObjectAttribute(processTemplate, ixbElement.getElement("WfTemplateObjectInfo"), importer);
        Folder folder;

    	folder = WorkflowIXHelper.getFolder(refContainer, folderLocation);
        FolderHelper.assignLocation(processTemplate, folder);
		// import role reset map
		Enumeration roleResetMapEnum = ixbElement.getElements("WfRoleResetMap");
		// The map is rebuilt from the element and replaces the template's existing map, so a
		// template with no WfRoleResetMap elements ends up with an empty map. Boolean.valueOf
		// gives true only for "true" in any letter case; any other text gives false.
		HashMap roleResetMap =  new HashMap();
		while(roleResetMapEnum.hasMoreElements()){
			IxbElement ixbElement2 = (IxbElement) roleResetMapEnum.nextElement();

			String role = ixbElement2.getElement("role").getValue();
			String reset = ixbElement2.getElement("reset").getValue();
			roleResetMap.put(Role.toRole(role), Boolean.valueOf(reset));

		}
		processTemplate.getContextSignature().setRoleResetMap(roleResetMap);


        // import workflow variables
        IxbHndHelper.importAttribute(ExpImpForWfVariableAttr.class, processTemplate, ixbElement, importer);

        return processTemplate;
    }

    @Override
    public Object createObject(IxbElement elmIn, Importer importer)
    throws WTException
{

        // Builds a master from the master child element and a new template in the container read
        // from that child's path, links them, and fills the template through setAttribute. Nothing
        // here saves them, and a veto from setMaster is rethrown as a WTException.
        IxbElement elem = elmIn.getElement("WfProcessTemplateMaster");
        WfProcessTemplateMaster masterObject = WfProcessTemplateMaster.newWfProcessTemplateMaster();
        masterObject = (WfProcessTemplateMaster) IxbHndHelper.importAttribute(ExpImpForWfProcessTemplateMasterAttr.class, masterObject, elem, importer);

        WfProcessTemplate processTemplate = WfProcessTemplate.newWfProcessTemplate(WorkflowIXHelper.readContainerPath(elem));

        try
        {
            processTemplate.setMaster(masterObject);
            processTemplate = setAttribute(processTemplate, elmIn, importer);
            return processTemplate;

        }
        catch (WTPropertyVetoException e)
        {
            throw new WTException(e);
        }
}

   private static File createTempDir(String tempDirPath) throws IOException
   {
	   // Creates the directory and any missing parents. An existing directory is left as it is,
	   // and the File is returned either way.
	   File  tempDir = new File(tempDirPath);
       if (!tempDir.exists())
       {
           tempDir.mkdirs();
       }
       return tempDir;
   }

	@Override
	public List<ElementObjectPair> storeObjects( List<ElementObjectPair> eopIn, Importer  importer   ) throws WTException
	{
		// Stores the templates under BAC; the profile point is closed by try-with-resources on
		// return or on an exception. Masters are looked up again by id, then by name in container.
		// A found master has its attributes updated and saved, and the template is appended as its
		// next iteration. Otherwise a new master is attached and the template is saved as a new
		// object.
		try (ProfilePoint fileProfilePnt = ProfilePoint.profileAction("ProfAction_WorkflowtemplateExportImportHandler_storeObjects")) {

		BACIXBHelper.logMethodBeginEnd(logger,CLASSNAME,"storeObjects","Begin");
		List<IxbElement> list = new ArrayList<IxbElement>();

		for(ElementObjectPair eop : eopIn)
			list.add(eop.element);

    	// The lookup results are keyed by template element, so the pair's own element finds its
    	// master below.
    	Map<String, Map<IxbElement , WfProcessTemplateMaster>> objMap = findAmongExistingMastersForBAC(list, importer);

    	Map<IxbElement, WfProcessTemplateMaster> objsByBusId = objMap.get(FOUNDBYBUSINESSID);
    	Map<IxbElement, WfProcessTemplateMaster> objsById = objMap.get(FOUNDBYID);
		IxbElement templateMstrELem;
		String locObjectId;

		for(ElementObjectPair eop : eopIn)
		{
			IxbElement templateElem = eop.element;
			WfProcessTemplate template = (WfProcessTemplate)eop.object;
			WfProcessTemplateMaster currentMaster  = null;

			templateMstrELem = templateElem.getElement("WfProcessTemplateMaster");
			// The id match is checked first. The assignment inside the test leaves currentMaster
			// null when it misses, so the business-identity test and the null check below decide
			// the remaining cases.
			if((currentMaster = objsById.get(templateElem)) != null)
				//store new iteration when the template master is found by id
			{
				try
				{
					// Goes from the master to its first iteration and from there to the latest
					// iteration. Only that latest iteration's branch id is used, so the imported
					// template becomes the next iteration on that branch.
					Iterated master = VersionControlHelper.service.getFirstIterationOf(currentMaster);
					Iterated vi = VersionControlHelper.service.getLatestIteration(master, false);

					currentMaster = (WfProcessTemplateMaster)IxbHndHelper.importAttribute(ExpImpForWfProcessTemplateMasterAttr.class, currentMaster, templateMstrELem, importer);
					currentMaster = (WfProcessTemplateMaster)PersistenceHelper.manager.save(currentMaster);
					template.setMaster(currentMaster);

					long branchId = VersionControlHelper.getBranchIdentifier(vi);
					// The incoming template gets fresh checkout info in the checked-in state
					// before appendIteration, so the appended iteration is recorded as checked in.
					template.setCheckoutInfo(CheckoutInfo.newCheckoutInfo());
					template.getCheckoutInfo().setState(WorkInProgressState.CHECKED_IN);
					Iterated irerated =  VersionControlServerHelper.service.appendIteration(branchId, template);
					// The pair now points at the persisted iteration, which importSecondaryObjects
					// and importObjectsAttributesAfterStore read later.
					eop.object=irerated;
					locObjectId = templateElem.getValue("ObjectID/localId").toString();
					// Both the exported template id and the exported master id are mapped to the
					// new objects, so later lookups by old id in this import find them.
					WorkflowIXHelper.putNewObjectByOldObjectId(irerated, templateElem, locObjectId, importer);
					locObjectId = templateMstrELem.getValue("ObjectID/localId").toString();
					WorkflowIXHelper.putNewObjectByOldObjectId(currentMaster, templateMstrELem, locObjectId, importer);
					// Modify update status to success
					if (BACIXBHelper.isBAC(importer))
					{
						// The status text comes from a localized ixbResource message. It is
						// written only for BAC importers.
						WTMessage statusMessage = new WTMessage(ixbResource.class.getName(), "324", null);
						String statusString = statusMessage.getLocalizedMessage();
						populateStatusObjTypeInImportReport(eop.element, (WfProcessTemplate) eop.object, statusString,
						        "CREATE_SUCCESSFUL");
					}

					if(logger.isDebugEnabled())
					{
						logger.debug("WfProcessTemplateMaster updated : "+currentMaster.getPersistInfo().getObjectIdentifier().getStringValue());
						logger.debug("WfProcessTemplate iteration created : "+irerated.getPersistInfo().getObjectIdentifier().getStringValue());

					}
				}

				catch (WTPropertyVetoException e)
				{
					throw new WTException(e);
				}
			}
			else if((currentMaster = objsByBusId.get(templateElem)) != null)
				//store new iteration of the existing master
			{
				try
				{
					// Same steps as the id match: the master found by name in container is updated
					// and saved, and the template is appended as its next checked-in iteration.
					Iterated master = VersionControlHelper.service.getFirstIterationOf(currentMaster);
					Iterated vi = VersionControlHelper.service.getLatestIteration(master, false);

					currentMaster = (WfProcessTemplateMaster)IxbHndHelper.importAttribute(ExpImpForWfProcessTemplateMasterAttr.class, currentMaster, templateMstrELem, importer);
					currentMaster = (WfProcessTemplateMaster)PersistenceHelper.manager.save(currentMaster);
					template.setMaster(currentMaster);

					long branchId = VersionControlHelper.getBranchIdentifier(vi);
					template.setCheckoutInfo(CheckoutInfo.newCheckoutInfo());
					template.getCheckoutInfo().setState(WorkInProgressState.CHECKED_IN);
					Iterated irerated =  VersionControlServerHelper.service.appendIteration(branchId, template);
					eop.object=irerated;
					locObjectId = templateElem.getValue("ObjectID/localId").toString();
					WorkflowIXHelper.putNewObjectByOldObjectId(irerated, templateElem, locObjectId, importer);
					locObjectId = templateMstrELem.getValue("ObjectID/localId").toString();
					WorkflowIXHelper.putNewObjectByOldObjectId(currentMaster, templateMstrELem, locObjectId, importer);
					// Modify update status to success
					if (BACIXBHelper.isBAC(importer))
					{
						WTMessage statusMessage = new WTMessage(ixbResource.class.getName(), "324", null);
						String statusString = statusMessage.getLocalizedMessage();
						populateStatusObjTypeInImportReport(eop.element, (WfProcessTemplate) eop.object, statusString,
						        "CREATE_SUCCESSFUL");
					}

					if(logger.isDebugEnabled())
					{
						logger.debug("WfProcessTemplateMaster updated : "+currentMaster.getPersistInfo().getObjectIdentifier().getStringValue());
						logger.debug("WfProcessTemplate iteration created : "+irerated.getPersistInfo().getObjectIdentifier().getStringValue());

					}
				}

				catch (WTPropertyVetoException e)
				{
					throw new WTException(e);
				}

			}
			// Reached only when neither lookup found a master. A fresh master is filled from the
			// master element, and the template is saved as a new object instead of being appended.
			if(currentMaster == null)
			{
				currentMaster = WfProcessTemplateMaster.newWfProcessTemplateMaster();
				currentMaster = (WfProcessTemplateMaster) IxbHndHelper.importAttribute(ExpImpForWfProcessTemplateMasterAttr.class, currentMaster, templateMstrELem, importer);
				try
				{
					template.setMaster(currentMaster);
					// The saved instance replaces the template in the pair and is the one whose id
					// is mapped and reported.
					template = (WfProcessTemplate)PersistenceHelper.manager.save(template);
					eop.object=template;
					locObjectId = templateElem.getValue("ObjectID/localId").toString();
					WorkflowIXHelper.putNewObjectByOldObjectId(template, templateElem, locObjectId, importer);
					locObjectId = templateMstrELem.getValue("ObjectID/localId").toString();
					WorkflowIXHelper.putNewObjectByOldObjectId(currentMaster, templateMstrELem, locObjectId, importer);
					// Modify update status to success
					if (BACIXBHelper.isBAC(importer))
					{
						WTMessage statusMessage = new WTMessage(ixbResource.class.getName(), "324", null);
						String statusString = statusMessage.getLocalizedMessage();
						populateStatusObjTypeInImportReport(eop.element, (WfProcessTemplate) eop.object, statusString,
						        "CREATE_SUCCESSFUL");
					}

					if(logger.isDebugEnabled())
					{
						logger.debug("WfProcessTemplateMaster created : "+currentMaster.getPersistInfo().getObjectIdentifier().getStringValue());
						logger.debug("WfProcessTemplate created : "+template.getPersistInfo().getObjectIdentifier().getStringValue());

					}
				}
				catch (WTPropertyVetoException e)
				{
					throw new WTException(e);
				}

			}



		}
		// Runs once for the whole batch, after every pair holds its stored object.
		importSecondaryObjects(eopIn, importer);
		BACIXBHelper.logMethodBeginEnd(logger,CLASSNAME,"storeObjects","End");
		return eopIn;

		}

	}

	private void populateStatusObjTypeInImportReport( IxbElement element, WfProcessTemplate object, String statusMsg,
            String resultStatus ) throws WTException
    {
		// Moves this element's import report entry from the identity computed from the element to
		// the identity computed from the stored object. The entry is removed from both the
		// NAME_SECURED_NAME and IMPORT_REPORT_CACHE maps in the method context, so both maps must
		// be present and the report cache must hold an entry for the element's identity.
		String selector = getSelectorForIdentityDelegate();
		String localObjectType = getObjectType();
    	String identity = BACIXBHelper.getIdentityFromElement(element, selector);
    	String newIdentity = BACIXBHelper.getIdentityFromObject(object,selector);

		Map<String,String> nameIdentityMap = ((Map<String,String>) MethodContext.getContext().get("NAME_SECURED_NAME"));
		nameIdentityMap.remove(identity);


    	Map<String, ImportReportData> importReportHashMap = ((Map<String, ImportReportData>) MethodContext.getContext().get("IMPORT_REPORT_CACHE"));

    	ImportReportData objDtls = importReportHashMap.remove(identity);

    	// The search mechanism and the conflict carry over to the new identity. A non-empty status
    	// already on the entry is kept; otherwise statusMsg is used.
    	BACIXBHelper.setsearchMechanismInImportCache(newIdentity, objDtls.getSearchMechanism());

		if(objDtls.getStatus()!=null && !"".equals(objDtls.getStatus()))
			BACIXBHelper.setImportStatusInImportCache(newIdentity, objDtls.getStatus());
		else
			BACIXBHelper.setImportStatusInImportCache(newIdentity, statusMsg);

		BACIXBHelper.setObjectTypeInImportCache(newIdentity, localObjectType);
		// resultStatus is the summary passed by the caller: CREATE_SUCCESSFUL from storeObjects or
		// UPDATE_SUCCESSFUL from updateObjects.
		BACIXBHelper.setImportSummaryInImportCache(newIdentity, resultStatus);
		BACIXBHelper.setConflictInImportCache(newIdentity,objDtls.getConflict());
    }

    private void importSecondaryObjects(List<ElementObjectPair> eopIn, Importer importer)
    throws WTException
{
        // Container template attributes are imported for all pairs in one batch call.
        IxbHndHelper.importAttributeBatch(ExpImpForWfContainerTemplateAttr.class, eopIn, importer);
}

	@Override
	public WTList updateObjects( List<ElementObjectPair> eopIn, Importer  importer   ) throws WTException
	{
        // Updates existing templates in place instead of appending iterations. For each pair, the
        // master's attributes are imported and saved, the template takes the master's container
        // and is updated and refreshed, and its dependents are moved to that container. The result
        // holds each refreshed template followed by its updated dependents.
        try (ProfilePoint fileProfilePnt = ProfilePoint.profileAction("ProfAction_WorkflowtemplateExportImportHandler_storeObjects")) {
                WTList returnList = new WTArrayList();
                List<IxbElement> list = new ArrayList<IxbElement>();

                for(ElementObjectPair eop : eopIn)
					list.add(eop.element);

				for(ElementObjectPair eop : eopIn)
                {
                    IxbElement templateElem = eop.element;
                    WfProcessTemplate template = (WfProcessTemplate)eop.object;
                    WfProcessTemplateMaster currentMaster = null;
					// The master comes from the template already paired with the element, so no
					// lookup is needed here.
					currentMaster = (WfProcessTemplateMaster) template.getMaster();
					IxbElement templateMstrELem = templateElem.getElement("WfProcessTemplateMaster");
					currentMaster = (WfProcessTemplateMaster) IxbHndHelper.importAttribute(ExpImpForWfProcessTemplateMasterAttr.class, currentMaster,
                                        templateMstrELem, importer);
					currentMaster = (WfProcessTemplateMaster)PersistenceHelper.manager.save(currentMaster);
                    try
                    {
                    	// The template and its dependents follow whatever container the saved
                    	// master holds after its attributes were imported.
                    	WTContainerRef containeRef = currentMaster.getContainerReference();
                    	template.setMaster(currentMaster);
                    	template.setContainerReference(containeRef);

                    	// update writes the existing template, and refresh returns the stored
                    	// state. That state is added to the result and used to find the
                    	// dependents.
                    	PersistenceServerHelper.manager.update(template);
                    	WfProcessTemplate wfProcessTemplate = (WfProcessTemplate)PersistenceHelper.manager.refresh(template);
                        returnList.add(wfProcessTemplate);

                        WTCollection wfDependants =  WorkflowDefinerHelper.getDependents(wfProcessTemplate);

                        WTCollection containerUpdatedCollection = updateContainer(wfDependants,containeRef);

                        returnList.addAll(containerUpdatedCollection);

                        // Modify update status to success
                        if (BACIXBHelper.isBAC(importer))
                        {
                            // The localized ixbResource message and UPDATE_SUCCESSFUL are recorded
                            // under the refreshed template's identity.
                            WTMessage statusMessage = new WTMessage(ixbResource.class.getName(), "325", null);
                            String statusString = statusMessage.getLocalizedMessage();
                            populateStatusObjTypeInImportReport(eop.element, wfProcessTemplate, statusString,
                                        "UPDATE_SUCCESSFUL");
                        }
                    }
                    catch (WTPropertyVetoException e)
                    {
                            throw new WTException(e);
                    }

                }

        return returnList;
        }
}
	private WTCollection updateContainer(WTCollection  wtc ,WTContainerRef containerRef)
            throws WTPropertyVetoException, WTException
    {

        // Inflates the collection, keeps its WfTemplateObject members and sets each one's
        // container reference to containerRef. Nothing here saves them; the sub-collection is
        // returned whether or not any member was changed.
        wtc.inflate();
        WTCollection wtCollectionToUpate = (WTCollection) wtc.subCollection(WfTemplateObject.class, true);
        if(wtCollectionToUpate!=null && !wtCollectionToUpate.isEmpty())
         {
            for (ObjectReference objref : (Iterable<ObjectReference>) wtCollectionToUpate)
            {
                WfTemplateObject wftobj = (WfTemplateObject) objref.getObject();
                wftobj.setContainerReference(containerRef);
            }
          }

        return wtCollectionToUpate;
    }

    @Override
    public List<ElementObjectPair> importObjectsAttributesAfterStore(List<ElementObjectPair> eopIn, Importer  importer   ) throws WTException
	{
		// Runs after the store step for each pair. It registers the exported modify stamp and
		// imports that pair's expressions, then writes every exported overview to a temp file and
		// attaches it, saving the template after each overview. A null list is treated as empty.
		int size = eopIn == null ? 0 : eopIn.size();
        IxbElement templateElm;
        for(int count = 0; count<size; count++)
        {
        	ElementObjectPair eopDoubleArrayLevel = eopIn.get(count);
        	templateElm = eopDoubleArrayLevel.element;
            WfProcessTemplate template = (WfProcessTemplate)eopDoubleArrayLevel.object;
			String tMs = templateElm.getElement("BACInfo/modifyStamp").getValue();

			// The exported BACInfo/modifyStamp is registered in the transaction map for this
			// template, so every element must carry it.
			IxbHndHelper.addTimestampToTrxMap(template, tMs, AbstractPersistableList.MODIFY_STAMP_MAP_KEY);

            List<ElementObjectPair> eopSingleArrayLevel = new ArrayList<ElementObjectPair>();
            eopSingleArrayLevel.add(eopDoubleArrayLevel);
            // Expressions are imported through a one-pair list, right after this template's stamp
            // is registered.
            IxbHndHelper.importAttributeBatch(ExpImpForWfExpressionAttr.class, eopSingleArrayLevel, importer);

            ApplicationImportHandler ait = importer.getApplicationImportHandler();
            String key = "wt.temp";
            String key_wfpt = "wfpt";
			String path = null;
			String finalPath = null;
			String env_temp = null;
            WTProperties props;
            try
            {
                // The temp directory comes from the wt.temp property, and path becomes
                // <wt.temp>/wfpt/ with a trailing separator. When no local properties are
                // returned, path stays null: no file is written below, but the overview is still
                // recorded with an empty file path.
                props = WTProperties.getLocalProperties();
                if (props != null)
				{
                	env_temp = props.getProperty(key);
                    path = env_temp + File.separator + key_wfpt +File.separator;

                }

            }
            catch (IOException e1)
            {
            	WTException obj = new WTException(e1);
                throw obj;
            }

			File f = null;

            FileOutputStream outStream;
			int data = 0;
			InputStream overviewStream;
            boolean successFlag = false;

            for (Enumeration<?> procOverEnum = templateElm.getElements("ProcessTemplateOverview"); procOverEnum != null
                        && procOverEnum.hasMoreElements();)
            {

                IxbElement procTempOverElm = (IxbElement) procOverEnum.nextElement();
				String contentID = procTempOverElm.getElement("contentID").getValue();
				String contentLocale = procTempOverElm.getElement("contentLocale").getValue();
				String fileName = procTempOverElm.getElement("fileName").getValue();

                outStream = null;
                overviewStream = null;
                try
                {

                    // contentID is the id written by exportProcesstemplateAttribute; the import
                    // handler returns that content's bytes.
                    overviewStream = ait.getContentAsInputStream(contentID);
                    finalPath = "";
					if (path != null )
                    {
                        String sessionPath = path + SessionContext.getContext().getSessionId();
						createTempDir(path);
                        createTempDir(sessionPath);
                        // keep only the last name component so the file stays in the temp directory
                        String safeFileName = fileName == null ? null : new File(fileName).getName();
                    	finalPath = sessionPath + File.separator + safeFileName;
						f = new File(finalPath);
					 	outStream = new FileOutputStream(f);

                    // Bytes are copied one at a time until read returns -1.
                    while ((data = overviewStream.read()) != -1)
                        outStream.write(data);
                        successFlag = true;

				}

				// The overview index and an add action keyed by locale are set before
				// processOverviewAction is called; the action holds the file name and the temp
				// path. Existing actions on the template are kept, and one for the same locale is
				// replaced.
				template.setOverviewIndex(contentLocale, fileName);
				Hashtable<String, String> overviewDetails = new Hashtable<String, String>();
					overviewDetails.put("filename", fileName);
					overviewDetails.put("filepath", finalPath);
                overviewDetails.put("action", "add");
				Hashtable<String, Hashtable<String, String>> overviewAction = template.getOverviewAction();
                if (overviewAction == null)
                    overviewAction = new Hashtable<String, Hashtable<String, String>>();
                            overviewAction.put(contentLocale, overviewDetails);
				template.setOverviewAction(overviewAction);

				template = WfDefinerHelper.service.processOverviewAction(template);
				// The saved template is put back into the pair, so callers see the stored state
				// after the last overview.
				eopDoubleArrayLevel.object = PersistenceHelper.manager.save(template);


                }
                catch (IOException e)
                {
                    WTException obj = new WTException(e);
                    throw obj;

                }finally{

                	// Input close failures are printed only in verbose mode. Output close failures
                	// are rethrown as a WTException, so a temp file that cannot be closed fails
                	// the import.
                	if( null != overviewStream ) {
                		try {
                			overviewStream.close();
                		} catch (IOException io) {
                			if( NMImportProperties.VERBOSE )
                				io.printStackTrace();
                		}
                	}
                	// close the temporary overview file
        			if( null != outStream ) {
        				try {
        					outStream.close();
        				} catch (IOException ioe) {
        			    	Object[] objs = {ioe};
        			    	WTException ex = new WTException("Exception while closing Output Stream", objs);
        			    	throw ex;
        			    }
        			}
                }

            }
        }

		return eopIn;
	}

	@Override
	public void checkConflicts( List<IxbElement> elements, Importer importer   )
			    throws WTException
	{
		// BAC imports use the checks below; other imports keep the superclass checks.
		if( BACIXBHelper.isBAC(importer) )
		{
			checkConflictsForBAC(elements, importer);
		}
		else
		{
			super.checkConflicts(elements, importer);
		}
	}

	/**
	 * Compares definitions of Templates from element and those in the Windchill
	 * 	 db to check for conflict.*/

	private void checkConflictsForBAC( List<IxbElement> elements, Importer importer )
			    throws WTException
	{


		// Runs both lookups with the conflict flag on: templates by id and by name in container,
		// and masters by id and by name in container. The checks for each element below combine
		// their results.
		Map<String, List<ElementObjectPair>> resultMap = findAmongExistingObjectsInternalForBAC(elements, importer, true);
		List<ElementObjectPair> allObjects = resultMap.get(ALLOBJECTS);
		List<ElementObjectPair> objsById = resultMap.get(FOUNDBYID);
		List<ElementObjectPair> objsByBusId = resultMap.get(FOUNDBYBUSINESSID);

		Map<String, Map<IxbElement, WfProcessTemplateMaster>> finalResultMap= findAmongExistingMastersForBAC(elements, importer);
		Map<IxbElement , WfProcessTemplateMaster> mstrByBusId = finalResultMap.get(FOUNDBYBUSINESSID);
		Map<IxbElement , WfProcessTemplateMaster> mstrById = finalResultMap.get(FOUNDBYID);


		WTContainer container = null;
		String name;
		boolean narrowScopeConflict = false;
		WTHashSet wtHashSet = new WTHashSet();
		// The session principal is used for the container check and for logging denied access.
		WTPrincipal priv = SessionHelper.getPrincipal();
		// allObjects holds the same pair instances as objsById and objsByBusId, so their contains
		// calls find the pair drawn here.
		for(ElementObjectPair eop : allObjects)
		{

			IxbElement element = eop.element;

			WfProcessTemplate template =  (WfProcessTemplate)eop.object;

			// The element's identity is set as the current object of the general conflict set, so
			// every conflict added below is attributed to it. It is cleared to an empty string at
			// the end of the loop body.
			String identity = setObjectTypeInImportCache(element);
			importer.generalConflictSet.setCurrentObjectID(identity);
			IxbElement templateMaster = element.getElement("WfProcessTemplateMaster");

			// Checks the target container from the master's exported path. A null result skips the
			// scope, create-access and folder checks below.
			container = WorkflowIXHelper.checkConflictForContainer(wtHashSet, element, importer, identity, priv, templateMaster.getValue("objectContainerPath"));


			WfProcessTemplateMaster duplicateTemplateMaster = null;
			// A template found by name in container, or a non-null master found that way, is a
			// duplicate. WORKFLOW_WITH_SAME_IDENTITY_EXISTS is added only when the master has no
			// id match as well.
			if( ( objsByBusId.contains(eop) && eop.object!= null ) ||
					(mstrByBusId.get(element)!=null)  && mstrByBusId.containsKey(element))
			{
				duplicateTemplateMaster = (eop.object!= null)? (WfProcessTemplateMaster)((WfProcessTemplate) eop.object).getMaster(): mstrByBusId.get(element);

				if(!mstrById.containsKey(element))
				{
					IXBImpConflict conflictObj = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
							"WORKFLOW_WITH_SAME_IDENTITY_EXISTS", new Object[]{duplicateTemplateMaster.getName(),duplicateTemplateMaster.getContainer().getName()}, "master>name", identity, identity, true);

					importer.generalConflictSet.addConflict(IXBConflictType.WORKFLOW_WITH_SAME_IDENTITY_EXISTS,
							conflictObj, element, importer, null);
				}

			}

			WfProcessTemplate currentLatestIteration = null;
    		// if a previous version exists and workflow/template is checked out then throw conflict
			if( mstrById.containsKey(element) )
			{
				duplicateTemplateMaster = mstrById.get(element);
				// For an id-matched master, the latest iteration must be known to have been
				// exchanged with the importer's last known repository, or a newer-iteration
				// conflict is added. It must also not be checked out.
				currentLatestIteration = (WfProcessTemplate)WfDefinerHelper.service.getLatestIteration(duplicateTemplateMaster);
				// If last known repo for this template is not same then throw Update not allowed conflict
				boolean templateLatestVer = isLatestIterationExchanged(currentLatestIteration.getPersistInfo().getObjectIdentifier().getId(), importer);
				if(!templateLatestVer)
				{
					IXBImpConflict conflictObj = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
							"WORKFLOW_NEWER_ITERATION_EXIST", new Object[]{duplicateTemplateMaster.getName(),duplicateTemplateMaster.getContainer().getName()}, "master>name", identity, identity, true);

					importer.generalConflictSet.addConflict(IXBConflictType.WORKFLOW_NEWER_ITERATION_EXIST,
							conflictObj, element, importer, null);
				}

				boolean checkedOut = WorkInProgressHelper.isCheckedOut(currentLatestIteration);
				if(checkedOut)
				{
					IXBImpConflict conflictObj = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
							"WORKFLOW_CHECKED_OUT", new Object[]{currentLatestIteration.getName(),currentLatestIteration.getContainer().getName()}, "master>name", identity, identity, true);

					importer.generalConflictSet.addConflict(IXBConflictType.WORKFLOW_CHECKED_OUT,
							conflictObj, element, importer, null);
				}

			}

			// Scope is compared against the found template when it is an id match and the latest
			// iteration; otherwise it is compared against the latest iteration of the id-matched
			// master. When neither applies, there is no scope check.
			if( container != null ) { // only check if container exists -- else let the error go
				if (objsById.contains(eop) &&
						template.getIterationInfo().isLatest() ) {
					// For example, a template now in an organization container (rank 2) that is
					// imported into a container of rank 3 is a narrowing, and
					// WORKFLOW_CANNOT_NARROW_SCOPE is added.
					narrowScopeConflict = isNarrowScopeConflict(container, template);
					name = template.getName();
				} else if (mstrById.containsKey(element) ) {
					narrowScopeConflict = isNarrowScopeConflict(container, currentLatestIteration);
					name = currentLatestIteration.getName();
				} else {
					narrowScopeConflict = false;
					name = null;
				}
	    		if( narrowScopeConflict )
	    		{
	    			IXBImpConflict conflictObj = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
	    			"WORKFLOW_CANNOT_NARROW_SCOPE", new Object[]{name}, "master>name", identity, identity, true);
	    			importer.generalConflictSet.addConflict(IXBConflictType.WORKFLOW_CANNOT_NARROW_SCOPE,
	    					conflictObj, element, importer, null);
	    		}
			}

			if( template != null ) {
				// The element is flagged in the method context while the modify-access and
				// modify-stamp checks run, and it is removed afterwards.
				MethodContext.getContext().put(element,Boolean.TRUE);

				if (!AccessControlHelper.manager.hasAccess(template, AccessPermission.MODIFY))
				{
					IXBImpConflict conflictObj = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
							"NO_MODIFY_ACCESS_FOR_OBJECT", new Object[]{template.getName(),template.getContainer().getName()}, "ObjectID/localId", identity, identity, true);
					importer.generalConflictSet.addConflict(IXBConflictType.NO_MODIFY_ACCESS_FOR_OBJECT, conflictObj, element, importer, null);
					AccessControlServerHelper.manager.logNotAuthorized(template, priv, AccessPermission.MODIFY);
				}

				/*Perform optimistic locking (check of modifystamp) */

				if( objsById.contains(eop) ) {
					// Only id matches take part in the modify-stamp check; templates found by name
					// alone skip it.
					BACIXBHelper.checkConflictForModifyStamp(element, template, importer,template.getName(), identity, "WfProcessTemplateMaster");
				}
				MethodContext.getContext().remove(element);
			} else {
		 		if( container != null ) {
		 			// a new template will be created in the container
		 			// let's check access before getting here
		 	    	WfProcessTemplate template2Create = WfProcessTemplate.newWfProcessTemplate();
		 	    	// An unsaved template and master are built in the target container and its
		 	    	// domain. They exist only to ask whether CREATE access would be granted for a
		 	    	// new template there.
		 	    	WfProcessTemplateMaster templateMaster2create = WfProcessTemplateMaster.newWfProcessTemplateMaster();
		 	    	try {
						templateMaster2create.setContainer(container);
						template2Create.setDomainRef(container.getDomainRef());
						template2Create.setMaster(templateMaster2create);
					} catch (WTPropertyVetoException e) {
						throw new WTException(e);
					}
	    			if (!AccessControlHelper.manager.hasAccess(template2Create, AccessPermission.CREATE))
	    			{
	        			IXBImpConflict conflictObj = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
	        					        "NO_CREATE_ACCESS_FOR_OBJECT",
	        					        	new Object[]{WfProcessTemplate.class.getName()}, 
	        					        		WfProcessTemplate.class.getName(), identity, identity, true);

	        			importer.generalConflictSet.addConflict(IXBConflictType.NO_CREATE_ACCESS_FOR_OBJECT,
	        				        	conflictObj, element, importer, null);

	    			    AccessControlServerHelper.manager.logNotAuthorized(template2Create, priv, AccessPermission.CREATE);
	        		}

			    	IxbElement workflowElm = element;
			    	String folderLocation = workflowElm.getValue("folderLocation");
			    	Folder folderObj = null;

			    	// Any exception from the folder lookup is swallowed. An unresolvable
			    	// folderLocation therefore shows up as a WORKFLOW_FOLDER_LOCATION_NOT_FOUND
			    	// conflict instead of an error.
			    	try
			    	{
			    		folderObj = WorkflowIXHelper.getFolder(WTContainerRef.newWTContainerRef(container), folderLocation);

			    	}
			    	catch(Exception e)
			    	{}
			    	if( folderObj == null ) {
			    		IXBImpConflict conflictObj = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
			        			"WORKFLOW_FOLDER_LOCATION_NOT_FOUND", new Object[]{folderLocation}, 
			        					"folderLocation", identity, identity, true);

			    		importer.generalConflictSet.addConflict(IXBConflictType.WORKFLOW_FOLDER_LOCATION_NOT_FOUND,
			    				conflictObj, element, importer, null);
			    	}
			    }
			}

			// The attribute and secondary-object checks run for every element, with template null
			// when no existing template was found.
			IxbHndHelper.checkConflictForAttribute(ExpImpForWfExpressionAttr.class, template, element, importer);
			IxbHndHelper.checkConflictForAttribute(ExpImpForWfVariableAttr.class, template, element, importer);
			WorkflowIXHelper.checkConflictsForSecondaryObjects(element, importer, this);

			importer.generalConflictSet.setCurrentObjectID("");

		}
	}
	private boolean isNarrowScopeConflict(WTContainer container, WfProcessTemplate template)
	{
	    WTContainer containerOfExistingTemplate;
		boolean	narrowScopeConflict = false;
		// Returns true only when the existing template's container differs from the target and has
		// a lower rank, meaning a broader container. A null target gives false, as does an
		// exchange target (rank 1) for a template in an organization (rank 2).
		if( container != null ) {
			containerOfExistingTemplate = template.getContainer();
			if( ! containerOfExistingTemplate.equals(container) ) {
				if( rank(containerOfExistingTemplate) < rank(container) ) {
					narrowScopeConflict = true;
				}
			}
		}
		return narrowScopeConflict;
	}
	private boolean isLatestIterationExchanged( long oidOflatestIteration, Importer importer )
		throws WTException
	{
		Class export_tracc_class = CollaborationInfo.class;
		boolean exchanged = false;
		try {
			// Queries CollaborationInfo rows whose local object id is the given iteration OID and
			// whose repository id is the importer's last known repository, selecting only
			// remoteID. Any row makes the result true. A QueryException is rethrown as a
			// WTException without its cause.
			QuerySpec query_spec = new QuerySpec();
			int class_index = query_spec.appendClassList(export_tracc_class, false);
			query_spec.appendSelectAttribute("remoteID", class_index, false);
			// WHERE LOCALOBJECTOID  == <iteration tip OID>
			SearchCondition sc = new SearchCondition(export_tracc_class,
					  "localObjectReference.key.id",
					  "=", oidOflatestIteration);
			query_spec.appendWhere(sc, new int[]{class_index});
			query_spec.appendAnd();
			// AND REPOSITORYID  == <repository id>
			sc = new SearchCondition(export_tracc_class, "repositoryID",
					  "=", importer.getContextData().getLastknownRepository());
			query_spec.appendWhere(sc, new int[]{class_index});

			if (PersistenceServerHelper.manager.query(query_spec).hasMoreElements()) exchanged = true;
		}
		catch (QueryException qe) {
			throw new WTException();
		}

		return exchanged;
	}
	private String setObjectTypeInImportCache(IxbElement element) throws WTException
    {
        // Computes the element's identity with this handler's selector and records the object type
        // for it in the import cache. The identity is returned for use as the conflict set's
        // current object id.
        String selector = getSelectorForIdentityDelegate();
        String identity = BACIXBHelper.getIdentityFromElement(element, selector);
        BACIXBHelper.setObjectTypeInImportCache(identity, getObjectType());
        return identity;
    }
	/**
	 * Assign a ranking for comparison of containers. The larger the container
	 * is the lower the rank.
	 * @param container
	 * @return 1 for an exchange container, 2 for an organization, 3 otherwise
	 */
	private int rank( WTContainer container )
	{
		// isNarrowScopeConflict compares these ranks, where a lower rank means a broader
		// container.
		int rank = 3;
		if( container instanceof ExchangeContainer )
		{
			rank = 1;
		}
		else if( container instanceof OrgContainer )
		{
			rank = 2;
		}
		return rank;
	}

	@Override
	public List<ElementObjectPair> updateObjectsAttributes( List<ElementObjectPair> eopIn, Importer  importer ) throws WTException
	{
		if( BACIXBHelper.isBAC(importer) )
		{
			// Under BAC, each pair's exported create and modify stamps from BACInfo are registered
			// for its object before the superclass updates the attributes, so both BACInfo
			// children must exist.
			logger.debug(" updateObjectsAttributes adding timestamps to Transaction map");
			Iterator<ElementObjectPair> ii = eopIn.iterator();
			String tMs = null;
			while(ii.hasNext())
			{
				ElementObjectPair eop = ii.next();
				tMs = eop.element.getElement("BACInfo/createStamp").getValue();
				Persistable object = (Persistable) eop.object;
				IxbHndHelper.addTimestampToTrxMap(object, tMs, AbstractPersistableList.CREATE_STAMP_MAP_KEY);
				tMs = eop.element.getElement("BACInfo/modifyStamp").getValue();
				IxbHndHelper.addTimestampToTrxMap(object, tMs, AbstractPersistableList.MODIFY_STAMP_MAP_KEY);
			}
		}
		return super.updateObjectsAttributes(eopIn, importer);
	}

	@Override
	public Object importObjectAttributes( Object objIn, IxbElement element, Importer importer )
    throws WTException
	{
		// The single-object form of the same step: under BAC, the create and modify stamps are
		// registered for objIn, then the superclass imports the attributes.
		if( BACIXBHelper.isBAC(importer) )
		{
			if(logger.isDebugEnabled())
				logger.debug(" importObjectAttributes adding timestamps to Transaction map for " + objIn);
			String tMs = null;
			tMs = element.getElement("BACInfo/createStamp").getValue();
			IxbHndHelper.addTimestampToTrxMap((Persistable) objIn, tMs, AbstractPersistableList.CREATE_STAMP_MAP_KEY);
			tMs = element.getElement("BACInfo/modifyStamp").getValue();
			IxbHndHelper.addTimestampToTrxMap((Persistable) objIn, tMs, AbstractPersistableList.MODIFY_STAMP_MAP_KEY);
		}
		return super.importObjectAttributes(objIn, element, importer);
	}

}
