package wt.ixb.publicforhandlers;
import com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.log4j.Logger;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.access.NotAuthorizedException;
import wt.access.accessResource;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.IxbHndCommonHelper;
import wt.facade.ixb.IxbHndHelperConstants;
import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTObject;
import wt.fedInfra.collaboration.CollaborationInfo;
import wt.fedInfra.collaboration.CollaborationInfoHelper;
import wt.fedInfra.collaboration.RepositoryType;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.OrgContainer;
import wt.inf.library.WTLibrary;
import wt.ixb.archive.ArchiveHelper;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.conflictFramework.conflictResolution.IXConflictHelper;
import wt.ixb.handlers.forattributes.ExpImpForTypeDefinitionAttr;
import wt.ixb.handlers.forclasses.ExpImpForWTTypeDefinition;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforapps.contextData.ImportContextDataType;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.ixb.publicforhandlers.imp.IXBImpConflictRB;
import wt.ixb.util.IXBVersionHelper;
import wt.log4j.LogR;
import wt.pdmlink.PDMLinkProduct;
import wt.projmgmt.admin.Project2;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTRuntimeException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.Versioned;

public class IxbHndHelper extends IxbHndCommonHelper implements IxbHndHelperConstants {
	
	@Deprecated
	public static final String IXB_TEMP_DIR;
	
	private static final String CONFLICT_RESOURCE = IXBImpConflictRB.class.getName();
	
	private static ResourceBundle ixbRB = ResourceBundle.getBundle(ixbResource.class.getName(), Locale.getDefault());
	
	private static final String WCTYPE = "WCTYPE|";
	
	private static final Logger LOGGER = LogR.getLogger(IxbHndHelper.class.getName());
	
	protected static final Logger LOGGER_DEPRECATION = LogR.getLogger("wt.ixb.handlers.deprecationwarning");
	
	private static final Map<String, String> CONTAINER_MAPPING = new HashMap<>();
	
	private static final String EQUALS_SEPERATOR = "=";
	
	private static final Pattern EXPORT_CONTENT_INVALID_CHARS;
	
	private static List<String> tempDeprecatedapiList = new ArrayList<>();
	
	private static final Pattern EXPORT_CONTENT_INVALID_CHARS_FOR_SUBFOLDER;
	
	public static final String DIR_SEPARATOR = "/";
	
	private static final ReentrantLock FOLDER_CREATION_LOCK = new ReentrantLock();
	
	public static final String XML_ATTR_OBJECT_TYPE = "type";
	
	public static final Object IMPORT_CONFIGRATOR;
	
	public static final String EXP_VERI_DATA_FILE_NAME = "export_verification_report.data";
	
	public static final Object IMPORT_PARAM;
	
	public static final Object SYSTEMBASELINE_TIMESTAMP;
	
	public static final String ORG_CONTAINER = "ORG_CONTAINER";
	
	public static final String APP_CONTAINER = "APP_CONTAINER";
	
	public static final String APP_CONTAINER_TYPE = "APP_CONTAINER_TYPE";
	
	private static int queryLengthSize;
	
	private static int numThreads;
	
	static {
		IMPORT_CONFIGRATOR = "Import_Configrator";
		IMPORT_PARAM = "IMPORT_PARAM";
		// A fresh Object is used, so it equals only itself and cannot collide with any string key.
		SYSTEMBASELINE_TIMESTAMP = new Object();
		queryLengthSize = 32000;
		CONTAINER_MAPPING.put("Site", ExchangeContainer.class.getName());
		// Lookups with names not listed here return null from the map.
		CONTAINER_MAPPING.put("", OrgContainer.class.getName());
		CONTAINER_MAPPING.put("Product", PDMLinkProduct.class.getName());
		CONTAINER_MAPPING.put("Library", WTLibrary.class.getName());
		CONTAINER_MAPPING.put("Project", Project2.class.getName());
		String invalidChars = Exporter.getInvalidCharactersNotAllowedInFileName();
		// sub folders may contain the directory separator
		String invalidCharsForSubfolder = invalidChars.replaceAll(Matcher.quoteReplacement("/"), "");
		// The result is a character class of the invalid file-name characters. The subfolder
		// variant below omits "/" so that nested paths are not rejected.
		EXPORT_CONTENT_INVALID_CHARS = Pattern.compile("[" + Matcher.quoteReplacement(invalidChars) + "]");
		EXPORT_CONTENT_INVALID_CHARS_FOR_SUBFOLDER = Pattern.compile("[" + Matcher.quoteReplacement(invalidCharsForSubfolder) + "]");
		tempDeprecatedapiList.add("storeObject");
		tempDeprecatedapiList.add("importElement");
		tempDeprecatedapiList.add("finalizeImportObject");
		// Any failure here aborts class initialization, which leaves the class unusable in this
		// JVM.
		try {
			IXB_TEMP_DIR = IxbHelper.IXB_TEMPDIR_PATH;
			// Without the property, imports use a single thread.
			numThreads = WTProperties.getLocalProperties().getProperty("wt.ixb.import.maxThreads", 1);
		} catch (Throwable e) {
			LOGGER.error("Error reading wt.temp property", e);
			throw new ExceptionInInitializerError(e);
		}
	}
	
	
	public static String getDisplayIdentityForIxb(Object ob, Locale locale) throws WTException {
		String ret = null;
		try {
			if (ob instanceof WTObject) {
				WTObject wobj = (WTObject) ob;
				try {
					ret = wobj.getDisplayIdentity().getLocalizedMessage(locale);
				} catch ( WTRuntimeException e ) {
					Throwable t1 = e.getNestedThrowable();
					// If this is a permission problem, suppress the problem
					// otherwise, throw the original exception back
					if ( !( t1 instanceof NotAuthorizedException ) ) {
						throw new WTException( (( null == t1 ) ? e : t1) );
					}
					try {
						ret = wobj.getIdentity();
					} catch ( WTRuntimeException e2 ) {
						t1 = e2.getNestedThrowable();
						// If this is a permission problem, suppress the problem
						// otherwise, throw the original exception back
						if ( !( t1 instanceof NotAuthorizedException ) ) {
							throw new WTException( ( ( null == t1 ) ? e2 : t1 ) );
						}
						// This is used when neither the display identity nor the plain identity
						// may be read by the current principal.
						ret = WTMessage.getLocalizedMessage( accessResource.class.getName(), "18", null, locale );
					}
				} catch (NullPointerException exn) {
					if (LOGGER.isDebugEnabled()){
						LOGGER.debug("Exception in getDisplayIdentityForIxb, ob=<" +ob + ">",exn );

					}
					LogHelper.devLog("Exception in getDisplayIdentityForIxb, ob=<" +ob + ">");

					if (ob instanceof Persistable) {
						ret = ((Persistable) ob).getIdentity();
					} else {
							ret = ob.toString();
					}
				}
				
				// This replaces whatever identity was computed above, including the permission and
				// NPE fallbacks.
				if (ob instanceof WTTypeDefinition) {
					ret = "WTTypeDefinition: "+ ExpImpForWTTypeDefinition.getFullPath((WTTypeDefinition) ob);
				}
			} else if (ob instanceof Persistable) {
				ret = ((Persistable) ob).getIdentity();
			} else {
					ret = ob.toString();
			}
		} catch (Exception e) {
			LogHelper.devExc(e,"Exception in getDisplayIdentityForIxb, ob=<"+ob+">");
			ret = null;
		}
		return ret;
	}

	public static String getDisplayIdentityForIxb(Object ob) throws WTException {
		return getDisplayIdentityForIxb(ob,getIXSessionLocale());
	}

	 public static Locale getIXSessionLocale() {

	    // the locale is kept in the session context under an own, session specific key;
	    // fall back to the session locale if it is not set there
	    SessionContext sessionContext = SessionContext.getContext();
	    
	    // The key includes the session id, so each session keeps its own import/export locale. The
	    // method may return null if neither that key nor SessionHelper yields a locale.
	    Locale currentLocale  = (Locale)sessionContext.get("wt.ixb.locale-" + sessionContext.getSessionId());
	    
	    if (currentLocale == null) {
	    	try {
	    		currentLocale = SessionHelper.getLocale();
			} catch (WTException e) {
				//no op
			}
	    }
	    return currentLocale;
	    
	 }

	public static String getObjectIdImage(Persistable ob) throws WTException {
		String ret = null;
		try {
			// The result has the form "className:id". For example, class name X with id 42 gives
			// "X:42". A null object or a failure reading persist info gives null.
			if (ob == null) {
				ret = null;
			} else {
				ObjectIdentifier objectIdentifier = ob.getPersistInfo().getObjectIdentifier();
				String className = objectIdentifier.getClassname();
				long id = objectIdentifier.getId();
				ret = className +":"+id;
			}
		} catch (Exception e) {
			LogHelper.devExc(e,"Exception in getObjectIdImage, ob=<"+ob+">");				
			ret = null;
		}
		return ret;
	}
	
    public static String getClassName(Persistable ob) throws WTException {
        String ret = null;
        try {
            if (ob == null) {
                ret = null;
            } else {
                ObjectIdentifier objectIdentifier = ob.getPersistInfo().getObjectIdentifier();
                String className = null;
                // A missing object identifier yields null instead of an exception.
                if (objectIdentifier != null){
                    className = objectIdentifier.getClassname();
                }
                ret = className;
            }
        } catch (Exception e) {
            LogHelper.devExc(e,"Exception in getObjectIdImage, ob=<"+ob+">");
            ret = null;
        }
        return ret;
    }
	
	/**
	 *  Tests if the given object is accessible to the current principal wrt export.
	 */
	public static synchronized boolean hasAccess(Object ob, Exporter exp) throws WTException {
		boolean ret = true;
		
		boolean isArchiveRestoreTrx = false;
		
		if (ArchiveHelper.isArchiveRestoreContext(exp)) {
			isArchiveRestoreTrx = true;
		}
		
		if (isArchiveRestoreTrx) {

					ret = AccessControlHelper.manager.checkAccess(ob,AccessPermission.READ);
			
		}else {
		
		ret = AccessControlHelper.manager.hasAccess(ob,AccessPermission.READ);
		}
		
		return ret;
	}
	
	
    public static void exportAttribute(Class attrClass, Object ob, IxbElement parent, Exporter exp) throws WTException {
        try (ProfilePoint p = ProfilePoint.profileAction("ProfAction_" + attrClass.getSimpleName() + "_exportAttribute")) {
        	AttributeExporterImporter e1 = exp.attributeExporterImporterManager.getAttributeExporterImporter(attrClass);
   
            // The exporter is looked up for every attribute class, but the export only happens
            // when the application handler accepts the class.
            if(exp.getApplicationExportHandler().isApplicableAttribute(attrClass)){
           	    e1.exportAttribute(ob, parent, exp);
            }
            
        }
    }
    
    public static void populateImportContextData (Object ob , IxbElement elementAtt, Importer imp) throws WTException{		
		
		String masterUfid= elementAtt.getValue("ObjectID/ufid");
		// The context type is computed before the current object is registered, and it is stored
		// under the conflict set's current object id. checkConflictAgainstExistingObject later
		// reads it back by that id.
		ImportContextDataType contextType= getImportContextDataType(ob, elementAtt, imp);
		imp.getContextData().setCurrentObject(ob,masterUfid);
        imp.getContextData().putObjectForUfid(masterUfid, ob);
		imp.getContextData().putinObjectContext(contextType, imp.generalConflictSet.getCurrentObjectID());
		imp.getContextData().setCurrentObjectId(imp.generalConflictSet.getCurrentObjectID());
		
    }
	
	/**
	 * differentiate if supported only, the master with matching version id is checked-in.<br>
	 * If versioned attribute is present then use the value as part of
	 * condition to check existence with matching version id.<br>
	 * If versioned info of master ufid matches with the existing version id,<br>
	 * [Condition to use timestamp values:- existing objects last modified date > incoming objects timestamp] <br>
	 * Then it is case of 'Update Otherwise-Create Iteration'<br>
	 * Else<br>
	 * 'Create Iteration and adjust the iteration index'<br>
	 * 
	 * @parameter  Object
	 *             A class type object
	 * @parameter  IxbElement
	 *             A IxbElement object where all the xml value is parsed
	 * @parameter  Importer
	 * @exception WTException
	 */
	public static ImportContextDataType getImportContextDataType(Object ob, IxbElement elementAtt, Importer imp) throws WTException {
		
		
		ImportContextDataType contextType=null;
		Mastered mastered= null;
		
		contextType= ImportContextDataType.MASTER_NOT_EXISTS;
		
		// With no existing object the master comes from the importer's cache by masterUfid. The
		// result can then only be MASTER_NOT_EXISTS or MASTER_AND_VERSION_EXISTS, because the
		// timestamp checks below require a non-null ob.
		if (ob == null) {
			// doesn't exists master object
			mastered=imp.getCachedMaster(elementAtt.getValue("masterUfid"));
		} else if (ob instanceof Versioned) {
			mastered = ((Versioned) ob).getMaster();
			contextType= ImportContextDataType.MASTER_EXISTS;
		}
		
		// if the ob is not null , then it means the master is checked-in at least once
		if (mastered != null) {
			Versioned existingVersionedInfo = IXBVersionHelper.getMatchingVersion(mastered, elementAtt.getValue("versionInfo/versionId"));

			if ( null != existingVersionedInfo) {
				contextType= ImportContextDataType.MASTER_AND_VERSION_EXISTS;
				
				// The older-timestamp test runs first and wins over the same-count test. Because
				// of short-circuiting, isUpdateMaster, which sets the update-master flag on the
				// importer, is reached only when isUpdateIteration is false.
				if(ob != null && (isUpdateIteration((Persistable)ob, elementAtt,imp ) || isUpdateMaster(((Iterated)ob).getMaster(), elementAtt, imp) )){
					contextType=  ImportContextDataType.MASTER_AND_VERSION_EXISTS_WITH_OLDER_TIMESTAMP;
				}else if(ob != null && (isIterationExistsWithSameUpdateCount((Persistable)ob, elementAtt,imp ) || isMasterExistsWithSameUpdateCount(((Iterated)ob).getMaster(), elementAtt, imp) )) {
					contextType= ImportContextDataType.MASTER_AND_VERSION_EXISTS_WITH_SAME_TIMESTAMP;
				}
			}
		}
		
		return contextType; 
	}
	
	/**
	 * checkConflictAgainstExistingObject - Convenience method to check the
	 * existing object attribute value against incomming xml value. In case when
	 * it does not equal then log as a conflict.
	 * 
	 * @param String
	 *            bundleName
	 * @param String
	 *            messageKey
	 * @param String
	 *            objAtt
	 * @param String
	 *            xmlAtt
	 * @param String
	 *            attName
	 * @param Importer
	 *            imp
	 * @exception WTException
	 */
	public static void checkConflictAgainstExistingObject(String bundleName, String messageKey, String objAtt, String xmlAtt, String attName, Importer imp) throws WTException {
		checkConflictAgainstExistingObject( bundleName,  messageKey,  objAtt,  xmlAtt,  attName,  imp,null);
	}

	/**
	 * checkConflictAgainstExistingObject - Convenience method to check the
	 * existing object attribute value against incomming xml value. In case when
	 * it does not equal then log as a conflict.
	 * 
	 * @param String
	 *            bundleName
	 * @param String
	 *            messageKey
	 * @param String
	 *            objAtt
	 * @param String
	 *            xmlAtt
	 * @param String
	 *            attName
	 * @param Importer
	 *            imp
	 * @exception WTException
	 */
	public static void checkConflictAgainstExistingObject(String bundleName, String messageKey, String objAtt, String xmlAtt, String attName, Importer imp,IxbElement node) throws WTException {
		// When the importer performs conflict resolution itself, this check adds nothing.
		if(imp.shouldPerformConflictResolution()){
			return;
		}
		
		// An absent existing value never raises a conflict. A null incoming value against a
		// non-null existing value does.
		if(objAtt == null){
			return;
		}
		
		if(xmlAtt == null || !objAtt.equals(xmlAtt)){
			String displayName = WTMessage.getLocalizedMessage(bundleName, messageKey, new Object[] {});

			// Archive restore only logs the difference and never adds it to the conflict set.
			if(ArchiveHelper.isArchiveRestoreContext(imp)){
				IXConflictHelper.logMessage(CONFLICT_RESOURCE, "EXISTING_OBJECT_CONFLICT",
						new Object[] {displayName, attName, objAtt, xmlAtt });
				
			}else{
				// Package imports suppress these conflicts entirely.
				if(IXApplicationContext.PACKAGE.equals(imp.getContextData().getIXApplicationContext())){
					return;
				}
				
				boolean isMasterExistMinorDifference=imp.getContextData().isOfType(ImportContextDataType.MASTER_AND_VERSION_EXISTS_WITH_OLDER_TIMESTAMP,imp.generalConflictSet.getCurrentObjectID());
				
				IXBConflictType type=IXBConflictType.EXISTING_OBJECT_ATTRIBUTE_CONFLICT;
                
                // When the object was classified as existing with an older timestamp, the conflict
                // is raised at object level instead of attribute level.
                if(isMasterExistMinorDifference){
                	type=IXBConflictType.EXISTING_OBJECT_CONFLICT;
                }
				imp.generalConflictSet.addConflict(type, new IXBImpConflict(CONFLICT_RESOURCE, "50", new Object[] { displayName,
						attName, objAtt, xmlAtt }, attName, true), node, imp,null);
			}
		}
		
	}

	/**
	 * isUpdateIteration - Tests if the passed object is the right iteration to
	 * be updated. To check if it needs to update, it must has the same value of
	 * the following:
	 * 
	 * 1. Repository id 2. Update count This method is not suppose to be called
	 * from the handler.
	 * 
	 * @param Persistable
	 *            obj
	 * @param IxbElement
	 *            node
	 * @param Importer
	 *            serverContext
	 * @exception WTException
	 */
	public static boolean isUpdateIteration( Persistable obj, IxbElement node, Importer serverContext ) throws WTException
    {
		return isUpdatePersistable(obj,node,serverContext,false);
    }

	/**
	 * isUpdateMaster - Tests if the passed object is the right master to be
	 * updated. To check if it needs to update, it must has the same value of
	 * the following:
	 * 
	 * 1. Repository id 2. Update count This method is not suppose to be called
	 * from the handler.
	 * 
	 * @param Mastered
	 *            obj
	 * @param IxbElement
	 *            node
	 * @param Importer
	 *            serverContext
	 * @exception WTException
	 */
	public static boolean isUpdateMaster( Mastered obj, IxbElement node, Importer serverContext ) throws WTException
    {
	    boolean rValue = isUpdatePersistable(obj,node,serverContext,true);
	    
	    if(rValue){
    		serverContext.setUpdateMasterAttribute(true);
    	}
	    
        return rValue;
    }
	
	/**
	 * Without collaboration info the object counts as updatable. Missing FederationInfo, a missing
	 * repository id or a different repository all give false. Otherwise the update-count
	 * comparison below decides.
	 */
	private static boolean isUpdatePersistable( Persistable persistable, IxbElement node, Importer serverContext, final boolean master ) throws WTException {

    		ObjectReference objRef = ObjectReference.newObjectReference(persistable);
    		
    		CollaborationInfo collaborationInfo = CollaborationInfoHelper.service.getCollaborationInfo(objRef, RepositoryType.LAST_KNOWN_REPOSITORY);


        // If no collaboration info exists, we will treat it
        // as new objects, so true is returned.
    		if(collaborationInfo == null){
    			return true;
    		}
    		
        // Otherwise we want to check whether the
        // repository and update count matches with the existing one.
    		IxbElement fedInfoNode =node.getElement("ObjectID/FederationInfo");
    		
    		if(fedInfoNode==null){
    			return false;
    		}

    		String repId = null;

    		if (master){
    			IxbElement lstKnownNode=node.getElement("ObjectID/FederationInfo/masterRepositoryInfo/lastKnownRepository");
    			if(lstKnownNode != null){
    				repId = lstKnownNode.getValue();
    			}
    		}else{
    			// Only the iteration path falls back to the last known repository held in the
    			// import context. A master without its own lastKnownRepository node gets a null id
    			// and so false.
    			IxbElement lstKnownNode=node.getElement("ObjectID/FederationInfo/repositoryInfo/lastKnownRepository");
    			if(lstKnownNode ==null){
	    				repId = serverContext.getContextData().getLastknownRepository();
	    				
    			}else{
    				repId = lstKnownNode.getValue();
    			}
    		}

    		if(repId != null){
	    		// A repository mismatch is recorded on the context data for this persistable
	    		// before returning false, so callers see that side effect even when the result is
	    		// false.
	    		if (!(repId.equals(collaborationInfo.getRepositoryID()))) {
	    			serverContext.getContextData().setInfoRepositoryFlag(persistable);

	    			return false;
	    		}
    		}else{
    			return false;
    		}
				int currentUpdateCount = collaborationInfo.getUpdateCount();
				IxbElement additionalPersistInfoNode=fedInfoNode.getElement("additionalPersistInfo"); 
	    		if(additionalPersistInfoNode != null)
	    		{
	    			IxbElement updateCountNode = null;
					
					if(master){
	    				updateCountNode=additionalPersistInfoNode.getElement("master/updateCount");
	    			}else{
	    				updateCountNode=additionalPersistInfoNode.getElement("updateCount");
	    			}
	    			
	    			
	
					// The incoming update count must be at least the existing one. For example,
					// existing 3 with incoming "5" gives true, and existing 6 with incoming "5"
					// falls through to false. A non-numeric value throws NumberFormatException
					// from parseInt.
					if(updateCountNode != null && updateCountNode.getValue() != null  && currentUpdateCount <= Integer.parseInt(updateCountNode.getValue())){
		    			return true;
		    		}
	    		}
	
        return false;
    }
	
	public static boolean isIterationExistsWithSameUpdateCount( Persistable ob, IxbElement node, Importer serverContext ) throws WTException
	{
		return isPersistableExistsWithSameUpdateCount(ob,node,false);
	}

	public static boolean isMasterExistsWithSameUpdateCount( Mastered ob, IxbElement node, Importer serverContext ) throws WTException
	{
		return isPersistableExistsWithSameUpdateCount(ob,node,true);
	}

	private static boolean isPersistableExistsWithSameUpdateCount( Persistable ob, IxbElement node, final boolean master ) throws WTException
	{
		boolean result=false;
		IxbElement fedInfoNode =node.getElement("ObjectID/FederationInfo");
		
		if(fedInfoNode !=null ){
		
    		IxbElement additionalPersistInfoNode=fedInfoNode.getElement("additionalPersistInfo"); 
    		if(additionalPersistInfoNode != null){
    			
    			IxbElement updateCountNode = null;
    			String updateCountNodeVal = null;
    			if(master){
    				updateCountNode=additionalPersistInfoNode.getElement("master/updateCount");
    			}else{
    				updateCountNode=additionalPersistInfoNode.getElement("updateCount");
    			}
    			
    			if(updateCountNode != null){
    				updateCountNodeVal = updateCountNode.getValue();
    			}

    			// Unlike isUpdatePersistable, this needs exact equality. For example, update count
    			// 4 matches "4" but not "5". It does not consult collaboration info or the
    			// repository.
    			if(updateCountNodeVal != null && (ob.getPersistInfo().getUpdateCount() == Long.parseLong(updateCountNodeVal))){
    				result = true;
    			}
    	}
		
		}
		
		return result;
	}	
     
    public static void checkConflictForAttribute(Class attrClass, Object ob, IxbElement parentNode, Importer imp) throws WTException {
    	try {
            try (ProfilePoint p = ProfilePoint.profileAction("ProfAction_" + attrClass.getName()+"_checkConflictForAttribute")) {
            	AttributeExporterImporter e1 = imp.attributeExporterImporterManager.getAttributeExporterImporter(attrClass);
            	log("\n*********** e1 is type of "+e1);
            	e1.checkConflictForAttribute(ob,parentNode,imp);
            	
            }
        }catch (Exception e) {
            LogHelper.devExc(e,"checkConflictForAttribute: class=<"+attrClass.getName()+">");
        }
    }

    /**
     * Trims the name and adds the WCTYPE prefix once. For example, " MyType " becomes
     * "WCTYPE|MyType", and "WCTYPE|MyType" stays unchanged. Only type-definition attribute
     * importers also get the existence-based adjustment.
     */
    private static String normalizeTypeName(String typeName, AttributeExporterImporter  importer) throws WTException{
    	typeName = typeName.trim();
    	if (!typeName.startsWith(WCTYPE)) {
    		typeName = WCTYPE + typeName;
    	}
    	if (importer instanceof ExpImpForTypeDefinitionAttr) {
    		typeName = verifyAndGetAdjustedExternalType(typeName);
			}
        return typeName;
    }

    
	/**
	 *
	 * Returns external type id. It also checks if type is adjustable and exists in target repository.
	 * 
	 * If type exists in target repository returns type as is, if it does not exists but the type can be adjusted to match external type id
	 * in target repository adjusted external typeId is returned.
	 * If type can not be adjusted/does not exists in target repository same typeName is returned, so that explicit check can be made
	 * using isTypeExisting method if type exists or not.
	 *
	 */
	private static String verifyAndGetAdjustedExternalType(String typeName) throws WTException {
		// Check if type exists or not
		if (!isTypeExisting(typeName)) {
			// Adjustment is tried only for types missing in the target. An existing or
			// unadjustable name is returned unchanged.
			if (ExpImpForTypeDefinitionAttr.canAdjustExternalTypeId(typeName)) {
				typeName = ExpImpForTypeDefinitionAttr.getAdjustedExternalTypeId(typeName);
			}
		}
		return typeName;
	}


    public static void checkPreviewConflictForCommonAttribute(Class attrClass, Object ob, IxbElement parentNode, Importer imp) throws WTException {
    	try {
            try (ProfilePoint p = ProfilePoint.profileAction("ProfAction_" + attrClass.getName()+"_IxbHndHelper_checkPreviewConflictForCommonAttribute")) {
            	AttributeExporterImporter e1 = imp.attributeExporterImporterManager.getAttributeExporterImporter(attrClass);
            	log("\n*********** e1 is type of "+e1);
            	
            	String typeName = parentNode.getValue("type");
            	String ext = parentNode.getValue("externalTypeId");
            	
            	if(typeName == null){
            		typeName = ext;
            	}
            	
             	// The type falls back to externalTypeId. A type unknown in the target, even after
             	// normalization, adds a conflict and skips the attribute checks. The conflict
             	// message shows the name as read, not the normalized one.
             	if(typeName !=null && !isTypeExisting(normalizeTypeName(typeName, e1))){
	            	imp.generalConflictSet.addConflict(IXBConflictType.TYPE_DEFINITION_NOT_EXIST, new IXBImpConflict(CONFLICT_RESOURCE, "type_def_not_exist", new Object[] {typeName},  null, true), parentNode, imp,null);
	            	return;
            	}
            	
            	// Only importers that implement CommonAttributeConflictChecker get the
            	// per-attribute preview check.
            	if(e1 instanceof CommonAttributeConflictChecker){
            		CommonAttributeConflictChecker checker = (CommonAttributeConflictChecker)e1;
            		
            		checker.checkConflictForAttribute(parentNode,imp);
            	}
            	
            }
        }catch (Exception e) {
            LogHelper.devExc(e,"checkConflictForAttribute: class=<"+attrClass.getName()+">");
        }
    }
}
