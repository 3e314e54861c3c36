package wt.ixb.publicforhandlers;
import com.ptc.core.meta.common.AnalogSet;
import com.ptc.core.meta.common.DiscreteSet;
import com.ptc.core.meta.common.FloatingPoint;
import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinition;
import com.ptc.core.meta.type.runtime.server.TypeModel;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.access.NotAuthorizedException;
import wt.access.accessResource;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.conflict.ConflictServerHelper;
import wt.content.ApplicationData;
import wt.content.ChecksumHelper;
import wt.content.ContentHelper;
import wt.content.ContentHolder;
import wt.content.ContentItem;
import wt.content.Streamed;
import wt.csm.navigation.ClassificationNode;
import wt.csm.navigation.litenavigation.ClassificationNodeDefaultView;
import wt.csm.navigation.litenavigation.ClassificationNodeNodeView;
import wt.csm.navigation.service.ClassificationHelper;
import wt.csm.navigation.service.ClassificationObjectsFactory;
import wt.delta.DeltaListManager;
import wt.delta.DeltaManager;
import wt.delta.DeltaType;
import wt.epm.facade.EPMCommonFacade;
import wt.epm.workspaces.EPMWorkspaceHelper;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.IxbHndCommonHelper;
import wt.facade.ixb.IxbHndHelperConstants;
import wt.facade.ixb.profile.ProfilePoint;
import wt.facade.ixb.staging.IxbArtifactIXStatus;
import wt.facade.ixb.staging.IxbReadRepository;
import wt.facade.ixb.tag.DefaultIxTag;
import wt.facade.ixb.tag.IxTag;
import wt.facade.ixb.tag.IxTagType;
import wt.facade.ixb.tag.IxTaggable;
import wt.fc.BinaryLink;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.ObjectReference;
import wt.fc.ObjectToObjectLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.ReferenceFactory;
import wt.fc.WTObject;
import wt.fc.WTReference;
import wt.fc.adminlock.AdministrativeLockServerHelper;
import wt.fc.adminlock.AdministrativeLockType;
import wt.fc.adminlock.AdministrativelyLockable;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fedInfra.collaboration.CollaborationInfo;
import wt.fedInfra.collaboration.CollaborationInfoHelper;
import wt.fedInfra.collaboration.RepositoryType;
import wt.fedInfra.delegate.FedInfraObjLocatorDelegate;
import wt.folder.Folder;
import wt.folder.FolderException;
import wt.folder.FolderHelper;
import wt.folder.FolderNotFoundException;
import wt.folder.Foldered;
import wt.iba.value.DefaultAttributeContainer;
import wt.identity.IdentityFactory;
import wt.inf.container.ContainerPathException;
import wt.inf.container.ContainerSpec;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.inf.library.WTLibrary;
import wt.ixb.archive.ArchiveHelper;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.bac.BACIXHandlerIfc;
import wt.ixb.clientAccess.ExportImportFormatType;
import wt.ixb.clientAccess.IXBHelper;
import wt.ixb.clientAccess.IXBJarReader;
import wt.ixb.clientAccess.IXBJarWriter;
import wt.ixb.clientAccess.IxbJarRepository;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.conflictFramework.conflictResolution.IXConflictHelper;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.handlers.forattributes.ExpImpForTypeDefinitionAttr;
import wt.ixb.handlers.forclasses.ExpImpForWTTypeDefinition;
import wt.ixb.mapping.IxbUfidHelper;
import wt.ixb.parallelImport.CommonAttributeCreationJob;
import wt.ixb.parallelImport.ImportConfigrator;
import wt.ixb.publicforapps.ApplicationImportHandlerTemplate;
import wt.ixb.publicforapps.ExpImporter;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.ImportContext;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbDocumentWrapper;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforapps.contextData.FederationContextType;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforapps.contextData.IXFidelity;
import wt.ixb.publicforapps.contextData.ImportContextDataType;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.ixb.publicforhandlers.imp.IXBImpConflictRB;
import wt.ixb.publicforhandlers.imp.IgnorableElementsHolder;
import wt.ixb.tag.IxExistingObjectInfo;
import wt.ixb.util.IXBOwnershipHelper;
import wt.ixb.util.IXBVersionHelper;
import wt.lifecycle.LifeCycleTemplate;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.org.GenericDirectoryContextProvider;
import wt.org.OrganizationOwned;
import wt.org.OrganizationOwnedVersion;
import wt.org.OrganizationServicesHelper;
import wt.org.WTOrganization;
import wt.org.WTOrganizationIdentifier;
import wt.org.WTPrincipal;
import wt.pdmlink.PDMLinkProduct;
import wt.pds.AbstractPersistableList;
import wt.pds.DBOperationInterruptedException;
import wt.pom.Transaction;
import wt.pom.concurrent.SharedTransactionRollbackException;
import wt.projmgmt.admin.Project2;
import wt.query.ClassTableExpression;
import wt.query.LogicalOperator;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.WhereClause;
import wt.queue.ProcessingQueue;
import wt.queue.QueueHelper;
import wt.services.ac.DefaultServices;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.type.ClientTypedUtility;
import wt.type.TypedUtility;
import wt.ufid.Federatable;
import wt.ufid.FederatableInfo;
import wt.ufid.FederatableServerHelper;
import wt.ufid.Repository;
import wt.ufid.Ufid;
import wt.units.FloatingPointWithUnits;
import wt.util.InstalledProperties;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.OneOffVersioned;
import wt.vc.VersionControlHelper;
import wt.vc.VersionToVersionLink;
import wt.vc.Versioned;
import wt.vc.views.View;
import wt.vc.views.ViewException;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;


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

	public static class ElementObjectPair {
		public IxbElement element;
		public Object object;

		public ElementObjectPair() {
			super();
		}

		public ElementObjectPair(IxbElement element, Object object) {
			this.element = element;
			this.object = object;
		}
	}

	public static void checkConflictForAttributeBatch(Class clazz, List<ElementObjectPair> elementObjectPairs,
			Importer importer, ElementImporter targetSAuthority) throws WTException {
		try (ProfilePoint pp = ProfilePoint.profileAction("ProfAction_" + clazz.getName() + "_" + IxbHndHelper.class.getSimpleName()
				+ "_" + "checkConflictForAttributeBatch");) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("checkConflictForAttributeBatch() start: class=" + clazz.getName());
			}
			try {
				AttributeExporterImporter aei = importer.attributeExporterImporterManager.getAttributeExporterImporter(
						clazz);

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("checkConflictForAttributeBatch() calling: " + aei);
				}
				aei.checkConflictForAttributeBatch(elementObjectPairs, importer, targetSAuthority);
			} catch (Exception e) {
				LogHelper.devExc(getExceptionForContext(e, importer.getContextData().getIXApplicationContext()),
						"checkConflictForAttribute: " + "class=<" + clazz.getName() + ">");
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("checkConflictForAttributeBatch() end");
			}
		}
	}

	/**
	 * In the PACKAGE context, a client-aborted operation is reported as a new InterruptedException
	 * rather than as the original exception.
	 */
	private static Exception getExceptionForContext(Exception ex, IXApplicationContext context) {
		if (IXApplicationContext.PACKAGE.equals(context)) {
			if (checkOperationAbortedException(ex)) {
				return new InterruptedException();
			} else {
				return ex;
			}
		} else {
			return ex;
		}
	}

	private static boolean checkOperationAbortedException(Exception ex) {
		LogHelper.IxbException ixe = new LogHelper.IxbException(ixbResource.class.getName(), "op_aborted_from_client",
				new Object[0]);
		// Matches by message text against the "op_aborted_from_client" resource. An exception with
		// a null message never matches.
		return ixe.getMessage().equals(ex.getMessage());
	}

	public static Object importAttribute(Class clazz, Object ob, IxbElement theIxb, Importer importer)
			throws WTException {
		try {
			try (ProfilePoint pp = ProfilePoint.profileAction("ProfAction_" + clazz.getName() + "_" + "importAttribute")) {
				return importer.attributeExporterImporterManager.getAttributeExporterImporter(clazz).importAttribute(ob,
						theIxb, importer);
			}
		} catch (Exception ex) {
			LogHelper.devExc(ex, "importAttribute: " + "class=<" + clazz.getName() + ">");
			// Returns null when the per-class handler throws and devExc returns.
			return null;
		}
	}

	public static void importAttributeBatch(Class clazz, List<ElementObjectPair> elementObjectPairs, Importer importer)
			throws WTException {
		try (ProfilePoint pp = ProfilePoint.profileAction("ProfAction_" + clazz.getName() + "_" + IxbHndHelper.class.getSimpleName()
				+ "_" + "importAttributeBatch");) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("importAttributeBatch() start: class=" + clazz.getName());
			}
			try {
				AttributeExporterImporter aei = importer.attributeExporterImporterManager.getAttributeExporterImporter(
						clazz);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("importAttributeBatch() calling: " + aei);
				}
				aei.importAttributeBatch(elementObjectPairs, importer);
			} catch (Exception e) {
				LogHelper.devExc(e, "importAttributeBatch: " + "class=<" + clazz.getName() + ">");
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("importAttributeBatch() end");
			}
		}
	}

	/**
	 * Returns the object's own ufid under collaboration intent, otherwise its birth ufid.
	 */
	public static String getUfidOfObject(Federatable ob) throws WTException {
		final String ufidOfObject;
		if (isCollaborationIntent()) {
			ufidOfObject = IxbHndCommonHelper.getUfidOfObject(ob);
		} else {
			ufidOfObject = getBirthUfidOfObject(ob);
		}
		return ufidOfObject;
	}

	/**
	 * getUfidOfObject and this method delegate to each other, and both branch on the same flag.
	 * Under collaboration intent both end in IxbHndCommonHelper.getUfidOfObject, and otherwise
	 * both end in the branch below. Keep the two conditions identical or the calls will recurse.
	 */
	public static String getBirthUfidOfObject(Federatable ob) throws WTException {
		String birthUfidOfObject;
		if (isCollaborationIntent()) {
			birthUfidOfObject = getUfidOfObject(ob);
		} else {
			try {
				Ufid ufid = FederatableServerHelper.service.getUfid(ob);
				String localUfid = IxbHndCommonHelper.getUfidXmlImage(ufid);
				birthUfidOfObject = IxbUfidHelper.getBirthUfidByLocalUfid(localUfid);
			} catch (Exception ex) {
				LogHelper.devExc(ex, "getBirthUfidOfObject: obj=<" + ob + ">");
				birthUfidOfObject = null;
			}
		}
		return birthUfidOfObject;
	}

	public static WTKeyedHashMap getBirthUfidsOfObjects(WTCollection obj) throws WTException {
		WTKeyedHashMap ufidsOfObjects = getUfidsOfObjectsMap(obj);
		if (isCollaborationIntent()) {
			return ufidsOfObjects;
		} else {
			// Keys are the objects of obj and values their local ufids. If no birth ufid is known
			// for any of them, the local map is returned as is.
			final Map birthUfidsByLocalUfids = IxbUfidHelper.getBirthUfidsByLocalUfids(ufidsOfObjects.values(), false);
			if (birthUfidsByLocalUfids.isEmpty()) {
				return ufidsOfObjects;
			} else {
				final WTKeyedHashMap map = new WTKeyedHashMap();
				for (Object entryObj : ufidsOfObjects.entrySet()) {
					Map.Entry entry = (Map.Entry) entryObj;
					String localUfid = (String) entry.getValue();
					String birthUfid = (String) birthUfidsByLocalUfids.get(localUfid);
					// Mixed result: each object gets its birth ufid where one is mapped and keeps
					// its local ufid where not, so the key set always matches the input.
					map.put(entry.getKey(), birthUfid != null ? birthUfid : localUfid);
				}
				return map;
			}
		}
	}

	public static String getUfidString(Federatable ob, final ExpImporter expImporter) throws WTException {
		String ufid = null;
		if (ArchiveHelper.isArchiveRestoreContext(expImporter)) {
			ufid = getUfidOfObject(ob);
		} else if (isCollaborationIntent()) {
			ufid = getUfidOfObject(ob);
		} else {
			ufid = getBirthUfidOfObject(ob);
		}
		return ufid;
	}

	/**
	 * Archive restore keeps local ufids for the whole collection, without looking at the
	 * collaboration flag.
	 */
	public static WTKeyedHashMap getUfidStrings(WTCollection obj, final ExpImporter expImporter) throws WTException {
		WTKeyedHashMap ufidStrings = null;
		if (ArchiveHelper.isArchiveRestoreContext(expImporter)) {
			ufidStrings = getUfidsOfObjectsMap(obj);
		} else if (isCollaborationIntent()) {
			ufidStrings = getUfidsOfObjectsMap(obj);
		} else {
			ufidStrings = getBirthUfidsOfObjects(obj);
		}
		return ufidStrings;
	}

	/**
	 * The FederatableInfo carried on the object takes precedence over the server lookup. With no
	 * owning repository, the local repository is reported, so null comes back only after a caught
	 * failure.
	 */
	public static String getOwningRepositoryOfObject(Federatable ob) throws WTException {
		try {
			Repository r = null;
			if (ob.getFederatableInfo() == null) {
				r = FederatableServerHelper.getOwningRepository(ob);
			} else {
				r = ob.getFederatableInfo().getOwningRepository();
			}
			if (r == null) {
				r = FederatableServerHelper.getLocalRepository();
			}
			final String owningRepositoryString = getRepositoryXmlImage(r);
			log("getOwningRepositoryOfObject ob=<" + ob + ">, " + "OwningRepository=<" + owningRepositoryString + ">");
			return owningRepositoryString;
		} catch (Exception ex) {
			LogHelper.devExc(ex, "getOwningRepositoryOfObjectString: ob=<" + ob + ">");
			return null;
		}
	}

	/**
	 * Always reports the local repository; ob is used only in the log text.
	 */
	public static String getLastKnownRepositoryforExport(Federatable ob) throws WTException {
		String lastKnownRepositoryString = null;
		try {
			Repository r = FederatableServerHelper.getLocalRepository();
			lastKnownRepositoryString = getRepositoryXmlImage(r);
			log("getLastKnownRepositoryOfObject ob=<" + ob + ">, " + "LastKnownRepository=<" + lastKnownRepositoryString
					+ ">");
		} catch (Exception ex) {
			LogHelper.devExc(ex, "getLastKnownRepositoryOfObject: ob=<" + ob + ">");
		}
		return lastKnownRepositoryString;
	}


	/**
	 * Rejects a Mastered that is not Federatable. Repository paths are added only when the
	 * exporter's context data says collaboration intent, not the MethodContext flag.
	 */
	public static void addMasterUfidInfoToExport(Mastered obj, IxbElement result, Exporter expObj) throws WTException {
		if (obj instanceof Federatable) {
			Federatable obFed = (Federatable) obj;
			String ufid = getUfidString(obFed, expObj);
			result.addValue("masterUfid", ufid);
			if (isCollaborationIntent(expObj)) {
				String owningRepositoryString = getOwningRepositoryOfObject(obFed);
				String lastKnownRepositoryString = getLastKnownRepositoryforExport(obFed);
				result.addValue("ObjectID/FederationInfo/masterRepositoryInfo/owningRepository", owningRepositoryString);
				result.addValue("ObjectID/FederationInfo/masterRepositoryInfo/lastKnownRepository",
						lastKnownRepositoryString);
			}
		} else {
			log("addMasterUfidInfoToExport ob=<" + obj + ">, " + "object_not_federatable");
			throw new WTException("Object is not an Instance of Federatable");
		}
	}

	public static Federatable getObjectOfUfid(String ufid, boolean fetchFromRemoteDB) throws WTException {
		return getObjectOfUfid(ufid);
	}

	public static Federatable getObjectOfBirthUfid(String birthUfid, WTContainerRef containerRef) throws WTException {
		return IxbUfidHelper.getObjectOfBirthUfid(birthUfid, containerRef);
	}

	public static Map<String, Federatable> getObjectsOfBirthUfids(Collection<String> ufids, WTContainerRef containerRef)
			throws WTException {
		return IxbUfidHelper.getObjectsOfBirthUfids(ufids, containerRef);
	}

	/**
	 * Under archive restore the string is treated as a local ufid; otherwise it is treated as a
	 * birth ufid looked up within containerRef.
	 */
	public static Federatable getObjectOfUfidString(String ufid, final Importer importer, WTContainerRef containerRef)
			throws WTException {
		Federatable result;
		if (ArchiveHelper.isArchiveRestoreContext(importer)) {
			result = getObjectOfUfid(ufid);
		} else {
			result = getObjectOfBirthUfid(ufid, containerRef);
		}
		return result;
	}

	public static Map<String, Federatable> getObjectsOfUfidStrings(Collection<String> ufids, final Importer importer,
			WTContainerRef containerRef) throws WTException {
		Map<String, Federatable> result;
		try (ProfilePoint pp = ProfilePoint.profileAction("ProfAction_" + IxbHndHelper.class.getSimpleName() + "_"
				+ "getObjectsOfUfidStrings")) {
			if (ArchiveHelper.isArchiveRestoreContext(importer)) {
				result = IxbHndHelper.getObjectsOfUfids(ufids);
			} else {
				result = getObjectsOfBirthUfids(ufids, containerRef);
			}
		}
		return result;
	}

	/**
	 * Does nothing without collaboration intent. Any existing FederatableInfo is replaced by a new
	 * one, and parse failures are only logged.
	 */
	public static void setUfidForObject(Federatable ob, String ufidXmlImage, Repository owningRepository,
			Repository lastKnownRepository) throws WTException {
		log("setUfidForObject ob=<" + ob + ">, ufid=<" + ufidXmlImage + ">");

		if (isCollaborationIntent()) {
			try {
				Ufid ufid = getUfidOfUfidXmlImage(ufidXmlImage);

				// A local-repository ufid on an object that is already persistent is not copied
				// onto it.
				if (FederatableServerHelper.isLocalRepository(ufid) && PersistenceHelper.isPersistent(ob)) {
					log("Did not store ufid because it is for local repository");
				} else {
					ob.setFederatableInfo(new FederatableInfo());
					ob.getFederatableInfo().setUfid(ufid);
					ob.getFederatableInfo().setOwningRepository(owningRepository);
					ob.getFederatableInfo().setLastKnownRepository(lastKnownRepository);
				}
			} catch (Exception ex) {
				LogHelper.devExc(ex, "setUfidForObject: ob=<" + ob + ">, " + "ufidXmlImage=<" + ufidXmlImage + '>');
			}
		}
	}

	/**
	 * Clears the ufid from FederatableInfo before handing it to assignAndStoreUfid, so a second
	 * call finds null and does nothing. Errors are logged, not rethrown.
	 */
	public static void storeObjectsUfid(Federatable ob) throws WTException {
		if (ob != null) {
			log("storeObjectsUfid ob=<" + ob + ">");
			try {
				if (ob.getFederatableInfo() != null) {
					Ufid ufid = ob.getFederatableInfo().getUfid();
					if (ufid != null) {
						ob.getFederatableInfo().setUfid(null);
						FederatableServerHelper.service.assignAndStoreUfid(ob, ufid);
					}
				}
			} catch (Exception ex) {
				LogHelper.devExc(ex, "storeObjectsUfid: ob=<" + ob + ">");
			}
		}
	}

	/**
	 * Same hand-over for a collection. Entries that are not Federatable or have no ufid are
	 * skipped, and the map, possibly empty, is still passed to the service. Unlike the
	 * single-object version, failures are rethrown, wrapping WTPropertyVetoException in
	 * WTException.
	 */
	public static void storeObjectsUfid(Collection objects) throws WTException {
		try {
			WTKeyedHashMap mapUfids = new WTKeyedHashMap();
			for (Object ob : objects) {
				log("storeObjectsUfid ob=<" + ob + ">");
				if (ob instanceof Federatable) {
					Federatable obFed = (Federatable) ob;
					if (obFed.getFederatableInfo() != null) {
						Ufid ufid = obFed.getFederatableInfo().getUfid();
						if (ufid != null) {
							obFed.getFederatableInfo().setUfid(null);
							mapUfids.put(obFed, ufid);
						}
					}
				}
			}
			FederatableServerHelper.service.assignAndStoreUfid(mapUfids);
		} catch (WTException ex) {
			LogHelper.devExc(ex, "storeObjectsUfid: objects=<" + objects + ">");
			throw ex;
		} catch (WTPropertyVetoException ex) {
			LogHelper.devExc(ex, "storeObjectsUfid: objects=<" + objects + ">");
			throw new WTException(ex);
		}
	}

	/**
	 * Under collaboration intent, objects of workspace-allowed types are not stored when importing
	 * into a workspace. Otherwise the object's current local ufid is mapped to birthUfid and
	 * container.
	 */
	public static void storeObjectsBirthUfid(Federatable ob, String birthUfid, String container) throws WTException {
		if (isCollaborationIntent()) {
			// objects supported in a workspace are not stored when importing into a workspace
			if (!isImportInWorkspace() || !isSupportedInWorkspace(ob)) {
				storeObjectsUfid(ob);
			}
		} else {
			Ufid ufid = FederatableServerHelper.service.getUfid(ob);
			String localUfid = IxbHndCommonHelper.getUfidXmlImage(ufid);
			IxbUfidHelper.storeNewUfidMapping(localUfid, birthUfid, container);
		}
	}

	/**
	 * Batch form of the method above. Under collaboration intent, the workspace filter is applied
	 * per object before the ufids are stored together.
	 */
	public static void storeObjectsBirthUfid(Map<Federatable, IxbUfidHelper.BirthUfidInfo> ufidMap) throws WTException {
		if (isCollaborationIntent()) {
			final Collection<Federatable> obs = ufidMap.keySet();
			if (isImportInWorkspace()) {
				final ArrayList<Federatable> l = new ArrayList<Federatable>();
				for (Federatable ob : obs) {
					if (!isSupportedInWorkspace(ob)) {
						l.add(ob);
					}
				}
				storeObjectsUfid(l);
			} else {
				storeObjectsUfid(obs);
			}
		} else {

			final WTHashSet obs = new WTHashSet(ufidMap.keySet());
			final Map<WTReference, Ufid> mapUfids = FederatableServerHelper.service.getUfids(obs);
			final HashMap localUfidsMap = new HashMap();
			for (Map.Entry<WTReference, Ufid> entry : mapUfids.entrySet()) {
				WTReference key = entry.getKey();
				Federatable ob = (Federatable) key.getObject();
				String localUfidXmlImage = IxbHndCommonHelper.getUfidXmlImage(entry.getValue());
				// The service returns references, so the birth info is found by getting the object
				// back from the reference and using it as the key into ufidMap.
				localUfidsMap.put(localUfidXmlImage, ufidMap.get(ob));
			}
			IxbUfidHelper.storeNewUfidMapping(localUfidsMap);
		}
	}

	/**
	 * Under collaboration intent an existing ufid is never overwritten. If FederatableInfo is
	 * null, setUfidForObject is called even when masterUfid is absent.
	 */
	public static void storeObjectsBirthUfidForMaster(Object output, IxbElement theIxb, Importer importer) throws WTException {
		final String ufidString = theIxb.getValue("masterUfid");
		if (isCollaborationIntent(importer)) {
			Federatable ob = (Federatable) output;
			if (ob.getFederatableInfo() == null
					|| ((ob.getFederatableInfo() != null) && (ob.getFederatableInfo().getUfid() == null) && (ufidString != null))) {
				IxbHndHelper.setUfidForObject(ob, ufidString, IxbHndHelper
						.getRepositoryOfRepositoryXmlImage(theIxb
								.getValue("ObjectID/FederationInfo/masterRepositoryInfo/owningRepository")),
						IxbHndHelper.getRepositoryOfRepositoryXmlImage(theIxb
								.getValue("ObjectID/FederationInfo/masterRepositoryInfo/lastKnownRepository")));
			}
			// Runs even when nothing was set above, which hands over any ufid already on the
			// object.
			IxbHndHelper.storeObjectsUfid(ob);
		} else {
			if (ufidString != null) {
				WTContainerRef containerRef = IxbHndHelper.getContainerRefFromImporter(theIxb, importer);
				String containerId = getContainerId(containerRef);
				IxbHndHelper.storeObjectsBirthUfid((Federatable) output, ufidString, containerId);
			}
		}
	}

	/**
	 * objects and ixbElements are parallel lists: element i describes object i, so ixbElements
	 * must be at least as long as objects. Every object must be Federatable or the cast fails.
	 */
	public static void storeObjectsBirthUfidForMaster(List<Mastered> objects, List<IxbElement> ixbElements,
			Importer importer) throws WTException {
		if (isCollaborationIntent(importer)) {
			for (int i = 0; i < objects.size(); i++) {
				IxbElement ixb = ixbElements.get(i);
				final String ufidString = ixb.getValue("masterUfid");
				Federatable ob = (Federatable) objects.get(i);
				// Here, unlike the single-object version, a missing masterUfid always skips
				// setUfidForObject.
				if ((ob.getFederatableInfo() == null
						|| ((ob.getFederatableInfo() != null) && (ob.getFederatableInfo().getUfid() == null)))
						&& (ufidString != null)) {

					IxbHndHelper.setUfidForObject(ob, ufidString, IxbHndHelper
							.getRepositoryOfRepositoryXmlImage(ixb.getValue("ObjectID/FederationInfo/masterRepositoryInfo/owningRepository")),
							IxbHndHelper.getRepositoryOfRepositoryXmlImage(ixb
									.getValue("ObjectID/FederationInfo/masterRepositoryInfo/lastKnownRepository")));
				}
			}
			IxbHndHelper.storeObjectsUfid(objects);
		} else {
			// Objects without masterUfid are left out of the map, so they get no birth ufid
			// mapping.
			Map<Federatable, IxbUfidHelper.BirthUfidInfo> ufidMap = new HashMap<Federatable, IxbUfidHelper.BirthUfidInfo>();
			for (int i = 0; i < objects.size(); i++) {
				IxbElement ixb = ixbElements.get(i);
				final String ufidString = ixb.getValue("masterUfid");
				if (ufidString != null) {
					WTContainerRef containerRef = IxbHndHelper.getContainerRefFromImporter(ixb, importer);
					final IxbUfidHelper.BirthUfidInfo birthUfidInfo = new IxbUfidHelper.BirthUfidInfo();
					birthUfidInfo.birthUfid = ufidString;
					birthUfidInfo.containerId = getContainerId(containerRef);
					ufidMap.put((Federatable) objects.get(i), birthUfidInfo);
				}
			}
			IxbHndHelper.storeObjectsBirthUfid(ufidMap);
		}
	}

	public static boolean isCollaborationIntent(final ExpImporter expImporter) throws WTException {
		return expImporter.getContextData().isInFederationContext(FederationContextType.COLLABORATION_INTENT);
	}

	private static boolean isCollaborationIntent() {
		// The flag must be the exact string "COLLABORATION_INTENT"; if it is absent, the result is
		// false.
		String intentName = (String) MethodContext.getContext().get("COLLABORATION_INTENT");
		return intentName != null && intentName.equals("COLLABORATION_INTENT");
	}

	private static boolean isImportInWorkspace() {
		// If the flag is absent, the result is false.
		Boolean isImportInWorkspace = (Boolean) MethodContext.getContext().get("IMPORT_IN_WORKSPACE");
		return isImportInWorkspace != null && isImportInWorkspace.booleanValue();
	}

	public static boolean isSupportedInWorkspace(Object ob) {
		for (Class clazz : (Set<Class>) (Set) EPMWorkspaceHelper.CLS_ALLOWED_IN_WORKSPACE) {
			// isAssignableFrom also accepts subclasses of the allowed classes. ob must not be
			// null.
			if (clazz.isAssignableFrom(ob.getClass())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Expects "prefix|name" with a non-empty prefix, split at the first '|'. For "A|B|C" the
	 * prefix is "A" and the name is "B|C". Null or empty input gives null, and a malformed image
	 * is logged and gives null.
	 */
	public static Repository getRepositoryOfRepositoryXmlImage(String xmlImage) throws WTException {
		Repository repository = null;
		if ((xmlImage != null) && (!xmlImage.isEmpty())) {
			try {
				int splitPos = xmlImage.indexOf('|');
				LogHelper.assertValue(splitPos > 0);
				String strGuidPrefix = xmlImage.substring(0, splitPos);
				String repositoryName = xmlImage.substring(splitPos + 1);
				String guidPrefix = IxbHndCommonHelper.setGuidPrefix(strGuidPrefix);
				repository = IxbHndCommonHelper.getRepositoryOfString(guidPrefix, repositoryName);
			} catch (Exception ex) {
				LogHelper.devExc(ex, "getUfidOfUfidXmlImage: ufid=<" + xmlImage + ">");
			}
		}
		return repository;
	}

	/**
	 * Returns null for a null reference; otherwise returns the container's object identifier as a
	 * string.
	 */
	public static String getContainerId(WTContainerRef containerRef) {
		String containerId = null;
		if (containerRef != null) {
			containerId = containerRef.getContainer().getPersistInfo().getObjectIdentifier().toString();
		}
		return containerId;
	}

	public static InputStream getRegistryDirectoryContentAsInputStream(String dirName, String fileExtension)
			throws WTException {

		InputStream inputStream = null;
		try {
			// ISO-8859-1 holds one byte per character, so characters above U+00FF cannot be
			// carried by it. On failure this returns null.
			inputStream = IXBHelper.stringToInputStream(getRegistryDirectoryContentAsString(dirName, fileExtension),
					"ISO-8859-1");
		} catch (Exception e) {
			LogHelper.devExc(e, "getRegistryDirectoryContentAsInputStream dirName=" + dirName + ", extension="
					+ fileExtension);
		}
		return inputStream;
	}

	/**
	 * Joins the files of a directory: the content of the other files replaces the BODY marker in the "main" file.
	 */
	public static String getRegistryDirectoryContentAsString(String dirName, String fileExtension) throws WTException {
		String content = null;
		try {
			String relFilePath;
			String relFileContent;
			String mainContent = null;
			String remainingContent = "";
			String stylesheetBeforeStartBody;
			String stylesheetAfterStartBody;
			String stylesheetAll = null;
			String anyTag = "BODY";

			String[] files = getListOfFilesInDir(dirName);

			for (int i = 0; files != null && i < files.length; i++) {
				String file = files[i];
				if (verifiesFileNameExtension(file, fileExtension)) {
					relFilePath = files[i];
					relFileContent = getFileContentAsString(relFilePath, dirName);
					// A file whose name starts with "main" is the main file. If several match, the
					// last one listed wins.
					if (relFilePath.startsWith("main")) {
						mainContent = relFileContent;
					} else {
						// The other files are concatenated in the order the listing returns them.
						remainingContent += relFileContent;
					}
				}
			}

			if (mainContent != null) {
				// Only the first "BODY" is replaced. For example, a main file "<a>BODY</a>" and
				// other files "x" and "y" give "<a>xy</a>".
				int startBody = mainContent.indexOf(anyTag);
				if (startBody >= 0) {
					stylesheetBeforeStartBody = mainContent.substring(0, startBody);
					stylesheetAfterStartBody = mainContent.substring(startBody + anyTag.length());
					stylesheetAll = stylesheetBeforeStartBody + remainingContent + stylesheetAfterStartBody;
				} else {
					// Without the marker, the main file's own text is dropped and only the other
					// files remain.
					stylesheetAll = remainingContent;
				}
				// With no main file (including a null listing), content stays null.
				content = stylesheetAll;
			}
			LogHelper.assertValue(mainContent != null);

		} catch (Exception e) {
			LogHelper.devExc(e, "getDirectoryContent dirName=<" + dirName + ">");
			content = null;
		}
		return content;
	}
                         
                         
    /**
     * Get list of all files in a directory, using File class.
     *
     * @param   dn     directoryName [stringPath]
     * @return         contains the names of the files in the filePath directory
     */
    public static  	String[] getListOfFilesInDir(String dn) 
        throws WTException
    {

    	String[] list;

        try {
            // File.list returns null when the path is not a directory or cannot be read. Callers
            // must handle null.
            list = (new File(dn)).list();

        } catch (Exception e) {
            LogHelper.devExc(e, "getListOfFilesInDir path=<"+dn+">");
            list = null;
        }

        return list;
    }


    /**
     * Get content of the file (specified file name in the directory).
     *
     * @param   fn     fileName (without path, e.g. "NameOfMyFile.txt")
     * @param   dn     directoryName [stringPath]
     * @return         contains the content of the file (specified file name in the directory)
     */
    private static  	String getFileContentAsString(String fn, String dn)
        throws WTException
    {

        try {
            File       file = new File(dn, fn);


            InputStream       ins    = null;
            BufferedReader    reader = null;


            ins      = new FileInputStream(file);
            try {
            // The platform default charset is used. Every line gets a '\n', so CRLF becomes LF and
            // a last line without a newline gains one.
            reader   = new BufferedReader(new InputStreamReader(ins));


            StringWriter sw;
            String       line;

            sw = new StringWriter();

            for (; (line = reader.readLine()) != null; ) {
                sw.write(line + '\n');
            }

            // Any read failure is logged and gives null.
            return sw.toString();
            } finally {
                ins.close();
                if (reader != null) {
                    reader.close();
                }
            }

        } catch (Exception e) {
            LogHelper.devExc(e, "getFileContentAsString fn=<"+fn+">,path=<"+dn+">");
        }

        return null;
    }


    public static  	WTObject getWTObject(Class cl, String attrName, String numberValue)
        throws WTException {

        WTObject  ob = null;

        try {

            QuerySpec       qs = new QuerySpec(cl);
            SearchCondition sc = new SearchCondition(cl, attrName, SearchCondition.EQUAL, numberValue, false);

            qs.appendWhere(sc);

            if (LOGGER.isDebugEnabled()){
                LOGGER.debug("GETWTOBJECT SHOULD NOT BE CALLED ANYMORE! CONVERT TO 7.0");
            }
            // A stack trace is always printed, whatever the log level, so the caller of this
            // method can be found.
            new WTException().printStackTrace();

            QueryResult qr = PersistenceHelper.manager.find(qs);

            if (qr.hasMoreElements()) {
                ob = (WTObject) qr.nextElement();
            }

        } catch (Exception e) {
            LogHelper.devExc(e, "getIteratedObjectOfNumber: "+attrName+" = <"+numberValue+">");
        }

        return ob;
    }

    public static Mastered makeSureItIsMaster(Persistable p){
    	
        Mastered res = null;
        if (p != null){
	        // An Iterated gives its master. Anything else is cast to Mastered, and a type that is
	        // neither throws ClassCastException to the caller. A null argument gives null.
	        if(p instanceof Iterated) {
	        	res = ((Iterated)p).getMaster();
			}
	    	else {
	    		res = (Mastered) p;
			}
		}
        return res;
	}
	public static InputStream getSetupFileInputStream(String propertyName, String setupFileName, String registryDirectoryName)
			throws WTException, FileNotFoundException {
		InputStream is = null;

		String fn = getSetupFileName(propertyName, setupFileName);
		log("XML File name :" + fn);
		try {
            is = getRegistryDirectoryContentAsInputStream(fn,registryDirectoryName);
		} catch (Exception ex) {
			// A failure to open the file is logged as a user error and gives null, not an
			// exception.
			LogHelper.userError("13", fn);
		}
		return is;
	}

	public static String getSetupFileName(String propertyName, String setupFileName)
		throws WTException {
		try {
		  String codebase = WTProperties.getLocalProperties().getProperty("wt.codebase.location");
		  // The default path is <wt.codebase.location>/registry/ixb/<setupFileName>. For example,
		  // codebase "/cb" and "x.xml" give "/cb/registry/ixb/x.xml" on a '/' file system. It is
		  // passed to getIxbProperty as the fallback for propertyName.
		  return getIxbProperty(propertyName, codebase + File.separator +"registry" +File.separator  + "ixb" + File.separator + setupFileName);
		}catch (Exception e) {
		  LogHelper.devExc(e, "getSetupFileName propertyName="+propertyName);
		  // Any failure, including reading local properties, is logged and gives null.
		  return null;
		}
	}



    /**
     * Find and get persistable.
     *
     * @param    objIdString       String of ObjectIdentifier.
     * @return                     Persistable if found, null otherwise.
     */
    public static  	Persistable getObjectOfObjId(String objIdString)
        throws WTException {

        return getObjectOfObjId(getObjectIdentifierOfString(objIdString));
    }


    /**
     * Find and get persistable refreshed.
     *
     * @param    objId             ObjectIdentifier.
     * @return                     Persistable if found, null otherwise.
     */
    public static  	Persistable getObjectOfObjId(ObjectIdentifier objId)
        throws WTException {

        Persistable p = null;

        try {
            // The class must be loadable before the refresh. Otherwise the exception is logged and
            // null is returned.
            Class.forName(objId.getClassname());

            p = null;

            try {
                p = PersistenceHelper.manager.refresh(objId);
            } catch (ObjectNoLongerExistsException toEx) {
                p = null;
            }

        } catch (Exception e) {
            LogHelper.devExc(e, "getObjectOfObjId: objId="+objId);
            p = null;
        }
        return p;
    }


    ///=========================================

    /**
     * Remember new localId for old localId.
     *
     * This information can be used for replacing of old object references by new
     * object references. This information is used also for getting information
     * is the object was new (objectIsReallyNew), or if it was existing object.
     *
     * @param    newOb             Imported object.
     * @param    objectIsReallyNew Is the object new (created) or existing (loaded, updated)
     * @param    oldObjectId       Old object identifier.
     * @param    importer          Importer.
     */
    public static  	void rememberNewObjectInfoForOldObjectId(Persistable newOb, boolean objectIsReallyNew, String oldObjectId, Importer importer)
        throws WTException {

		log("rememberNewLocalIdForOldObjectId: newOb="+newOb+", objectIsReallyNew="+objectIsReallyNew+", oldObjectId="+oldObjectId);

        try {
			// Old-to-new mappings are kept by the ExpImpForLocalIdAttr handler of this importer.
			// Failures here are only logged, so the mapping can be silently missing later.
			ExpImpForLocalIdAttr exp = (ExpImpForLocalIdAttr) importer.attributeExporterImporterManager.getAttributeExporterImporter(ExpImpForLocalIdAttr.class);
			exp.rememberNewObjectInfoForOldObjectId(newOb, objectIsReallyNew, oldObjectId, importer);

        } catch (Exception e) {
            LogHelper.devExc(e, "rememberNewLocalIdForOldObjectId: newOb="+newOb
                                 	+", objectIsReallyNew="+objectIsReallyNew
                                 	+", oldObjectId="+oldObjectId);
        }
    }




    /**
     * Find if the object (which was imported, and remembered in importer) with oldLID,
     * is new object (was created during the import process) or existing object (was loaded or updated).
     *
     * @param    oldLID            Old localId (object id from the original system).
     * @param    importer          Importer.
     * @return                     Is the object with this old localId new or it is an existing object.
     */
    public static  	Boolean getObjectIsNewByOldObjectId(String oldLID, Importer importer)
        throws WTException {

		// Unlike the other lookups, exceptions from this call reach the caller, and the result may
		// be null when the id was never remembered.
		ExpImpForLocalIdAttr exp = (ExpImpForLocalIdAttr) importer.attributeExporterImporterManager.getAttributeExporterImporter(ExpImpForLocalIdAttr.class);
		return exp.getObjectIsNewByOldObjectId(oldLID, importer);
    }




    /**
     * Get the new object imported for an old object identifier.
     *
     * @param   oldObjectId old object identifier for which we search the new object
     * @param   importer    Importer.
     * @return  new object (or null).
     */
    public static  	Persistable getNewObjectByOldObjectId(String oldObjectId, Importer importer)
        throws WTException {


        Persistable newObject = null;

        try {

			ExpImpForLocalIdAttr exp = (ExpImpForLocalIdAttr) importer.attributeExporterImporterManager.getAttributeExporterImporter(ExpImpForLocalIdAttr.class);
			newObject = exp.getNewObjectByOldObjectId(oldObjectId, importer);

        } catch (Exception e) {
            LogHelper.devExc(e, "getNewLocalIdByOldLocalId: unable to find NewLocalId by OldLocalId = <"+oldObjectId+">");
        }

        return newObject;
    }


    /**
     * Use getObjectIdentifierOfString(String objIdString)!!
     * @param    objIdString
     * @return   ObjectIdentifier of specified string.
     */
    @Deprecated
    public static  	ObjectIdentifier ObjectIdentifierOfString(String objIdString)
        throws WTException {
    		return getObjectIdentifierOfString(objIdString);
    }


    /**
     * Gets ObjectIdentifier of specified string
     *
     * @param    objIdString
     * @return   ObjectIdentifier of specified string.
     */
    public static  	ObjectIdentifier getObjectIdentifierOfString(String objIdString)
        throws WTException {

        ObjectIdentifier  oi = null;

        try {
            long       oid       = 0L;
            String     cn        = null;
            // The expected format is "<className>:<id>", split at the last ':'. For example,
            // "a.b.C:42" gives class a.b.C and id 42. A missing colon, a non-numeric id, an
            // unloadable class or a null string is logged and gives null.
            int        index     = objIdString.lastIndexOf(':');

            cn       = objIdString.substring(0, index);
            oid      = Long.parseLong(objIdString.substring(index + 1));
            oi       = ObjectIdentifier.newObjectIdentifier(Class.forName(cn), oid);

        } catch (Exception e) {
            LogHelper.devExc(e, "Can not convert objId <"+objIdString+"> into ObjectIdentifier");
        }

        return oi;
    }
    /**
     * Get WTObject of oldId (if there is imported WTObject with oldId as oldLID).
     *
     * @param   oldId oldLocalId ("WTObject identifier" in the original system from which the XML is exported)
     * @return  WTObject of oldId (if there is imported WTObject with oldId as oldLID).
     */
    public static  	WTObject getWTObjectectOfOldId(String oldId, Importer importer)
        throws WTException {

        WTObject theWTObject = null;

        try {
			Persistable newOb = getNewObjectByOldObjectId(oldId, importer);
            if (newOb != null) {
                // A remembered object that is not a WTObject fails this cast and is logged as
                // null.
                theWTObject = (WTObject) newOb;
            }
			else {
				LogHelper.devError("There is no imported object with original identifier "+oldId);
			}
        } catch (Exception e) {
            LogHelper.devExc(e, "oldId="+oldId);
            theWTObject = null;
        }

        return theWTObject;
    }

    ///=========================================


    /**
     * DO NOT USE THIS ONE! IT IS PRONE TO MULTIPLE CONTAINER / LIBRARY MISTAKES! USE THE ONE WITH CONTEREF!!!
      * Find and get Mastered for specified string "String.valueOf(Long)".
     * See notes in one of the overridden methods
     *
     * @param    cl                Class of Mastered to find.
     * @param    attrName          Name of the attribute.
     * @param    numberValue       Value for searching.
     *
     * @return                     Mastered if find it, null otherwise.
     */
    public static  	Mastered getMasterObject(Class cl, String attrName, String numberValue)
        throws WTException {
        if (LOGGER.isDebugEnabled()){
            LOGGER.debug("Attepmting a non-container aware query! Please convert to 7.0!!!"); 
        }	
        // The query has no container or organization filter and no try/catch, so query failures
        // reach the caller. The first match is returned.
        QuerySpec       qs = new QuerySpec(cl);
        SearchCondition sc = new SearchCondition(cl, attrName, SearchCondition.EQUAL, numberValue, false);

        qs.appendWhere(sc);
        QueryResult qr = PersistenceHelper.manager.find(qs);

        if (!qr.hasMoreElements()) {
            return null;
        }
        return (Mastered) qr.nextElement();
    }

    
    
    /**
     * DO NOT USE THIS ONE! IT IS PRONE TO MULTIPLE CONTAINER / LIBRARY MISTAKES! USE THE ONE WITH CONTEREF!!!
     * See notes in one of the overridden methods
     * Find and get Iterated for specified string "String.valueOf(Long)". 
     *
     * @param    cl                Class of Iterated to find.
     * @param    attrName          Name of the attribute.
     * @param    numberValue       Value for searching.
     *
     * @return                     Iterated if find it, null otherwise.
     */
    @Deprecated
    public static  	Iterated getIteratedObject(Class cl, String attrName, String numberValue)
        throws WTException {

        Iterated  iterated = null;

        try {

            QuerySpec       qs = new QuerySpec(cl);
            SearchCondition sc = new SearchCondition(cl, attrName, SearchCondition.EQUAL, numberValue, false);

            qs.appendWhere(sc);
            if (LOGGER.isDebugEnabled()){
                LOGGER.debug("A non-container aware method was called, convert to 7.0. See stack trace to fix your problem.");
            }
            // A stack trace is always printed, whatever the log level, so the caller of this
            // method can be found.
            new WTException().printStackTrace();
            QueryResult qr = PersistenceHelper.manager.find(qs);

            if (qr.hasMoreElements()) {
                iterated = (Iterated) qr.nextElement();
            }

        } catch (Exception e) {
            LogHelper.devExc(e, "getIteratedObjectOfNumber: "+attrName+" = <"+numberValue+">");
        }

        return iterated;
    }




    /**
     * Find and get Iterated for specified string "String.valueOf(Long)".
     *
     * @param cl		: Class of Iterated to find.
     * @param attrName  : Name of the attribute to check on.
     * @param numberValue : Value for searching.
     * @param container : Need the container to filter.
     * @param currentOrg : Current WTOriganization of the session.
	 *			Used here for discarding objects under other Organizations.
	 * 			That way we don't end up with more than one object with the
	 * 			same name, since there will only be objects for one Org.
     * @return                     Iterated if find it, null otherwise.
     */
    public static  	Iterated getIteratedObjectOfNumber(
					Class cl				// wt class
					, String attrName		// attributes to check
					, String numberValue	// the name to find
					, WTContainerRef container	// the container for search
					, WTOrganization currentOrg	// the organization of the search session
					) throws WTException
    {
        Iterated  iterated = null;

        try {

            QuerySpec       qs = new QuerySpec(cl);
            SearchCondition sc = new SearchCondition(cl, attrName, SearchCondition.EQUAL, numberValue, false);

            qs.appendWhere(sc);

			// The container filter is added only for WTContained classes. Other classes are
			// searched in all containers.
			if( WTContained.class.isAssignableFrom(cl) )
			// put in the container filter
			{
				ContainerSpec containerSpec = new ContainerSpec();
				containerSpec.addSearchContainer(container);
				containerSpec.setFilterByNamespace(true);
				// Advanced query mode is enabled before the container where-clause is appended.
				qs.setAdvancedQueryEnabled(true);
				qs.appendAnd();
				qs.appendWhere(WTContainerHelper.getWhereContainerIn(containerSpec, cl), 0);
			}

			// The organization filter applies only to OrganizationOwnedVersion classes and only
			// when currentOrg is non-null. It compares the id of the master's organization
			// reference with currentOrg's id.
			if( OrganizationOwnedVersion.class.isAssignableFrom(cl) && currentOrg != null)
			{
				final long bId = PersistenceHelper.getObjectIdentifier(currentOrg).getId();
			// Search only for thingies in the requested Org.
        		SearchCondition sc2 = new SearchCondition(cl, "master>organizationReference" + ".key.id", SearchCondition.EQUAL, bId);
        		qs.appendAnd();
        		qs.appendWhere(sc2);
			}

            QueryResult qr = PersistenceHelper.manager.find(qs);

            if (!qr.hasMoreElements())
			// none found, can be null
			{
				return null;
			}

            // Only the first match is returned. Any failure is logged and gives null.
            iterated = (Iterated) qr.nextElement();
        } catch (Exception e) {
            LogHelper.devExc(e, "getIteratedObjectOfNumber: "+attrName+" = <"+numberValue+">");
        }

        return iterated;
    }



    /**
     * Get imported (or existing because of update="1") object, which is described by objRefElement.
     *
     * @param    objRefElement     Object reference element for which we want to know is the object new or existing.
     * @param    importer          Importer.
     * @return                     Persistable imported (or existing) for this objRefElement.
     */
    @Deprecated
    public static  	Persistable getObjectByObjectReferenceElement(IxbElement objRefElement, Importer importer)
        throws WTException {

		// The single element is wrapped in a list and passed to the bulk lookup. The result is
		// null when the element has no entry in the returned map.
		List elList = new ArrayList();
		elList.add(objRefElement);
		Map<IxbElement, Persistable> map = getObjectByObjectReferenceElement(elList, importer);
		if (map!=null) {
			return map.get(objRefElement);
		} else {
			return null;
		}
    }

    /**
     * Get imported (or existing because of update="1") objects, which are references by elements.
     *
     * @param    elements     Object reference elements for which we want to know is the object new or existing.
     * @param    importer          Importer.
     * @return                     Map of IxbElement -> Persistable, that means the entry if there is corresponding import attribute for the element.
     */
    public static  	Map<IxbElement, Persistable> getObjectByObjectReferenceElement(List<IxbElement> elements, Importer importer)
        throws WTException {

        Persistable ob = null;

		Map<IxbElement, Persistable> resMap = new HashMap<IxbElement, Persistable>();

	    Map<WTContainerRef, List<String>> containerToUfidRef = new HashMap<WTContainerRef, List<String>>();
	    Map<String,List<IxbElement>> ufidRefToElMap = new HashMap<String,List<IxbElement>>();


		for (IxbElement el : elements) {

			// Reference tags are tried in a fixed order: ufid, localId, objectId, customId/number.
			// The first tag that maps to an object remembered by this import wins.
			ob = getNewObjectByElementAndTag(el, "ufid", importer);

			if (ob == null) {
				ob = getNewObjectByElementAndTag(el, "localId", importer);
			}
			if (ob == null) {
				ob = getNewObjectByElementAndTag(el, "objectId", importer);
			}
			if (ob == null) {
				ob = getNewObjectByElementAndTag(el, "customId/number", importer);
			}
            if (ob != null) {
				resMap.put(el, ob);
			}
            else {
				// Only elements with a ufid can be resolved in the repository. An element with no
				// remembered object and no ufid is left out of the result map.
				String ufidIdRef = el.getValue("ufid");
				if (ufidIdRef!=null) {
					log("getObjectByObjectReferenceElement ufid="+ufidIdRef);
					// In archive restore context each ufid is looked up on its own. Otherwise
					// lookups are batched per target container further below.
					if (ArchiveHelper.isArchiveRestoreContext( importer )) {
						// No minimal ufid collection queries in the API to use getObjectOfUfids when in archive mode.
						resMap.put(el, getObjectOfUfid(ufidIdRef));
					}
					else
					{
						// try to find ObjectReference in ObjectContainerMappings and/or ObjectContainerPathMappings
						WTContainerRef targetContainer = importer.getTargetContainerRef();
						// Container precedence for the ufid lookup, lowest to highest: the
						// importer's target container, then the container named by the XML path
						// when isUseContainerFromXML is set, then the importer's container mapping
						// for that path, then getMappedContainer.
						String objCTRPath = el.getValue("objectContainerPath");
						if (objCTRPath != null) {
							if (importer.isUseContainerFromXML()) {
								targetContainer = importer.getContainerRefFromPath(objCTRPath);
							}
							Hashtable objContainerMap = importer.getContainerMapping();
							if (objContainerMap != null) {
								WTContainerRef tmpRef = (WTContainerRef)objContainerMap.get(objCTRPath);
								if (tmpRef != null) {
									targetContainer = tmpRef;
								}
							}
						}
						// Find out if we need to take a different container (e.g. because of an <objectContainerMappings > for the specific instance)
						WTContainerRef mappedContainerRef = getMappedContainer(el, importer);
						if (mappedContainerRef != null) {
							targetContainer = mappedContainerRef;
						}
						List<String> ufids = null;
						// Ufids are grouped by container so that each container is queried once
						// for all of its ufids.
						if ((ufids = containerToUfidRef.get(targetContainer)) == null) {
							ufids = new ArrayList<String>();
							containerToUfidRef.put(targetContainer, ufids);
						}
						ufids.add(ufidIdRef);
						// we store the element for setting the result later
						List<IxbElement> elListForUfid = null;
						// Several elements may carry the same ufid. All of them are kept so each
						// gets the object found for it.
						if ((elListForUfid = ufidRefToElMap.get(ufidIdRef)) == null) {
							elListForUfid = new ArrayList<IxbElement>();
							ufidRefToElMap.put(ufidIdRef, elListForUfid);
						}
						elListForUfid.add(el);
					}
				}
			}
		}
		// search the objects collected by container for given ufids. Map by ufid
		Map<String, Persistable> foundObs = new HashMap<String, Persistable>();

		for (Map.Entry<WTContainerRef, List<String>> entry : containerToUfidRef.entrySet())
		{
			List<String> ufids = entry.getValue();
			Map foundObsInContainer;
			// With collaboration intent, the ufids are matched without the container. Otherwise
			// birth ufids are matched within the grouped container.
			if (isCollaborationIntent()) {
				foundObsInContainer = getObjectsOfUfids(ufids);
			} else {
				foundObsInContainer = getObjectsOfBirthUfids(ufids, entry.getKey());
			}
			// Results are merged by ufid. If one ufid is found in more than one container, only
			// one object is kept, chosen by HashMap iteration order.
			foundObs.putAll(foundObsInContainer);
		}
		// store all found results for ufids
		for (Map.Entry<String, Persistable> entry : foundObs.entrySet()) {
			for (IxbElement el : ufidRefToElMap.get(entry.getKey()))
			{
				resMap.put(el, entry.getValue());
			}
		}
        return resMap;
    }


	public static  	boolean getObjectIsNewByObjectReferenceElement(IxbElement objRefElement, Importer importer)
	    throws WTException {

        // The tag order matches getObjectByObjectReferenceElement: ufid, localId, objectId,
        // customId/number.
        Boolean res = getObjectIsNewByElementAndTag(objRefElement, "ufid", importer);

        if (res == null) {
				res = getObjectIsNewByElementAndTag(objRefElement, "localId", importer);
		}


        if (res == null) {
				res = getObjectIsNewByElementAndTag(objRefElement, "objectId", importer);
		}

        if (res == null) {
				res = getObjectIsNewByElementAndTag(objRefElement, "customId/number", importer);
		}

		if (res == null) {
			log("getObjectIsNewByObjectReferenceElement could not find obRef in import process info!");
			// A reference not recorded by this import is reported as not new.
			res = Boolean.FALSE;
		}


		log("getObjectIsNewByObjectReferenceElement res="+res.booleanValue());

		return res.booleanValue();
	}


    private static  	Persistable getNewObjectByElementAndTag(IxbElement objRefElement, String tag, Importer importer)
        throws WTException {

		Persistable ob = null;

		String id = objRefElement.getValue(tag);



		if (id != null) {
			ob = getNewObjectByOldObjectId(id, importer);
        }

		log("getNewObjectByElementAndTag tag="+tag+", id="+id+", res="+ob);

		return ob;
	}


    private static  	Boolean getObjectIsNewByElementAndTag(IxbElement objRefElement, String tag, Importer importer)
        throws WTException {

		Boolean newOb = null;

		String id = objRefElement.getValue(tag);

		if (id != null) {
			newOb = getObjectIsNewByOldObjectId(id, importer);
        }

		log("getObjectIsNewByElementAndTag tag="+tag+", id="+id+", res="+newOb);

		return newOb;
	}


    /**
     * Use findAlreadyImportedVersionedObject (Class cl, IxbElement fileXML, WTContainerRef cont)!!!
     *
     * @param    cl
     * @param    fileXML
     * @throws   WTException       always.
     */
    @Deprecated
    public static  	Object findAlreadyImportedVersionedObject(Class cl, IxbElement fileXML)
        throws WTException {
		// Always throws, so callers must use the overload that takes a container.
		throw new WTException("DEPRECATED METHOD. Use findAlreadyImportedVersionedObject (Class cl, IxbElement fileXML, WTContainerRef cont)!!!");
    }






    /**
     * Find an already imported link between usedBy and uses.
     *
     * @param    cl                Class of the link.
     * @param    usedBy            Role A object.
     * @param    uses              Role B object.
     * @return                     Already imported object (if exists, otherwise null).
     */
    public static  	ObjectToObjectLink findAlreadyImportedLink(Class cl, Persistable usedBy, Persistable uses)
        throws WTException {

		log("findAlreadyImportedLink started...");
		// cl is dereferenced here, outside the try, so a null cl throws instead of returning null.
		log("   cl    ="+cl.getName()
			+"\n   usedBy="+usedBy
			+"\n   uses  ="+uses);


		ObjectToObjectLink rel = null;

        try {
            QuerySpec       qs = new QuerySpec(cl);
            SearchCondition sc = null;


            // The match is on the exact object identifiers of role A and role B. The first
            // matching link is returned.
            sc = new SearchCondition(cl, "roleAObjectRef.key", SearchCondition.EQUAL, PersistenceHelper.getObjectIdentifier(usedBy));
            qs.appendWhere(sc);
            qs.appendAnd();
            sc = new SearchCondition(cl, "roleBObjectRef.key", SearchCondition.EQUAL, PersistenceHelper.getObjectIdentifier(uses));



            qs.appendWhere(sc);

            QueryResult qr = PersistenceHelper.manager.find(qs);

            if (qr.hasMoreElements()) {
				log("  FOUND OLD LINK");
                rel = (ObjectToObjectLink)qr.nextElement();
            }
			else {
				log("  NOT FOUND OLD LINK");
			}

        } catch (Exception e) {
            LogHelper.devExc(e, "findAlreadyImportedObject: uses=<"+uses+">, usedBy=<"+usedBy+">");
        }

        return rel;
    }


    public static  	VersionToVersionLink findAlreadyImportedV2VLink(Class cl, WTObject from, WTObject to)
        throws WTException {

        VersionToVersionLink rel = null;


		try {

			// Null ends return null before any cast or query.
			if (from == null || to == null) {
				return rel;
			}

			// Both ends must be Iterated, or the cast fails and is logged as null. Matching is on
			// branch ids, so a link to any iteration of either branch is found.
			long bId_from = VersionControlHelper.getBranchIdentifier((Iterated)from);
			long bId_to   = VersionControlHelper.getBranchIdentifier((Iterated)to);


            QuerySpec       qs  = new QuerySpec(cl);
            SearchCondition sc = null;


            sc = new SearchCondition(cl, "roleAObjectRef.key.branchId", SearchCondition.EQUAL, Long.valueOf(bId_from));
            qs.appendWhere(sc);
            qs.appendAnd();
            sc = new SearchCondition(cl, "roleBObjectRef.key.branchId", SearchCondition.EQUAL, Long.valueOf(bId_to));



            qs.appendWhere(sc);

            QueryResult qr = PersistenceHelper.manager.find(qs);

            if (qr.hasMoreElements()) {
                rel = (VersionToVersionLink)qr.nextElement();
            }
        } catch (Exception e) {
            LogHelper.devExc(e, "findAlreadyImportedV2VLink: from=<"+from+">, to=<"+to+">");
        }

        return rel;
    }




    /**
     * Deprecated. Please use the one with AdminDomainRef
     *
     * Get folder with folderName. If the folder does not exist it will be created.
     *
     * @param    folderName
     * @param    container for find or/and create a folder.
     * @return                     Folder with folderName.
     */
    @Deprecated
    public static  	Folder getFolder(String folderName, WTContainerRef cont)
        throws WTException {
    		
    		if (LOGGER.isDebugEnabled()){
    		    LOGGER.debug("getFolder(String folderPath, WTContainerRef cont) is DEPRECATED. See stacktrace to find the caller!!!");
    		}
    		// A stack trace is always printed, whatever the log level, so the caller can be found.
    		// The container's default domain is used.
    		new WTException().printStackTrace();
    		return getFolder(folderName, cont.getContainer().getDefaultDomainReference(), cont);
    }

    /**
     * Get folder with folderName. If the folder does not exist it will be created.
     *
     * @param    folderName
     * @param    container for find or/and create a folder.
     * @param    domain in this container for find or/and create a folder.
     * @return                     Folder with folderName.
     */
    public static  	Folder getFolder(String folderName, AdminDomainRef domain, WTContainerRef cont)
        throws WTException {
			
 		Folder folder = null;
		folder = getExistingFolder(folderName, cont);
		if (folder != null) {
			return folder;
		}
		return createFolder(folderName, domain, cont);

	}

	/**
	 * Synchronized on the class, so two threads cannot both pass the existence re-check below and
	 * create the same folder. The recursive getFolder call for the parent runs on the same thread
	 * and re-enters this monitor.
	 */
	private static synchronized Folder createFolder(String folderName, AdminDomainRef domain, WTContainerRef cont)
		throws WTException {
			
 		Folder folder = null;
 		try {
			// if multiple concurrent requests try to create the same folder, only one request "wins"
			// the other requests get the existing folder assuming that their first methods returned no folder.
			folder = getExistingFolder(folderName, cont);
			if (folder != null) {
				return folder;
			}
			LogHelper.userLog("folder_does_not_exist", folderName);
			// The position of the last '/' decides cabinet or subfolder. "/Default" gives 0 and
			// "Default" gives -1, so both are cabinets. "/Default/A" gives 8, so the parent is
			// "/Default".
			int separatorIndex = folderName.lastIndexOf('/');
			// find out, if we have to create a cabinet or a subfolder
			boolean isRoot = (separatorIndex <= 0);
			if (isRoot) {
				log("getFolder 02a createCabint=<"+folderName+">");
				folder = runTask(() -> {
					// Only the cabinet name is passed, without the leading '/', so "/Default"
					// becomes "Default". An empty folderName reaches this line and throws on
					// charAt(0).
					String cabinetName = (folderName.charAt(0) == '/')
						? folderName.substring(1)
						: folderName;
					AdminDomainRef domainRef = domain;
					if (domainRef == null) {
						domainRef = cont.getContainer().getDefaultDomainReference();
						log("Null domain, using business domain");
					}
					return (Folder)FolderHelper.service.createCabinet(cabinetName, domainRef, "", cont);
				});
				LogHelper.userLog("cabinet_created", folderName);
				log("getFolder 03a cabinet has been created=<"+folder.getFolderPath()+">");
			} else {
				log("getFolder 02 createSubFolder=<"+folderName+">");
				// The parent path is resolved or created first, all the way up to the cabinet,
				// before the leaf can be created under it.
				getFolder(folderName.substring(0, separatorIndex), domain, cont);
				// The lock is taken only after the parent chain exists and only around subfolder
				// creation. The cabinet branch never takes it, so the finally block unlocks only
				// when it is held.
				FOLDER_CREATION_LOCK.lock();
				folder = runTask(() -> {
					return (Folder)  FolderHelper.service.createSubFolder(folderName, cont);
				});
				LogHelper.userLog("folder_created", folderName);
				log("getFolder 03 folder has been created=<"+folder.toString()+">");
			}
		} finally {
			// The unlock happens only if this thread locked, so this runs on both branches and on
			// exceptions without an IllegalMonitorStateException.
			if (FOLDER_CREATION_LOCK.isHeldByCurrentThread()) {
				FOLDER_CREATION_LOCK.unlock();
			}
		}
	    return folder;
	}

	/**
	 * With no import context or no current executor, the job runs inline on the calling thread.
	 * Otherwise the executor runs it. WTException passes through unchanged, and any other
	 * exception is wrapped in a WTException.
	 */
	public synchronized static <K> K runTask(Callable<K> task)
			throws WTException {
		try {
			CommonAttributeCreationJob job = new CommonAttributeCreationJob<>(task);
			ImportContext ctx = ImportContext.getImportContext();
			if (ctx == null || ctx.getCurrentImportExceutor() == null) {
				return (K) job.call();
			}
			return (K) ctx.getCurrentImportExceutor().executeTask(job);
		} catch (WTException e) {
			throw e;
		} catch (Exception e) {
			throw new WTException(e);
		}
	}

	private static Folder getExistingFolder(String folderName, WTContainerRef cont)
		throws WTException {
		Folder folder = null;
		try {
			folder = FolderHelper.service.getFolder(folderName, cont);
		} catch (FolderNotFoundException fe) {
			log("Error finding folder [" + folderName + "]. Creating folder in container " + cont.getContainer().getName() + " !!!");
		}
		return folder;
	}


    /**
     * Deprecated. Please use the one with AdminDomainRef
     *
     * Get folder with folder. If the folder does not exist it will be created.
     *
     * @param    folder
     * @return                     Folder with folder.
     */
    public static  	Folder getFolder(String folder)
        throws WTException {
        	
    		if (LOGGER.isDebugEnabled()){
    		    LOGGER.debug("getFolder(String folderPath) is DEPRECATED. See stacktrace to find the caller!!!");
    		}
    		// A stack trace is always printed, whatever the log level. The folder is resolved in
    		// the classic container and its default domain.
    		new WTException().printStackTrace();
			WTContainerRef cont = WTContainerHelper.service.getClassicRef();
			return getFolder(folder, cont.getContainer().getDefaultDomainReference(), cont);

    }

    /**
     * Passes a null default to the two-argument getIxbProperty.
     */
    public static String getIxbProperty(String ixbProperty)
        throws WTException {
        return getIxbProperty(ixbProperty, null);
    }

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
            try {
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
            return mf;
            } finally {
                fo.close();
            }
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
        String number = objElem.getValue("number");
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
            String versionId = objElem.getValue("versionInfo/versionId");
            WTContainerRef containerRef = getContainerRefFromImporter(objElem, importer);
            // The version id can come from the XML directly or be derived from versionPosition. If
            // neither yields one, the lookup ends with null instead of querying on number alone.
            if (versionId == null) {
                //Incase the versionId is not present, try to fetch it from the version position.

                try {
                    String versionPosition = objElem.getValue("versionInfo/versionPosition");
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

            String viewName = objElem.getValue("view");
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

                WTContainerRef compatibleNameSpace = importer.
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
                String organizationId = objElem.getValue("organizationId");
                WTOrganization org = null;
                // A masked organization id falls back to the organization name. If both are masked
                // or absent, no organization filter is added.
                if (organizationId != null && !"(Secured information)".equals(organizationId)) {
                    org = getOrganizationByGlobalOrgId(organizationId);
                } else {
                    String organizationName = objElem.getValue("organizationName");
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
        String number = objElem.getValue("number");
        qs.appendWhere(new SearchCondition(searchCls, "master>number", "=", number));
        String versionId = objElem.getValue("versionInfo/versionId");
        if (versionId == null) {
            //Incase the versionId is not present, try to fetch it from the version position.

            try {
                String versionPosition = objElem.getValue("versionInfo/versionPosition");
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
            String oneoffVersion = objElem.getValue("versionInfo/oneOffVersionId");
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

        String viewName = objElem.getValue("view");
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
                String number = objElem.getValue("number");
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
                WTContainerRef compatibleNameSpace = WTContainerRef.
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


	/**
	 * An utility method to get a mapping of the given {@link IxbElement}s to the actual {@link Mastered} objects found in PS
	 * @param persistableClass Class to be queried
	 * @param elsToBeProcess Elements with the details (number, organization) of their master objects
	 * @param property Attribute that is compared with the number
	 * @param containerRef containerRef Container Ref to get the target container
	 * @param importer Importer
	 * @return Map of {@link IxbElement} and {@link Mastered}
	 * @throws WTException
	 */
	@SuppressWarnings("rawtypes")
	public static Map<IxbElement, Mastered> getMasterObjectsOfNumbers(Class persistableClass, Map<IxbElement, MasterObjectDetails> elsToBeProcess, String property,  WTContainerRef containerRef, Importer importer)
			throws WTException {

		// Every element handed in ends up as a key of this map, mapped to its master or to null;
		// an empty input returns this empty map rather than null.
		Map<IxbElement, Mastered> elsProcessedWithRealObj = new HashMap<IxbElement, Mastered>();
		if (elsToBeProcess.isEmpty())
			return elsProcessedWithRealObj;
		Map<String, List<IxbElement>> masterObjectDetailsMap = new HashMap<String, List<IxbElement>>();
		// Number conditions are batched into one query per 1000 elements, so 2500 elements give
		// three queries of 1000, 1000 and 500 conditions.
		final int MAX_QUERY_ROWS = 1000;
		try {
			QuerySpec qs = null;
			Set<IxbElement> ixelList = elsToBeProcess.keySet();
			Set<IxbElement> ixelListCopy = new HashSet<IxbElement>();
			int index = 0;
			boolean batchHasCondition = false;
			for (Iterator<IxbElement> iterator = ixelList.iterator(); iterator.hasNext(); index++) {
				// index counts the elements taken from the iterator, so a new QuerySpec is started
				// at 0, 1000, 2000 and so on.
				if (index % MAX_QUERY_ROWS == 0) {
					// ixelListCopy holds only the current batch, so that after its query the
					// unmatched elements of that batch can be mapped to null.
					ixelListCopy = new HashSet<IxbElement>();
					batchHasCondition = false;
					qs = new QuerySpec(persistableClass);
					// For contained classes the search is limited to the namespace container
					// derived for the class from the given container, not to the given container
					// itself.
					if (WTContained.class.isAssignableFrom(persistableClass)) {
						ContainerSpec containerSpec = new ContainerSpec();
						WTContainerRef targetCtrRef = importer.newWTContainerRef(
								WTContainerHelper.service.getNamespace(persistableClass, containerRef.getContainer()));
						log("Namespace for container " + getPathOfContainer(containerRef) + "and class "
								+ persistableClass.getName() + " is " + getPathOfContainer(targetCtrRef));
						containerSpec.addSearchContainer(targetCtrRef);
						containerSpec.setFilterByNamespace(true);
						qs.setAdvancedQueryEnabled(true);
						qs.appendWhere(WTContainerHelper.getWhereContainerIn(containerSpec, persistableClass), 0);
						qs.appendAnd();
						// This open paren groups all number conditions of the batch, so the OR
						// chain stays under the container condition.
						qs.appendOpenParen();
					}
				}
				IxbElement element = iterator.next();
				ixelListCopy.add(element);
				MasterObjectDetails mocStrings = elsToBeProcess.get(element);
				String number = mocStrings.getNumber();
				// Several elements may carry the same number; all of them are kept so that one
				// found master is mapped to each of them.
				List<IxbElement> elements = masterObjectDetailsMap.get(number);
				if (elements == null) {
					elements = new ArrayList<IxbElement>();
					masterObjectDetailsMap.put(number, elements);
				}
				elements.add(element);

				// A failed number integrity check is tolerated when a number conflict resolver is present;
				// the element is then mapped to null
				boolean validateNumber = false;
				try {
					validateNumber = checkIntegrityAttributeXml(number, "number");
				} catch (LogHelper.IxbException ixbException) {
					if (!isNumberConflictResolverPresent()) {
						throw ixbException;
					}
				}
				if (!validateNumber) {
					elsProcessedWithRealObj.put(element, null);
				} else {
					SearchCondition sc = null;
					SearchCondition scNumber = null;
					WTOrganization wtOrg = mocStrings.getOrg();
					// The organization condition is added only for organization owned classes whose
					// element has an organization; otherwise the number alone is matched.
					if (OrganizationOwned.class.isAssignableFrom(persistableClass) && wtOrg != null) {
						long oid = PersistenceHelper.getObjectIdentifier(wtOrg).getId();
						sc = new SearchCondition(persistableClass, "organizationReference.key.id",
								"=", oid);
					}
					scNumber = new SearchCondition(persistableClass, property, "=", number, false);
					// OR joins the conditions of the elements of a batch.
					if (batchHasCondition) {
						qs.appendOr();
					}
					qs.appendOpenParen();
					if (sc != null) {
						qs.appendWhere(sc);
						qs.appendAnd();
					}
					qs.appendWhere(scNumber);
					qs.appendCloseParen();
					batchHasCondition = true;
				}
				// The query runs only at the end of a batch (index 999, 1999, ...) or after the
				// last element, and only if the batch holds a condition; otherwise conditions keep
				// being collected.
				if (!batchHasCondition || !(index != 0 && (index + 1) % MAX_QUERY_ROWS == 0 || !iterator.hasNext())) {
					continue;
				}
				if (WTContained.class.isAssignableFrom(persistableClass)) {
					qs.appendCloseParen();
				}
				log("getMasterObjectOfNumber query : " + qs.toString());
				QueryResult qr = PersistenceHelper.manager.find(qs);
				while (qr.hasMoreElements()) {
					Mastered masteredObject = (Mastered) qr.nextElement();
					Class<?> currentClass = masteredObject.getClass();
					// Only objects of exactly the queried class are mapped; subclass instances
					// that match the query are only logged.
					if (currentClass.equals(persistableClass)) {
						// getNumber is looked up on the concrete class, and its result keys back
						// into masterObjectDetailsMap, so matching is on the exact number string.
						Method m = currentClass.getMethod("getNumber");
						String result = (String) m.invoke(masteredObject);
						List<IxbElement> elementsList = masterObjectDetailsMap.get(result);
						if (elementsList != null) {
							for (IxbElement e : elementsList) {
								elsProcessedWithRealObj.put(e, masteredObject);
							}
						}
					} else if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Found object " + getDisplayIdentityForIxb(masteredObject)
								+ "of the same identity in subclass: " + masteredObject.getClass() + " of target class "
								+ persistableClass);
						LOGGER.debug("This may result in uniqueness error!!!");
					}
				}
				// Elements of this batch with no matching master are mapped to null.
				Set<IxbElement> temp = new HashSet<IxbElement>(ixelListCopy);
				temp.removeAll(elsProcessedWithRealObj.keySet());
				for (IxbElement e : temp)
					elsProcessedWithRealObj.put(e, null);
			}
			return elsProcessedWithRealObj;
		} catch (Exception e) {
			// The exception is passed to LogHelper.devExc; if that returns, the method returns
			// null instead of a partial map.
			LogHelper.devExc(e, "getMasterObjectOfNumber: class=<" + persistableClass.getName() + ">");
		}
		return null;
	}

	/**
	 * Of these fields, getMasterObjectsOfNumbers reads only the number and the organization.
	 */
	static class MasterObjectDetails {
		private Class masterObjectClassName;
		private String number;
		private WTContainerRef containerRef;
		private WTOrganization org;

		public Class getMasterObjectClassName() {
			return masterObjectClassName;
		}

		public void setMasterObjectClassName(Class masterObjectClassName) {
			this.masterObjectClassName = masterObjectClassName;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public WTContainerRef getContainerRef() {
			return containerRef;
		}

		public void setContainerRef(WTContainerRef containerRef) {
			this.containerRef = containerRef;
		}

		public WTOrganization getOrg() {
			return org;
		}

		public void setOrg(WTOrganization org) {
			this.org = org;
		}

	}


	/**
	 * The link end is identified by its ufid, falling back to localId; the not-create list is
	 * consulted only when isCheckForOnlyNotCreate is true.
	 */
	public static boolean isLinkIgnored(IxbElement ele, Importer importer, String refobjName, boolean isCheckForOnlyNotCreate) throws WTException {
		IxbElement refobjel = ele.getElement(refobjName);

		Vector<String> ignoredVector = importer.getIgnoredObjects();
		Vector<String> onlyNotCreateVector = importer.getNotCreateLinkObjects();

		String refNewUfid = refobjel.getValue("ufid");
		if (refNewUfid == null) {
			refNewUfid = refobjel.getValue("localId");
		}

		return (ignoredVector.contains(refNewUfid) || (onlyNotCreateVector.contains(refNewUfid) && isCheckForOnlyNotCreate));
	}


	/**
	 * An utility method to get the object referenced by the end element in the given link element of the source object
	 * The link element (referred by <code>refObjName</code>) present in the source object will contain an end element describing the other end of the link
	 * This end element can either exist in the Importing XML, or in the target system (PS)
	 * See to it that a link element, say refObjName, in a source IxbElement would look like this :<br/>
	 * <pre>
	 * &lt;multiStateObjectList&gt;
	 * 	&lt;learnCycleObject&gt;
	 * 	...
	 * 	&lt;/learnCycleObject&gt;
	 * &lt;/multiStateObjectList/&gt;
	 * </pre>
	 *
	 * This will be obtained as :	<code> IxbElement refObjEl = element.getElement("multiStateObjectList");</code>
	 * So a <code>refObjName</code> parameter here will be "multiStateObjectList"
	 *
	 * @param element Source IxbElement
	 * @param importer Importer
	 * @param refObjName Name of link element which contains the {@link IxbElement} describing the other end of link i.e., end element
	 * @param importFlag boolean value indicates whether the object can be imported or not
	 * @param class1 name of class for the end of the link
	 *
	 * @return Object present in the target system which is at the other end of the link
	 * @throws WTException
	 *
	 * @deprecated Use {@link #getEndOftheLink(List, Importer,String, boolean, Class) getEndOftheLink} instead
	 *
	 */
	@Deprecated
	public static Persistable getEndOftheLink(IxbElement element, Importer importer, String refObjName, boolean importFlag, Class class1) throws WTException {
		// Delegates to the list form; returns null when that returns null or has no entry for the
		// element.
		Object objRef = null;
		List<IxbElement> lstElement = new ArrayList<IxbElement>();
		lstElement.add(element);

		@SuppressWarnings("unchecked")
		Map<IxbElement, Persistable> hmObjRef = getEndOftheLink(lstElement, importer, refObjName, importFlag, class1);

		if (hmObjRef != null) {
			objRef = hmObjRef.get(element);
		}

		return (Persistable)objRef;
	}


	/**
	 * An utility method to get the map of source element and the object referenced by the end element in the given link element
	 * from the corresponding source object
	 * The link element (referred by <code>refObjName</code>) present in the source object will contain an end element describing the other end of the link
	 * This end element can either exist in the Importing XML, or in the target system (PS)
	 * See to it that a link element, say refObjName, in a source IxbElement would look like this :<br/>
	 * <pre>
	 * &lt;multiStateObjectList&gt;
	 * 	&lt;learnCycleObject&gt;
	 * 	...
	 * 	&lt;/learnCycleObject&gt;
	 * &lt;/multiStateObjectList/&gt;
	 * </pre>
	 *
	 * This will be obtained as :	<code> IxbElement refObjEl = element.getElement("multiStateObjectList");</code>
	 * So a <code>refObjName</code> parameter here will be "multiStateObjectList"
	 *
	 * @param lstElements List of source IxbElement
	 * @param importer Importer
	 * @param refObjName Name of link element which contains the {@link IxbElement} describing the other end of link i.e., end element
	 * @param importFlag boolean value indicates whether the object can be imported or not
	 * @param class1 name of class for the end of the link
	 *
	 * @return Map of Source IxbElement and Object present in the target system which is at the other end of the link
	 * @throws WTException
	 *
	 */
	public static Map<IxbElement, Persistable> getEndOftheLink(List<IxbElement> lstElements, Importer importer, String refObjName, boolean importFlag, Class class1) throws WTException {

		Map<IxbElement, Persistable> hmResult = null;

		// Returns null, not an empty map, when the list is null or empty, or the importer or
		// refObjName is null.
		if (lstElements != null && !lstElements.isEmpty() && importer != null && refObjName != null) {
			hmResult = new HashMap<IxbElement, Persistable>();
			Map<IxbElement, IxbElement> hmEndElements = new HashMap<IxbElement, IxbElement>();

			for (IxbElement element : lstElements) {
				IxbElement element2 = element.getElement(refObjName);
				IxbElement objRefEl = element2;
				String ufid = objRefEl.getValue("ufid");
				boolean isUfid = true;
				if (ufid == null) {
					ufid = objRefEl.getValue("localId");
					isUfid = false;
				}
				Object objectRef = null;
				IxbElement endElement = null;
				// With a ufid, or when importing is allowed, the end element is resolved through
				// the importer; a localId-only reference without importFlag uses the link element
				// itself.
				if(isUfid || importFlag) {
					endElement = importer.getElementForEndOfLink(element2, ufid);
				}
				else {
					endElement = element2;
				}

				// A localId-only reference with importFlag is looked up as a master by number, in
				// the target container or in the container mapped from the element's
				// "<refObjName>_CONTAINER_PATH" value.
				if (!isUfid && importFlag) {
					WTContainerRef wtcontRef = importer.getTargetContainerRef();
					String containerPath = element.getValue(refObjName + "_CONTAINER_PATH");

					if (containerPath != null) {
						Hashtable<String, WTContainerRef> hashtable = importer.getContainerMapping();
						if (hashtable != null) {
							WTContainerRef refTemp = hashtable.get(containerPath);
							if (refTemp != null) {
								wtcontRef = refTemp;
							}
						}
					}

					objectRef = getMasterObject(class1, "number", ufid, wtcontRef);
					hmResult.put(element, (Persistable)objectRef);
				}
				else {
					// Keyed by end element: if two source elements give equal end elements, only
					// the last source stays in this map.
					hmEndElements.put(endElement, element);
				}
			}

			List<IxbElement> lstEndElements = new ArrayList<IxbElement>(hmEndElements.keySet());
			Map<IxbElement, Persistable> targetAssociatedList = getObjectByObjectReferenceElement(lstEndElements, importer);

			Set<Map.Entry<IxbElement, Persistable>> anEntrySet = targetAssociatedList.entrySet();
			Iterator<Map.Entry<IxbElement, Persistable>> iterator = anEntrySet.iterator();
			while (iterator.hasNext()) {
				Map.Entry<IxbElement, Persistable> entry = iterator.next();

				// Translates the resolved end element back to the source element that referenced
				// it.
				IxbElement element = hmEndElements.get(entry.getKey());

				hmResult.put(element, entry.getValue());
			}
		}

		return hmResult;
	}


	/**
	 * Get the Container Reference for the IxbElement.
	 * In an archive restore context the container is taken from the container oid or path in the xml.
	 * Otherwise the cached container of the master is used first, then the mapped container,
	 * then the target container of the importer, the container path from the xml
	 * and finally the container mapping.
	 *
	 * @param ixe IxbElement
	 * @param importer Importer
	 *
	 * @return WTContainerRef
	 * @throws WTException
	 */
	public static WTContainerRef getContainerRefFromImporter(IxbElement ixe, Importer importer) throws WTException {

		WTContainerRef cref = null;
		WTContainerRef masterCref = null;
		String masterUfid = ixe.getValue("masterUfid");
		if (masterUfid != null) {
			masterCref = importer.getCachedMasterContainerRef(masterUfid);
		}
		
		String containerPath = ixe.getValue("objectContainerPath");
		// In an archive restore the importer's target container is not used; a container oid in
		// the xml takes precedence over the container path.
		if(ArchiveHelper.isArchiveRestoreContext(importer)) { //object being imported by ObjectArchive
			// Do not use given target container ref. Get container using path or object ref.
			String container = ixe.getValue("objectContainerOid");
			if(container != null) {
				cref = importer.newWTContainerRef(getObjectIdentifierOfString(container));
			}
			else if (containerPath!= null) {
				cref = importer.getContainerRefFromPath(containerPath );
			}
			// When the master's cached container differs from the one in the xml, the master's
			// container wins.
			if(masterCref != null){
				if(cref == null || !cref.equals(masterCref)){
					LogHelper.devLog("The context of master does not match with context in the xml");
					cref = masterCref;
				}
				
			}
		}else{
			// Outside a restore the order is: master cache, mapped container, target container,
			// xml path when isUseContainerFromXML, then the container mapping.
			if(masterCref != null){
				return masterCref;
			}
			
			//Get the mapping 
			WTContainerRef mappedCon = getMappedContainer(ixe, importer);
			if (mappedCon != null) {
				return mappedCon;
			}
			
			//Setting target container as default
			cref = importer.getTargetContainerRef();
    
			//setting container info from xml as target - default 
			if (importer.isUseContainerFromXML()) {
				if(containerPath != null && !"".equalsIgnoreCase(containerPath)){
					cref = importer.getContainerRefFromPath(containerPath );
				}
			}
			
			//setting cross context linking
			Hashtable<String, WTContainerRef> hashtable = importer.getContainerMapping();
			// The container mapping is applied last, so it overrides both the target container and
			// the xml path.
			if (containerPath != null && hashtable != null) {
				WTContainerRef refTemp = hashtable.get(containerPath);
				if (refTemp != null) {
					cref = refTemp;
				}
			} 
		}
     
     // A missing container is reported as user error "container_ref_not_found" with the container
     // path.
     if(cref == null){
    	LogHelper.userError("container_ref_not_found", new Object[]{containerPath});
     }

		return cref;
	}

	/**
	 * getMappedContainer is used to get the mapped conatainer 
	 * from the xml
	 * @param ixe
	 * @param importer Importer
	 * @return WTContainerRef
	 * @throws WTException
	 */
	public static WTContainerRef getMappedContainer(IxbElement ixe, Importer importer)throws WTException{
		
		WTContainerRef cref = null;
		// Without mapping needed on the importer this always returns null.
		if (importer.isNeedMapping()) {
			String containerPath = ixe.getValue("objectContainerPath");
			if (containerPath == null)
				return null;
			String publicCon = WTMessage.getLocalizedMessage(accessResource.class.getName(),"18");
			// A path equal to localized message "18" of accessResource is not mapped; null is
			// returned.
			if (containerPath.equalsIgnoreCase(publicCon))
				return cref;
			try {
				cref = importer.getContainerRefFromPath(containerPath);
			} catch (ContainerPathException e) {
				// if container is not mapped then skip the error found while obtaining it in this method
			}
		}
		return cref;
	}
	
	/**
	 * Returns the path of the container.
	 *
	 * @return Name
	 * @throws WTException
	 */
	public synchronized static String getPathOfContainer(WTContainerRef containerRef) throws WTException {

		// Access enforcement is switched off so the path can be read regardless of the session
		// user's rights, and restored in finally even if getPath throws.
		boolean oldSetting = SessionServerHelper.manager.setAccessEnforced(false);
		try {
			return WTContainerHelper.getPath(containerRef);
		} finally {
			SessionServerHelper.manager.setAccessEnforced(oldSetting);
		}
	}


	/**
	 * Returns a reference to the WTContainer whose path has been specified
	 * @param path Path of the container
	 *
	 * @return  WTContainerRef
	 * @throws WTException
	 */
	@Deprecated
	public static WTContainerRef getContainerOfPath(String path) throws WTException {
		log("getContainerOfPath() : path = " + path);
		return WTContainerHelper.service.getByPath(path);
	}


	/**
	 * Find whether PDMLink is installed and the given
	 * container is a PDMLink Product or Library
	 *
	 * @param wtContainerRef
	 * @return boolean
	 */
	public static boolean isRunningInPDMLink(WTContainerRef wtContainerRef) {
		WTContainer wtContainer = wtContainerRef.getContainer();
		// True only when PDMLink is installed and the container is a product or a library.
		if (InstalledProperties.isInstalled("Windchill.PDMLink")) {
			if (wtContainer instanceof PDMLinkProduct || wtContainer instanceof WTLibrary) {
				return true;
			}
		}
		return false;
	}


  /**
   * Returns a string representing the global identity of the owning organization of an object.
   * The string actually represents a "WTOrganizationIdentifier" of the organization.
   * Use method "getOrganizationByGlobalOrgId" to get the actual object.
   *
   * @param object The object in question.
   * @return  Org ID string. If there is no organization to the object the value is " ((null))".
   *
   * @see #getOrganizationByGlobalOrgId(String)
   */
  public static String getGlobalOrgIdForObject(OrganizationOwned object) {
    String result = " ((null))";

    WTOrganization org = object.getOrganization(); // Can be null.
    if (org != null) {
      result = getGlobalOrgIdForOrg(org);
    }

    return result;
  }


  /**
   * Returns a string representing the global identity of an organization.
   * The string actually represents a "WTOrganizationIdentifier" of the organization.
   * Use method "getOrganizationByGlobalOrgId" to get the actual object.
   * @param org    The organization.
   * @return String
   *
   * @see #getOrganizationByGlobalOrgId(String)
   */
  public static String getGlobalOrgIdForOrg(WTOrganization org) {
    // " ((null))" is returned when the organization, its identifier, its coding system or its
    // unique id is null.
    String result = " ((null))";

    if (org != null) {
      WTOrganizationIdentifier orgId = org.getOrganizationIdentifier();
      if (orgId != null) {
        String scheme = orgId.getCodingSystem();
        String oid = orgId.getUniqueIdentifier();
        if (scheme != null && oid != null) {
          // E.g. coding system "ABC" and id "42" give "ABC$42", the form getGlobalOrgIdOfString
          // splits again.
          result = scheme + '$' + oid;
        }
      }
    }

    return result;
  }


  /**
   * Gets organization of the input string.
   *
   * @param  name Name of the organization
   * @return  <code>WTOrganization</code>
   * @exception  WTException
   */
  public static WTOrganization getWTOrganizationByName(String name) throws WTException {
    WTOrganization orgObj = null;

    String defSvc = OrganizationServicesHelper.manager.getDefaultDirectoryService();
    // The lookup is restricted to the default directory service.
    GenericDirectoryContextProvider contextProvider = new GenericDirectoryContextProvider(new String[]{defSvc});
    orgObj =  OrganizationServicesHelper.manager.getOrganization(name, contextProvider);
    if(null!=orgObj)
    	log("Found the organization by the name <" + name + ">");

    return orgObj;
  }


  /**
   * Returns a WTOrganization corresponding to an identifier.
   *
   * @param orgId    Identifier string of the organization. This must be
   *                 a result of the function "getGlobalOrgIdForOrg".
   *
   * @return  Organization.
   *
   * @exception  WTException
   *
   * @see #getGlobalOrgIdForOrg(WTOrganization)
   */
  public static WTOrganization getOrganizationByGlobalOrgId(String orgId) throws WTException {
    return getOrganizationByGlobalOrgId(getGlobalOrgIdOfString(orgId));
  }


  /**
   * Returns a WTOrganization corresponding to an identifier.
   *
   * @param orgId    Identifier of the organization.
   *
   * @return  Organization.
   *
   * @exception  WTException
   *
   * @see #getOrganizationByGlobalOrgId(String)
   */
  public static WTOrganization getOrganizationByGlobalOrgId(WTOrganizationIdentifier orgId) throws WTException {
    return OrganizationServicesHelper.getOrganizationByOrgId(orgId);
  }


  /**
   * Returns a WTOrganizationIdentifier corresponding to an string.
   *
   * @param orgId    Identifier string of the organization.
   *
   * @return  Identifier.
   *
   * @exception  WTException
   *
   * @see #getGlobalOrgIdForObject(OrganizationOwned)
   */
  public static WTOrganizationIdentifier getGlobalOrgIdOfString(String orgId) throws WTException {
    log("getGlobalOrgIdOfString: " + orgId);
    WTOrganizationIdentifier result = null;

    if (orgId != null) {
      // $ separates the coding scheme and the identity.
      int i = orgId.lastIndexOf('$');
      // i < 1 covers both a missing '$' and a leading one.
      if (i < 1 || i > orgId.length() - 1) {
        LogHelper.userError("invalid_org_id_format", orgId);
      }
      String scheme = orgId.substring(0, i);
      String oid = orgId.substring(i+ 1);

      result = WTOrganizationIdentifier.newWTOrganizationIdentifier();
      try {
        result.setCodingSystem(scheme);
        result.setUniqueIdentifier(oid);
      } catch (Exception e) {
        // A failure in the setters is only logged; the identifier is returned as far as it was
        // set.
        LogHelper.devExc(e, "");
      }
    }

    return result;
  }

  /**
   * <p>
   * Checks if a given xml element should be ignored during action "modify" or not.
   *
   * @param object Persistable object
   * @param ixbElement IxbElement
   * @param importer {@link Importer}
   *
   * @return True if attribute should be ignored.
   */
  public static boolean shouldIgnoreAttributeConflict(Object object, IxbElement ixbElement, Importer importer) throws WTException {
    return IgnorableElementsHolder.canIgnoreConflict(object, ixbElement, importer);
  }


  /**
   * <p>
   * Checks if a given xml element should be ignored during action "modify" or not.
   *
   * @param object Persistable object
   * @param element IxbElement
   * @param elementName Attribute element name as in BO xml mapping file
   * @param importer {@link Importer}
   *
   * @return True if attribute should be ignored.
   */
  public static boolean shouldIgnoreAttributeConflict(Object object, IxbElement element, String elementName, Importer importer) throws WTException {
    // The container is resolved by getContainerRefFromImporter, so the same precedence rules
    // apply.
    return IgnorableElementsHolder.canIgnoreConflict(object, element.getElement(elementName), getContainerRefFromImporter(element, importer));
  }
  
  public static boolean shouldIgnoreAttribute(IxbElement ixe, String elementName, WTContainerRef cRef)throws WTException{
    // No object is passed, so only the element and the container take part in the check.
    return IgnorableElementsHolder.canIgnoreConflict(null, ixe.getElement(elementName), cRef);
  }


  /**
   * Returns the execution action name for the given {@link IxbElement}.
   * In an archive restore context the action is "Restore".
	 *
	 * @param ele {@link IxbElement}
	 * @param importer {@link Importer}
	 * @return Action name as string
	 * @throws WTException
	 */
	public static String getActionName(IxbElement ele, Importer importer) throws WTException {
		String actionName = "";
		// In an archive restore the action is always "Restore", whatever the xml says.
		if(ArchiveHelper.isArchiveRestoreContext(importer)){
			actionName = "Restore";
		} else {
			actionName = getActionName(ele, false);
		}
		return actionName;
	}


  /**
   * @deprecated Use {@link #getActionName(IxbElement, boolean)}
   */
	@Deprecated
  public static String getActionName(IxbElement ele) throws WTException {
    return getActionName(ele, false);
  }


  /**
   * Returns the execution action name for the given {@link IxbElement}.
   *
   * @param ele {@link IxbElement}
   * @param isExport If method is called from export context. If true, it has special handling of null action.
   *
   * @return Action name as string
   *
   * @throws WTException
   */
  public static String getActionName(IxbElement ele, boolean isExport) throws WTException {
    String elementName = "actionInfo/action";
    String actionName = ele.getValue(elementName);
    if (actionName == null) {
      // A missing action defaults to "Export_NoAction" when exporting and to "PickExistingObject"
      // when importing.
      actionName = isExport ? "Export_NoAction" : "PickExistingObject";
    }
    return actionName;
  }


	/**
	 * Checks the property "wt.ixb.import.changeFolderAsInXML" to allow moving of location of object according to XML.
	 * The default value is false.
	 * Calls changeFolder method with the same persistable object.
	 *
	 * @param persistable Object
	 * @param ele {@link IxbElement}
	 * @param importer {@link Importer}
	 * @return Persistable object
	 * @throws WTException
	 */
	public static Persistable moveLocationIfNecessary(Persistable persistable, IxbElement ele, Importer importer) throws WTException {
		// The property defaults to false; a value in the importer's general context, when present,
		// overrides it.
		boolean canChangeFolder = getIxbProperty("wt.ixb.import.changeFolderAsInXML", false);
		Boolean changeLoc = (Boolean) importer.generalContext.get("changeFolderAsInXML");
		if(changeLoc != null)
			canChangeFolder = changeLoc;
		log("moveLocationIfNecessary = " + canChangeFolder);
		if (canChangeFolder && persistable instanceof wt.folder.Foldered) {
			WTContainerRef wcref = IxbHndHelper.getContainerRefFromImporter(ele, importer);
			String domainName = ele.getValue("domainName");
			// A domain shown as "(Secured information)" is replaced by the default domain of the
			// object's container.
			if ("(Secured information)".equals(domainName)) {
				domainName = wcref.getReferencedContainer().getDefaultDomain().getName();
			}
			String folderPath = getFolderPathWithReplacedCabinet(ele, wcref, importer, true);

			// A null or empty folder path leaves the object where it is.
			if (folderPath != null && !folderPath.isEmpty()) {
				Folder folder = IxbHndHelper.getFolder(folderPath, IxbHndHelper.getDomainRef(domainName,
						wcref), wcref);
				log("Moving location of object to " + folder);
				try {
					persistable = FolderHelper.service.changeFolder((Foldered)persistable, folder);
				} catch (FolderException fexp) {
					String fexpMsg = fexp.getLocalizedMessage(false);
					LogHelper.IxbUserException ixe = new LogHelper.IxbUserException(fexpMsg);
					ixe.setStackTrace(fexp.getStackTrace());
					LogHelper.devExc(ixe, fexpMsg);
				}
			}
		}
		return persistable;
	}


	/**
	 * Checks the property "wt.ixb.import.changeFolderAsInXML" to allow moving of location of object according to XML.
	 * Collects the folders to be changed and then performs a batch updation after scanning through all the {@link Persistable}s loaded.<br/><br/>
	 * The batch variant of changeFolder accepts a {@link WTValuedHashMap}, hence we use it
	 * unlike the case of the same method in {@link IxbHndHelper#moveLocationIfNecessary(Persistable, IxbElement, Importer)}
	 * which invokes the method with a simple {@link Persistable} and a {@link Folder}.
	 *
	 * @param persistableList List of persistables
	 * @param eleObjPairList List of {@link ElementObjectPair}s corresponding to {@link IxbElement}s from which the {@link Persistable}s in persistableList are loaded
	 * @param importer {@link Importer}
	 * @return List of Persistables
	 * @throws WTException
	 */
	public static WTList moveLocationIfNecessary(WTList persistableList, List<ElementObjectPair> eleObjPairList, Importer importer) throws WTException {

		WTValuedHashMap toMoveLocation = new WTValuedHashMap();
		boolean canChangeFolder = getIxbProperty("wt.ixb.import.changeFolderAsInXML", false);
		Boolean changeLoc = (Boolean) importer.generalContext.get("changeFolderAsInXML");
		if(changeLoc != null)
			canChangeFolder = changeLoc;
		log("moveLocationIfNecessary = " + canChangeFolder);
		if (canChangeFolder) {
			// A null list is treated as empty; eleObjPairList must be index-aligned with
			// persistableList, since element i describes persistable i.
			int objNum = persistableList == null ? 0 : persistableList.size();
			for (int i=0; i<objNum; i++) {

				Persistable persistable = (Persistable) persistableList.getPersistable(i);

				if (persistable instanceof wt.folder.Foldered) {

					ElementObjectPair eleObjPair = eleObjPairList.get(i);

					WTContainerRef wcref = IxbHndHelper.getContainerRefFromImporter(eleObjPair.element, importer);
					String domainName = eleObjPair.element.getValue("domainName");
					if ("(Secured information)".equals(domainName)) {
						domainName = wcref.getReferencedContainer().getDefaultDomain().getName();
					}
					AdminDomainRef domainRef = IxbHndHelper.getDomainRef(domainName, wcref);
					String folderPath = getFolderPathWithReplacedCabinet(eleObjPair.element, wcref, importer, true);

					if (folderPath == null || folderPath.isEmpty()) {
						continue;
					}
					Folder folder = IxbHndHelper.getFolder(folderPath, domainRef, wcref);
					Foldered foldered = (Foldered) persistable;
					// Objects already in the target folder and checked out objects are not moved.
					if (!foldered.getLocation().equals(folder.getFolderPath())
							&& (!(foldered instanceof Workable) || !WorkInProgressHelper.isCheckedOut((Workable) foldered))) {
						// Versioned objects are moved only from their latest iteration.
						if (foldered instanceof Versioned) {
							if (VersionControlHelper.isLatestIteration((Iterated)foldered)) {
								toMoveLocation.put(foldered, folder);
							}
						} else {
							toMoveLocation.put(foldered, folder);
						}
					}
				}
				persistableList.set(i, persistable);
			}
		}
		if (!toMoveLocation.isEmpty()) {
			// All collected moves are made in one batched changeFolder call.
			wt.folder.FolderHelper.service.changeFolder(toMoveLocation);
		}
		// The list is refreshed even when nothing was moved or moving is disabled.
		CollectionsHelper.manager.refresh(persistableList);
		return persistableList;
	}


	/**
	 * Returns the folder location from the xml; the cabinet is replaced when running in PDMLink
	 * @param ele {@link IxbElement}
	 * @param wtcontRef container Ref to get the target container
	 * @param importer Importer
	 * @param configure not used
	 *
	 * @return String folder path
	 * @throws WTException
	 */
	public static String getFolderPathWithReplacedCabinet(IxbElement ele, WTContainerRef wtcontRef, Importer importer, boolean configure) throws WTException {
		String folderPath = null;
		folderPath = ele.getValue("folderPath");
		// A null or empty folder path is returned unchanged.
		if (folderPath == null || folderPath.isEmpty()) {
			return folderPath;
		}
		// The cabinet is replaced only for PDMLink products and libraries.
		if (isRunningInPDMLink(wtcontRef)) {
			folderPath = replaceCabinet(folderPath);
		}
		return folderPath;
	}


	/*
	 * Replaces the cabinet of the folder path with the default cabinet,
	 * unless the path is in the system cabinet, and keeps the sub folders.
	 */
	private static String replaceCabinet(String folderPath) {
		// E.g. "/Foo/A/B" becomes the default cabinet followed by "/A/B"; a path in the system
		// cabinet keeps that cabinet.
		String cabinet = WTContainerHelper.DEFAULT_CABINET_NAME;
		String result = cabinet;
		String cabinetStr = getCabinetSubstring(folderPath);
		if(WTContainerHelper.SYSTEM_CABINET_NAME.equals(cabinetStr)){
			cabinet = cabinetStr;
		}
		// Ensures the leading slash whichever cabinet was chosen.
		if (cabinet.charAt(0) != '/') {
			cabinet = '/' + cabinet;
		}
		String subFolderStr = getSubFolderSubstring(folderPath);
		if(subFolderStr == null || subFolderStr.isEmpty()){
			result = cabinet;
		} else {
			result = cabinet + "/" + subFolderStr;
		}

		return result;
	}

	private static String getCabinetSubstring(String folderPath){
		// Searching from 1 skips the leading slash the path is expected to start with: "/Foo/A"
		// and "/Foo" both give "Foo".
		int index = folderPath.indexOf('/', 1);
		String cabinetStr = null;
		if(index < 0) {
			cabinetStr = folderPath.substring(1);
		} else {
			cabinetStr = folderPath.substring(1, index);
		}
		return cabinetStr;
	}

	private static String getSubFolderSubstring(String folderPath){
		String result = "";
		int index = folderPath.indexOf('/', 1);
		// "/Foo/A/B" gives "A/B"; "/Foo" and "/Foo/" give "".
		if(index < 0 || index == folderPath.length() - 1) {
			result = "";
		} else {
			result = folderPath.substring(index + 1, folderPath.length());
		}
		return result;
	}

	/**
	 * Returns the value of the property <code>attribute</code> as a String.
	 *
	 * @param object is a property value that is retrieved from an object
	 *
	 * @return String
	 */
	public static String getAttributeValueAsString(Object object) {
		String value = null;
		// FloatingPoint values go through Double.toString, so 2.5 gives "2.5".
		if (object instanceof FloatingPoint) {
			double temp = ((FloatingPoint) object).getValue();
			value = Double.toString(temp);
		} else if (object instanceof FloatingPointWithUnits) {
			FloatingPointWithUnits temp = (FloatingPointWithUnits) object;
			// The value and its units are joined by a single space.
			value = temp.getValue() + " " + temp.getUnits();
		}
		else {
			 // Any other object goes through string concatenation, so null gives "null".
			 value=object+"";
			}
		return value;
	}

  /** @exclude   */
  public static String getConstrRuleDataAsString(Serializable constrRuleData) {

    String returnVal = null;
    StringBuffer buffer = new StringBuffer();

    // A range renders as "[lower|upper]", e.g. "[1|10]". A discrete set renders as its elements
    // joined by '|', e.g. "[a|b|c]".
    if (constrRuleData instanceof AnalogSet) {
      Comparable lowerBound = ((AnalogSet) constrRuleData).getBoundingRange().getLowerBoundValue();
      Comparable upperBound = ((AnalogSet) constrRuleData).getBoundingRange().getUpperBoundValue();
      buffer.append('[').append(getAttributeValueAsString(lowerBound)).append('|')
            .append(getAttributeValueAsString(upperBound)).append(']');
      returnVal = buffer.toString();

    } else if (constrRuleData instanceof DiscreteSet) {
      Object[] bounds = ((DiscreteSet) constrRuleData).getElements();

      buffer.append('[');

      for (Object lowerBound : bounds) {
        buffer.append(getAttributeValueAsString(lowerBound)).append('|');
      }
      // Removes the '|' left after the last element.
      buffer.deleteCharAt(buffer.length() - 1);
      buffer.append(']');

      returnVal = buffer.toString();

    } else {
      // Any other value, null included, goes through string concatenation, so null becomes "null".
      returnVal = "" + constrRuleData;
    }

    return returnVal;
  }

  /** @exclude   */
  public static ClassificationNodeDefaultView getClassificationNodeDefaultViewByPath(String path) throws WTException {
    try {
      if (path != null && !"".equals(path)) {
        // The path is split on '/'. StringTokenizer skips empty tokens, so leading, trailing and
        // doubled slashes are ignored. The first name must match a root node, and each following
        // name must match a direct child of the node before it.
        StringTokenizer nodeNames = new StringTokenizer(path, "/", false);
        ClassificationNodeDefaultView resultView = null;

        String rootName = null;
        if (nodeNames.hasMoreElements())
          rootName = (String) nodeNames.nextElement();

        boolean isRootExists = true;
        QuerySpec qs = new QuerySpec(ClassificationNode.class);
        qs.appendWhere(new SearchCondition(ClassificationNode.class, "name", "=", rootName));
        qs.appendAnd();
        qs.appendWhere(new SearchCondition(ClassificationNode.class, "parentReference.key.classname", isRootExists));
        QueryResult qr = PersistenceHelper.manager.find(qs);
        ClassificationNodeNodeView startView = null;
        // Only the first matching root is used. If none is found, null is returned and the user
        // log reports it. A backslash in the name adds a hint about the path separator.
        if (qr.size() > 0) {
          ClassificationNode startNode = (ClassificationNode) qr.nextElement();
          startView = ClassificationObjectsFactory.newClassificationNodeNodeView(startNode);
        } else {
          LogHelper.userLog("classification_root_node_not_found", rootName);
          if (rootName != null && rootName.contains("\\")) {
            LogHelper.userLog("classification_node_path_message");
          }

          return resultView;
        }

        while (nodeNames.hasMoreElements()) {
          String nodeName = (String) nodeNames.nextElement();
          ClassificationNodeNodeView[] children =
            ClassificationHelper.service.getClassificationNodeChildren(startView);
          ClassificationNodeNodeView currentChild = null;
          for (ClassificationNodeNodeView child : children) {
            // Names are compared case-sensitively, and the first matching child wins.
            if (child.getName().equals(nodeName)) {
              currentChild = child;
              break;
            }
          }
          if (currentChild != null) {
            startView = currentChild;
          } else {
            LogHelper.userLog("classification_node_not_found", nodeName);
            if (nodeName != null && nodeName.contains("\\")) {
              LogHelper.userLog("classification_node_path_message");
            }

            resultView = null;
            return resultView;
          }
        }
        resultView = ClassificationHelper.service.getClassificationNodeDefaultView(startView);
        return resultView;
      }
    } catch (RemoteException exception) {
      throw new WTException(exception);
    }
    // Reached only for a null or empty path.
    return null;
  }

  /**
   * This method sets constraint paramater for DefaultAttributeContainer.
   * 
   * @param container DefaultAttributeContainer
   * 
   * @throws WTPropertyVetoException
   */
  public static void setContainerConstraintParameter(DefaultAttributeContainer container)
    throws WTPropertyVetoException {
    container.setConstraintParameter(getContainerConstraintParameter());
  }

  /**
   * This method returns constraint parameter for DefaultAttributeContainer.
   * 
   * @return Object which represents constraint paramater
   * 
   * @throws WTPropertyVetoException
   */
  public static Object getContainerConstraintParameter() throws WTPropertyVetoException {
    // Holds "CSM" followed by the facade's file-based attribute setting.
    // setContainerConstraintParameter installs this same value.
    Vector vect = new Vector();

    vect.add("CSM");
    vect.add(EPMCommonFacade.getFacade().getEditFileBasedAttributes());
    return vect;
  }

  public static boolean isViewVersion(IxbElement element) throws WTException {
    boolean isViewVersion = false;
    String viewVersion = element == null ? null : element.getValue("versionInfo/versionLevel");
    if (viewVersion != null) {
      try {
        // A versionLevel above 1 marks a view version: "2" gives true, "1" gives false. Missing or
        // non-numeric values give false.
        isViewVersion = Integer.parseInt(viewVersion) > 1;
      } catch (NumberFormatException ex) {
        // Do nothing.
      }
    }
    return isViewVersion;
  }

  /**
   * 
   * This method compare Content size from IXB file with previous iteration
   * 
   * @param mainEltIxbImage element which content item elements present in it.
   * @param importer object use to find the application import handler
   * @param contentIdToStreamIdMap Map<Long-StreamId, String-ContentId>. This map has to
   *        populated by the method while getting the content size from IXB file. This
   *        has to be sent to the method 'compareContentChecksums' to compare the
   *        content checksum
   * 
   * @return boolean true if size is same else false.
   * 
   * @throws WTException if any WT errors
   */
  public static boolean compareContentSizeFromXML(IxbElement mainEltIxbImage, Importer importer,
    HashMap<Long, String> contentIdToStreamIdMap) throws WTException {
    try {
      // Only ApplicationData items are compared. The method stops with false at the first size
      // mismatch, which leaves the stream-id map only partly filled, so compareContentChecksums
      // should only follow a true result.
      Enumeration content = mainEltIxbImage.getElements("contentItem");
      while (content.hasMoreElements()) {
        long sizeFrmXML = 0;

        IxbElement item = (IxbElement) content.nextElement();
        String contentType = item.getValue("contentType");

        if (!contentType.equals("ApplicationData"))
        // Only for Application Data Size we need to compare
        {
          continue;
        }

        String fileName = item.getValue("contentId");
        sizeFrmXML =
          ((ApplicationImportHandlerTemplate) importer.getApplicationImportHandler()).getSize(fileName);

        long sizeExisting = 0;
        String existingSize = item.getValue("size");
        // A missing size or " ((null))" means no recorded size. An error is logged, the item
        // counts as matching, and its stream id is still recorded.
        if (null != existingSize && !existingSize.equals(" ((null))")) {
          sizeExisting = Long.parseLong(existingSize);
          log("Size of Previous Iteration for Content Id <" + fileName + "> is: " + sizeExisting);
          log("Size from XML for Content Id <" + fileName + "> is: " + sizeFrmXML);

          if (sizeExisting != sizeFrmXML) {
            return false;
          }
        } else {
          LogHelper.userError("CONTENT_SIZE_NOT_FOUND", new Object[] { fileName });
        }
        String streamId = item.getValue("streamId");
        if ( streamId == null )
        {
          LogHelper.userError("NO_STREAM_ID_FOR_CONTENT_ID", new Object[] { fileName });
        } else {  
          // Keys are numeric stream ids and values are content ids. A non-numeric streamId throws
          // and is rethrown as WTException.
          contentIdToStreamIdMap.put((long) Long.valueOf(streamId), fileName);
        }
      }

      return true;

    } catch (Exception e) {
      throw new WTException(e);
    }
  }

  /**
   * This method compares content checksum of existing object with content checksum in
   * IXB file.
   * 
   * @param existingObject Object of latest iteration
   * @param mainEltIxbImage element which content item elements present in it.
   * @param importer object use to find the application import handler
   * @param contentIdToStreamIdMap Map<Long-StreamId, String-ContentId>. This map has to
   *        be populated by method 'compareContentSizeFromXML' while getting the content
   *        size from IXB file.
   * 
   * @return boolean true if content checksum is same else false.
   * 
   * @throws WTException if any WT errors
   */
  public static boolean compareContentChecksums(final Versioned existingObject, IxbElement mainEltIxbImage,
    Importer importer, HashMap<Long, String> contentIdToStreamIdMap) throws WTException {

    // contentIdToStreamIdMap must already hold the stream ids recorded by
    // compareContentSizeFromXML. A stream id missing from it is logged, and the lookup then runs
    // with a null content id.
    InputStream existingInputStream = null;

    // -1 is the failure marker. If either checksum is still -1 an error is logged, but the result
    // still comes from the equality test.
    long xmlCheckSum = -1;
    long existingVersionCheckSum = -1;
    try {                      
      ContentHolder contentHolder = ContentHelper.service.getContents((ContentHolder) existingObject);
      ArrayList contentsVector = new ArrayList(ContentHelper.getContentListAll(contentHolder));
      Iterator contentItr = contentsVector.iterator();
      while (contentItr.hasNext()) {
        ContentItem existingVersionContent = (ContentItem) contentItr.next();
        if (existingVersionContent instanceof ApplicationData) {
          closeStream(existingInputStream);
          existingInputStream = ((Streamed) ((ApplicationData) existingVersionContent).getStreamData().getObject())
            .retrieveStream();

          // Compute check sum value
          existingVersionCheckSum = ChecksumHelper.getChecksum(existingInputStream);
          long streamId = ((ApplicationData) existingVersionContent).getStreamId();
          String contentIdInFile = contentIdToStreamIdMap.get(streamId);
          if (contentIdInFile == null) {
            LogHelper.userError("NO_CONTENT_ID_FOR_STREAM_ID", new Object[] { streamId });
          }
          // Get an inputStream for file from transaction folder.
          closeStream(existingInputStream);
          existingInputStream =
            importer.getApplicationImportHandler().getContentAsInputStream(contentIdInFile);
          xmlCheckSum = ChecksumHelper.getChecksum(existingInputStream);
          log("Checksum of Previous Iteration for Content Id <" + contentIdInFile + "> is: " + existingVersionCheckSum);
          log("Checksum from XML for Content Id <" + contentIdInFile + "> is: " + xmlCheckSum);

          if (xmlCheckSum == -1 || existingVersionCheckSum == -1) {
            LogHelper.userError("ERROR_GETTING_CHECKSUM_FOR_CONTENT_ID", new Object[] { contentIdInFile });
          }
          // Returns false at the first mismatching item, and later items are not read.
          if (xmlCheckSum != existingVersionCheckSum) {
            return false;
          }
        }
      }
    } catch (PropertyVetoException e) {
      throw new WTException(e);
    } finally {
      if (existingInputStream != null) {
        try {
          existingInputStream.close();
        } catch (Exception e) {
          LOGGER.warn("Error while closing the stream", e);
        }
      }
    }
    return true;
  }

  private static void closeStream(InputStream stream) {
    if (stream != null) {
      try {
        stream.close();
      } catch (Exception e) {
        LOGGER.warn("Error while closing the stream", e);
      }
    }
  }

  /** @exclude   */
  public static void updateOwningRepository(Federatable fed, Repository owningrep) throws WTException {
    FederatableServerHelper.replaceOwningRepository(fed, owningrep);
  }

  /** @exclude   */
  public static String constructValueToBeMapped(String container, String gtinPath, String project) {

    // With container "C", project "P" and gtinPath "Docs", the result is "C/CABINET:P/Docs". With
    // a null project it is "C/" followed by gtinPath.
    StringBuffer tempBuffer = new StringBuffer();

    if (container != null) {
      tempBuffer.append(container);
    }

    if (gtinPath != null) {
      if (project != null) {
        // The project prefix is removed from gtinPath. If nothing remains, "/" is appended in its
        // place.
        if (gtinPath.startsWith(project)) {
          gtinPath = gtinPath.substring(project.length());
        }
        // The leading slash is dropped so that the CABINET: label carries the bare project name.
        if (project.startsWith("/")) {
          project = project.substring("/".length());
        }
        tempBuffer.append("/").append("CABINET:").append(project);
      }
      if (gtinPath.length() == 0) {
        gtinPath = "/";
      }
      tempBuffer.append("/").append(gtinPath);
    }

    return tempBuffer.toString();
  }

  /** @exclude   */
  public static String normalizeContext(String applContext) {
    String tempContext;
    // applContext must not be null. A non-empty segment is kept only if it starts with a mapped
    // prefix and has '=' past index 0, and all other segments are dropped. With key K mapped to
    // prefix V, the segment "V=Name" yields "/K/Name".
    String tmpArray[] = applContext.split("/");
    StringBuffer tempBuffer = new StringBuffer();

    for (String element : tmpArray) {
      if (!element.isEmpty()) {
        // HashMap order is unspecified. If two prefixes match one segment, it is not defined which
        // entry applies.
        for (Map.Entry<String, String> entry : CONTAINER_MAPPING.entrySet()) {
          String key = entry.getKey();
          String value = entry.getValue();

          if (element.startsWith(value) && element.indexOf("=") > 0) {
            // Skips the prefix plus one character, which assumes '=' directly follows the prefix.
            tempContext = element.substring(value.length() + "=".length());
            // Site segments add nothing, and an empty key adds only the name.
            if (key.length() > 0 && !"Site".equals(key)) {
              tempBuffer.append("/").append(key);
            }
            if (!"Site".equals(key)) {
              tempBuffer.append("/").append(tempContext);
            }
            break;
          }

        }

      }
    }

    return tempBuffer.toString();
  }

  /**
   * Clean up all caches related to the handler.
   * @exclude
   */
  public static void cleanUpHandlerCaches(Importer importer) throws WTException {
    // Releases the object-id locks in IXBOwnershipHelper's lock map through the local-id attribute
    // handler registered on importer.
    Map objIdLocks = IXBOwnershipHelper.getLockMap();
    ((ExpImpForLocalIdAttr) importer.attributeExporterImporterManager
      .getAttributeExporterImporter(ExpImpForLocalIdAttr.class)).removeObjectIdLocks(objIdLocks, importer);
  }

  /**
   * Function to check if the import is of type content only
   * @param importer, Importer
   * @return true, if we are doing Content only import 
   *           false, otherwise
   */
  public static boolean isContentOnlyContext(ExpImporter importer) throws WTException {
    return ExportImportFormatType.CONTENT_ONLY.equals(importer.getContextData().getFormatType());
  }

  /**
   * Gets IXBJarWriter instance with the compressed flag set to false.
   * 
   * @param file java.io.File
   * 
   * @exception java.io.IOException Exception occurred during the function.
   * 
   * @return wt.ixb.clientAccess.IXBJarWriter
   */
  public static synchronized IXBJarWriter getIXBJarWriterInstance(File file) throws IOException {
    return getIXBJarWriterInstance(file, false);
  }

  /**
   * Gets IXBJarWriter instance created based on the value of the compressed flag.
   * 
   * @param file java.io.File
   * @param compressed boolean
   * @exception java.io.IOException Exception occurred during the function.
   * 
   * @return wt.ixb.clientAccess.IXBJarWriter
   */
  public static synchronized IXBJarWriter getIXBJarWriterInstance(File file, boolean compressed) throws IOException {
    // The FileOutputStream is opened here and handed to the writer. Nothing in this method closes
    // it.
    return getIXBJarWriterInstance(new FileOutputStream(file), compressed);
  }

  /**
   * Gets IXBJarWriter instance with the compressed flag set to false.
   * 
   * @param outputStream java.io.OutputStream
   * 
   * @exception java.io.IOException Exception occurred during the function.
   * 
   * @return wt.ixb.clientAccess.IXBJarWriter
   */
  public static synchronized IXBJarWriter getIXBJarWriterInstance(OutputStream outputStream) throws IOException {
    return getIXBJarWriterInstance(outputStream, false);
  }

  /**
   * Gets IXBJarWriter instance created based on the value of the compressed flag.
   * 
   * @param outputStream java.io.OutputStream
   * @param compressed boolean
   * @exception java.io.IOException Exception occurred during the function.
   * 
   * @return wt.ixb.clientAccess.IXBJarWriter
   */
  public static synchronized IXBJarWriter getIXBJarWriterInstance(OutputStream outputStream, boolean compressed)
    throws IOException {
    // All the jar reader and writer factories are static synchronized. They share the class lock,
    // so they never run concurrently with each other.
    return new IXBJarWriter(outputStream, compressed);
  }

  /**
   * Gets the IXBJarReader instance.
   * 
   * @param file File for which the IXBJarReader is to be obtained.
   * 
   * @exception java.io.IOException Exception occurred during the function.
   * 
   * @return wt.ixb.clientAccess.IXBJarReader IXBJarReader will be
   *             returned.
   */
  public static synchronized IXBJarReader getIXBJarReaderInstance(File file) throws IOException {
    return new IXBJarReader(file);
  }

  /**
   * Gets the IXBJarReader instance.
   * 
   * @param fileName for which the IXBJarReader is to be obtained.
   * @exception java.io.IOException Exception occurred during the function.
   * 
   * @return wt.ixb.clientAccess.IXBJarReader IXBJarReader will be
   *             returned.
   */
  public static synchronized IXBJarReader getIXBJarReaderInstance(String fileName) throws IOException {
    return new IXBJarReader(fileName);
  }

  /**
   * Gets the IxbReadRepository instance.
   * 
   * @param file File for which the IxbReadRepository is to be obtained.
   * 
   * @exception java.io.IOException Exception occurred during the function.
   * 
   * @exception WTException
   * 
   * @return IxbReadRepository
   */
  public static synchronized IxbReadRepository getIxbJarRepositoryReaderInstance(File file)
    throws IOException, WTException {
    return new IxbJarRepository(file);
  }

  /**
   * Gets the IxbReadRepository instance.
   * 
   * @param fileName for which the IxbReadRepository is to be obtained.
   * @exception java.io.IOException Exception occurred during the function.
   * 
   * @exception WTException
   * 
   * @return IxbReadRepository
   */
  public static synchronized IxbReadRepository getIxbJarRepositoryReaderInstance(String fileName)
    throws IOException, WTException {
    return new IxbJarRepository(fileName);
  }

  /**
   * Deletes the given file if it lies under the IXB temporary directory.
   * 
   * @param tempFile The file to be deleted
   */
  public static void deleteIXBTempFile(File tempFile) {
    try {
      boolean deleteStatus = false;
      // Only files whose absolute path contains the IXB temp directory path are deleted. Any other
      // file, and null, is left alone and logged as not deleted.
      if (tempFile != null && tempFile.exists() && tempFile.getAbsolutePath().contains(IxbHelper.IXB_TEMPDIR_PATH)) {
        deleteStatus = tempFile.delete();
      }
      if (!deleteStatus) {
        LogHelper.devLog("deleteIXBTempFile:: Unable to delete temp file: " + tempFile);
      }
    } catch (Exception exc) {
      // Failures are only logged at dev level, never thrown.
      LogHelper.devLog("deleteIXBTempFile:: Error while deleting file: " + tempFile);
    }
  }

  /**
   * Delete the files in the list using {@link #deleteIXBTempFile(File)}
   * @param tempFileList
   */
  public static void deleteIXBTempFiles(List<File> tempFileList) {
    if (tempFileList != null) {
      for (File file : tempFileList) {
        deleteIXBTempFile(file);
      }
    }
  }

  
  /**
   * Checks if number conflict resolver is available
   */
  public static boolean isNumberConflictResolverPresent() {
    IXBConflictType conflictType= IXBConflictType.NUMBER_NOT_FOUND_CONFLICT;
    // A bare Object is the probe input, and any non-null result counts as a resolver being
    // present.
    Object conflictInputObject = new Object();//empty conflict input
    return ConflictServerHelper.getInputConflictResolutions(conflictInputObject, conflictType) != null;
  }
  
  /**
   * Builds the chunk file name, inserting the chunk number before the extension.
   * @param fileName
   * @param chunkNumber
   * @return the chunk file name
   */
  public static String getChunkFileName(String fileName, int chunkNumber) {
    String fileBaseName = fileName;
    String extension = "";
    // "data.xml" with chunk 3 gives "data[3].xml", and "a.tar.gz" gives "a.tar[3].gz". A name with
    // no dot, or whose only dot is at index 0, keeps the whole name as base, e.g. ".cfg[3]".
    int dotIndex = fileName.lastIndexOf('.');
    if (dotIndex > 0) {
      fileBaseName = fileName.substring(0, dotIndex);
      extension = fileName.substring(dotIndex);
    }
    return getChunkFileName(fileBaseName, chunkNumber, extension);

  }
  
  /**
   * Builds the chunk file name as fileBaseName[chunkNumber]extension.
   * @param fileBaseName
   * @param chunkNumber
   * @param extension
   * @return the chunk file name
   */
  public static String getChunkFileName(String fileBaseName, int chunkNumber, String extension) {
    StringBuffer buf = new StringBuffer();
    buf.append(fileBaseName).append('[').append(chunkNumber).append(']').append(extension);

    return buf.toString();

  }

  /**
   * This method will return true if specified method in subclass is overridden
   * over provided super classname.
   * 
   * @return The boolean value
   */
  static public boolean isOverridden(final Class superclass, final Class subClass, final String methodName,
    final Class<?>... parameterTypes) throws NoSuchMethodException {
    boolean overrides = false;

    // getMethod sees only public methods, inherited ones included, and throws
    // NoSuchMethodException if none matches. Any declaring class other than superclass counts as
    // an override, including a class between the two.
    Class classToTest = subClass.getMethod(methodName, parameterTypes).getDeclaringClass();
    if (!superclass.equals(classToTest)) {
      overrides = true;
      // Listed names are also reported on the deprecation logger.
      if (tempDeprecatedapiList.contains(methodName)) {
        LOGGER_DEPRECATION.warn(getDeprecatedApiLogMsg(methodName, subClass.getName()));
      }
    }

    return overrides;
  }

  /**
   * This method gets the ACTION REQ message for the deprecated API
   * @param apiname
   * @param clazzName
   * @return the message, or null if either argument is null
   */
  public static String getDeprecatedApiLogMsg(String apiname, String clazzName) {
    String logmsg = null;
    if (apiname != null && clazzName != null) {
      logmsg =
        "ACTION REQUIRED: SINGLE OBJECT API " + apiname + " IS BEING USED BY " + clazzName
    + " , PLEASE USE MULTI OBJECT API";
    }

    return logmsg;
  }

  /**
   * To check if protected method is overriden. No de-duplication is done
   * for overloaded methods
   * @param clazz
   * @param methodname
   * @param paramTypes
   * @return true if the class declares the method itself
   */
  public static boolean isProtectedOverriden(Class clazz, String methodname, Class<?>... paramTypes) {
    boolean result = false;
    try {
      // getDeclaredMethod looks at clazz alone, at any access level. A method that clazz only
      // inherits gives false.
      clazz.getDeclaredMethod(methodname, paramTypes);
      result = true;
    } catch (NoSuchMethodException e) {
      // not declared in this class
    }

    return result;

  }

  /**
   * get method of the class
   * @param clazz
   * @param methodName
   * @param paramTypes
   * @return the public method, or null if not found
   */
  public static Method getMethod(Class clazz, String methodName, Class<?>... paramTypes) {
    Method m = null;
    try {
      // Finds public methods only, inherited ones included.
      m = clazz.getMethod(methodName, paramTypes);
    } catch (NoSuchMethodException e) {
      // method not found, null is returned
    }

    return m;

  }

  /**
   * Build a map Map<Tn, Map<Ap, List<Eo>>> Tn=tag name, Ap=Action performed, Eo=Element and
   * object pair {@link ElementObjectPair}
   * 
   * @param elementsToActionPerfMap List of element, object pair
   * @param includeFailed include pairs whose object is null
   * @return the tag to action map
   * @throws wt.util.WTException
   */
  static public Map<String, Map<String, List<ElementObjectPair>>> buildTagActionMap(
    List<ElementObjectPair> elementsToActionPerfMap, boolean includeFailed, Importer importer)
    throws WTException {
    // A null list yields an empty map.
    int size = (elementsToActionPerfMap == null) ? 0 : elementsToActionPerfMap.size();
    Map<String, Map<String, List<ElementObjectPair>>> tagActionAPMap =
      new HashMap<String, Map<String, List<ElementObjectPair>>>();

    for (int i = 0; i < size; i++) {
      ElementObjectPair entry = elementsToActionPerfMap.get(i);
      // With includeFailed false, pairs without an object are dropped. Each tag/action list keeps
      // the input order.
      if (entry.object != null || includeFailed) {
        String tagName = (entry.element).getTag();
        String action = getActionName(entry.element, importer);
        Map<String, List<ElementObjectPair>> actionElementMap = tagActionAPMap.get(tagName);
        if (actionElementMap == null) {
          actionElementMap = new HashMap<String, List<ElementObjectPair>>();
          tagActionAPMap.put(tagName, actionElementMap);
        }
        List<ElementObjectPair> elements = actionElementMap.get(action);
        if (elements == null) {
          elements = new ArrayList<ElementObjectPair>();
          actionElementMap.put(action, elements);
        }
        elements.add(entry);
      }
    }
    return tagActionAPMap;
  }

  /**
   * Uses a ReferenceFactory to get the Persistable object for the given reference string.
   * 
   * @param s java.lang.String
   * @return wt.fc.Persistable
   */
  public static Persistable getPersistableObj(String s) throws wt.util.WTException {
    ReferenceFactory rf = new ReferenceFactory();
    Persistable anObj = rf.getReference(s).getObject();
    return anObj;
  }

  /**
   * returns Product name or CABINNET name or top level container name from the
   * supplied container path. OBSELETE, used for backward compatibility.
   * 
   * @param String containerPath
   * 
   * @return String
   */
  public static String getProductNameFromContainerPath(String containerPath) {
    if (containerPath == null) {
      return null;
    }
    String[] containerNames = containerPath.split("/");
    String containerName = containerPath;
    if (containerNames.length >= 2) {
      if (containerNames[1].indexOf('=') > -1) {
        containerNames[1].substring(containerNames[1].indexOf('=') + 1);
      }
      // "/A=x/B=y" splits into "", "A=x" and "B=y", and "y" is returned. Without a third segment
      // containing '=', the whole path is returned.
      if (containerNames.length > 2) {
        if (containerNames[2].indexOf('=') > -1) {
          containerName = containerNames[2].substring(containerNames[2].indexOf('=') + 1);
        }
      }
    }
    return containerName;
  }

  /**
   * Gets the error message to be displayed to user when Unsupported File 
   * is encountered during import.
   * 
   * @param appCtx IXApplicationContext corresponding to which error message is to be
   *        displayed.
   * @param actualAppCtx IXApplicationContext corresponding to which import operation
   *        is performed.
   * 
   * @exception WTException
   * 
   * @return java.lang.String
   */
  public static String getInvalidFileError(IXApplicationContext appCtx, IXApplicationContext actualAppCtx)
    throws WTException {
    // Without two distinct contexts there is nothing more specific to report, so the default
    // message for appCtx is used.
    if (appCtx == null || actualAppCtx == null || appCtx.equals(actualAppCtx)) {
      return getDefaultErrorMessage(appCtx);
    }
    InvalidImportFileDelegate invalidImportFileDelegate = getInvalidImportFileDelegate(actualAppCtx.toString());
    if (invalidImportFileDelegate != null) {
      return invalidImportFileDelegate.getErrorMsg(actualAppCtx.toString());
    } else {
      return getDefaultErrorMessage(appCtx);
    }
  }

  private static String getDefaultErrorMessage(IXApplicationContext appCtx) {
    String key;
    // A package context gets its own message key, and every other context shares the generic one.
    if (IXApplicationContext.PACKAGE.equals(appCtx)) {
      key = "invalid_package_file";
    } else {
      key = "ix_invalid_import_file";
    }
    return WTMessage.getLocalizedMessage(ixbResource.class.getName(), key, null);
  }

  private static InvalidImportFileDelegate getInvalidImportFileDelegate(String appCtx) {
    Class classForLookup = null;
    InvalidImportFileDelegate invalidImportFileDelegate =
      (InvalidImportFileDelegate) DefaultServices.getService(classForLookup, InvalidImportFileDelegate.class, appCtx);
    // If the full context string has no delegate and contains '|' after its first character, the
    // lookup is retried with the text after the first '|'. For example, "A|B" retries with "B".
    if (appCtx.indexOf('|') > 0 && null == invalidImportFileDelegate) {
      appCtx = appCtx.substring(appCtx.indexOf('|') + 1);
      invalidImportFileDelegate =
        (InvalidImportFileDelegate) DefaultServices.getService(classForLookup, InvalidImportFileDelegate.class, appCtx);
    }
    return invalidImportFileDelegate;
  }

  
  /**
   * Returns the admin lock type for the given importer.
   * @param importer
   * @return admin lock type or null if none defined
   */
  public static AdministrativeLockType getAdministrativeLockType(Importer importer) throws WTException {
    return getAdministrativeLockType( importer.getContextData().getIXApplicationContext() );
  }

  
  
  /**
   * Returns the admin lock type for the application context
   * @param appCtx or null if none defined
   */
  public static AdministrativeLockType getAdministrativeLockType(IXApplicationContext appCtx) {
    // Only the package context has an administrative lock type.
    if (IXApplicationContext.PACKAGE.equals(appCtx)) {
      return AdministrativeLockType.PRODUCT_DESIGN_PACKAGE;
    }    
    return null;
  }
  
  
 

  /**
   * Will set the administrative lock enforced for the application context if 
   * admin lock is supported by product.
   * @param importer
   * @param enforce administrative lock
   * @return the result of setting the enforcement, false if the context has no admin lock
   * @throws WTException
   */
  public static boolean setIXAppCtxBasedAdministrativeLockEnforced(Importer importer, boolean enforce) throws WTException {
    IXApplicationContext appCtx = importer.getContextData().getIXApplicationContext();
    // Returns what the session manager call returns. Other contexts change nothing and return
    // false.
    if ( IXApplicationContext.PACKAGE.equals(appCtx)) {
      return SessionServerHelper.manager.setAdministrativeLockEnforced(AdministrativeLockType.PRODUCT_DESIGN_PACKAGE, enforce);
    }
    return false;
  }
  
  
  
  /**
   * If the owning repository given in the xml row is not local and the import context
   * defines an admin lock type, the object is administratively locked.
   * @param importer
   * @param rowInXMLImage
   * @param existingObj - If null object has not been created. No locking is needed
   * @throws WTException
   */
  public static void applyAdminLock(Importer importer, IxbElement rowInXMLImage, Object existingObj) throws WTException {
    // Only Federatable objects are considered, and binary links are never locked.
    if ( existingObj instanceof Federatable && ! (existingObj instanceof BinaryLink)) {     
      // The master repository entry takes precedence over the plain repository entry.
      String masterOwningRepo =  rowInXMLImage.getValue("ObjectID/FederationInfo/masterRepositoryInfo/owningRepository");
      if ( masterOwningRepo == null) {
        masterOwningRepo =   rowInXMLImage.getValue("ObjectID/FederationInfo/repositoryInfo/owningRepository");
      }
      if ( masterOwningRepo != null && ! masterOwningRepo.isEmpty()) {
          
        Repository masterOwningRepoObj = IxbHndHelper.getRepositoryOfRepositoryXmlImage(masterOwningRepo);
        // Locks only objects owned by a non-local repository, and only when the import context has
        // a lock type. PRODUCT_DESIGN_PACKAGE is the only type getAdministrativeLockType returns.
        if (masterOwningRepoObj != null && ! masterOwningRepoObj.isLocal() 
                        && existingObj instanceof AdministrativelyLockable 
                        && getAdministrativeLockType(importer) != null) {        
          try {
            AdministrativeLockServerHelper.setAdministrativeLock((AdministrativelyLockable) existingObj, AdministrativeLockType.PRODUCT_DESIGN_PACKAGE);
            String descr = getDisplayIdentityForIxb(existingObj);
            Object [] messageArgs = { descr };
            LogHelper.userLog(LogHelper.RESOURCE, "OBJECT_ADMIN_LOCKED", messageArgs);
          } catch ( WTPropertyVetoException ex ) {
            throw new WTException(ex);
          }
        }
      }
    }    
  }

  /**
   * Will pick the iteration id based on iteration position in this sequence IXB row's version info  
   * iterationPosition, then iterationId, finally work out the iterationId based on iterationPosition.
   * 
   * @param rowInXMLImage
   * @param importer 
   * @return null if iteration info is no present in the xml row
   */
  public static String getIterationIdBasedOnIterationPosition(IxbElement rowInXMLImage, Importer importer) throws WTException {
    String iterationId = null;
    String iterationPosition =  rowInXMLImage.getValue("versionInfo/iterationPosition");
    // When no position is given, the iterationId value stands in for it. Archive restore returns
    // it unchanged, while any other import reads it below as a numeric index, so it must then be a
    // number.
    if (iterationPosition == null) {
      iterationPosition = rowInXMLImage.getValue("versionInfo/iterationId");
      if (ArchiveHelper.isArchiveRestoreContext(importer)) {
        iterationId = iterationPosition;
      }
    } else if (iterationPosition.charAt(0) == '-') {
      iterationId = rowInXMLImage.getValue("versionInfo/iterationId");            
    }
    if (iterationId == null) {
      if (iterationPosition == null || iterationPosition.isEmpty()) {
        iterationId = iterationPosition; 
      } else   {
        // The position text is parsed as an int index into the iteration series. Non-numeric text
        // throws NumberFormatException.
        iterationId = IXBVersionHelper.getIterationSeriesBasedOnIndex(Integer.valueOf(iterationPosition)).getValue();          
      }      
    }
    return iterationId;
  }
  
  /**
   * Will set the iterationId to the xml row IXB and remove the iterationPosition
   * @param rowInXMLImage
   * @param iterationId
   * @throws WTException
   */
  public static void modifyIterationIdAndResetPosition(IxbElement rowInXMLImage, String iterationId) throws WTException {    
    // "-1" makes a later getIterationIdBasedOnIterationPosition on this row take the stored
    // iterationId instead of deriving one from an index.
    rowInXMLImage.setValue("versionInfo/iterationPosition", "-1");
    rowInXMLImage.setValue("versionInfo/iterationId", iterationId);
  }

	/**
	 * This method determines and returns the persisted class/ type for the
	 * input class str.
	 * 
	 * @return Returns the persisted class string. If it cannot be found, then
	 *         null is returned.
	 */
	public static String retrievePersistedTypeFromClassStr(String classStr)
	{
		if (classStr == null) {
			return null;  
		}

		// An unknown class string gives a null identifier, and the method then returns null.
		TypeIdentifier typeIdentifier = TypedUtility.getTypeIdentifier(classStr);  
		if (typeIdentifier == null) {
			return null;
		}
		
		return TypedUtility.getPersistedType(typeIdentifier);
	}
	
	
	public static boolean isLCTemplateSupported(String externalIBAContentType, LifeCycleTemplate template) throws WTException
	{
		// 1. Determine the persisted class for externalIBAContentType.
		String inputPersistedTypeStr = null;
		// get external Type
		Object o = null;
		inputPersistedTypeStr = IxbHndHelper.retrievePersistedTypeFromClassStr(verifyAndGetAdjustedExternalType(externalIBAContentType));
		if (inputPersistedTypeStr == null)
		{
			// We do not need to verify this one.
			return false;
		}

		// 2. Get the supported class and get its persisted class.
		String supportedPersistedTypeStr = null;
		// get system internal type using template

		supportedPersistedTypeStr = IxbHndHelper.retrievePersistedTypeFromClassStr(template.getSupportedClass());

		if (supportedPersistedTypeStr == null)
		{
			// We do not need to verify this one.
			return false;
		}

		// 3. Compare.
		return TypedUtility.isInstanceOf(inputPersistedTypeStr, supportedPersistedTypeStr);
	}

	/**
	 * This method will fetch a unique id from an IxbElement. It will check the ufid and the localId. The return value is the value of ufid. If the ufid doesn't exist, the return value is the value of localId. 
	 * If both of them don't exist, a null is returned. 
	 */
	public static String findUniqueObjectId(IxbElement bo) throws WTException
	{
		String objectId = null;
		if (bo != null)
		{
			// ufid wins over localId when both are present.
			objectId = bo.getValue("ObjectID/ufid");
			if (objectId == null)
			{
				objectId = bo.getValue("ObjectID/localId");
			}
		}
		return objectId;
	}



	/**
	 * This method verifies the name portion of the contentItem of file types of
	 * the applicationData of the input. That is, we make sure that the name can
	 * be used as a file name. Or else the problem is logged or the
	 * invalid characters will be replaced with underscores depending on the
	 * value of the input.
	 * 
	 * @param replaceInvalid
	 *            if true, then invalid characters will be replaced with
	 *            underscores; if false, the problem is logged and null is returned.
	 */
	public static String getValidFileName(String fileName, boolean replaceInvalid)
	{
		return getValidFileName(fileName, replaceInvalid, false);
	}
	
	/**
	 * This method verifies the name portion of the contentItem of file types of
	 * the applicationData of the input. That is, we make sure that the name can
	 * be used as a file name/ folder name. Or else the problem is logged or the
	 * invalid characters will be replaced with underscores depending on the
	 * value of the input.
	 * 
	 * @param replaceInvalid
	 *            if true, then invalid characters will be replaced with
	 *            underscores; if false, the problem is logged and null is returned.
	 * @param subfolder
	 *            if true, then resolve characters for folder names 
	 * 
	 * @return Returns null if the name is too long, or if it has invalid
	 *         characters and replaceInvalid is false
	 */
	public static String getValidFileName(String fileName, boolean replaceInvalid, boolean subfolder)
	{
		String retVal = null;
		// Do not allow invalid characters, and the max length specified by Exporter.
		int maxLen = Exporter.getFileNameMaxLength();

		// The limit is inclusive, so a name of exactly maxLen characters passes. The length is
		// checked before any replacement. A null fileName throws NullPointerException.
		if (fileName.length() <= maxLen)
		{
			Matcher oMatcher = null;
			if (subfolder) {
				oMatcher = EXPORT_CONTENT_INVALID_CHARS_FOR_SUBFOLDER.matcher(fileName);
			} else {
				oMatcher = EXPORT_CONTENT_INVALID_CHARS.matcher(fileName);
			}

			if (oMatcher.find())
			{
				String invalidChars = Exporter.getInvalidCharactersNotAllowedInFileName();
				if (subfolder) {
					// This only changes the list of characters shown in the user message; the
					// matcher was already chosen above.
					invalidChars = invalidChars.replace("/", "");
				}
				if (replaceInvalid)
				{
					// Each match of the pattern becomes one underscore.
					retVal = oMatcher.replaceAll("_");
				}
				else
				{
					LogHelper.userLog(LogHelper.RESOURCE, "CONTENT_NAME_CONTAINS_INVALID_CHARS", new Object[]
					{ fileName, invalidChars });
				}
			}
			else
			{
				retVal = fileName;
			}
		}
		else
		{
			LogHelper.userLog(LogHelper.RESOURCE, "CONTENT_NAME_CONTAINS_INVALID_NO_OF_CHARS", new Object[]
			{ fileName, Integer.valueOf(fileName.length()), Integer.valueOf(maxLen) });
		}
		return retVal;
	}

	
	/**
	 * This method will prepend the display Id of the contentHolder before their
	 * original file/URL names.
	 */
	public static String prependDisplayIdAndVerifyName(ContentHolder contentHolder, String name)
	{
		// The display identity of the object
		String displayId = IdentityFactory.getDisplayIdentity(contentHolder).getLocalizedMessage(WTContext.getContext().getLocale());
		// The prefix counts toward the maximum length. A combined name that is too long still
		// gives null, even though replaceInvalid is true.
		name = displayId + " - " + name;
		return getValidFileName(name, true);
	}
	
	

	/**
	 * This method will prepend the display Id of the contentHolder before their
	 * original file/URL names. (It does not check for validity of the name.).
	 */
	public static String prependDisplayId(ContentHolder contentHolder, String name)
	{
		String displayId = IdentityFactory.getDisplayIdentity(contentHolder).getLocalizedMessage(WTContext.getContext().getLocale());
		String retVal = (displayId + " - " + name);
		return retVal;
	}
	
	
	
	/**
	 * This method registers the dependent objects (called the shadow objects
	 * here) of the primary objects with the shadow manager. Only the shadow
	 * objects that are accessible are assigned to their respective primary
	 * objects.
	 * 
	 * @param exporter
	 *            Exporter will be used to get the deltaManager's shadowManager.
	 * @param refDependentObjCollection
	 *            The refDependentObjCollection would be of the form
	 *            {primaryObject1, [shadowObject1, shadowObject2, ..]},
	 *            {primaryObject2, [shadowObject3, shadowObject4, ..]} where the
	 *            primaryObjN and shadowObjN are all Wrapped RefObj.
	 */
	public static HashMap<DeltaType, WTCollection> registerEmbeddedObjects(Exporter exporter, WTKeyedMap refDependentObjCollection, String containerStr) throws WTException
	{
		HashMap<DeltaType, WTCollection> deltaArtifacts = null;
		// Returns null when there is no delta manager or no map to register.
		if (exporter.getDeltaManager() != null && refDependentObjCollection != null)
		{
			try (ProfilePoint profilePoint = ProfilePoint.profileAction("ProfAction_IxbHndHelper.registerEmbeddedObjects") )
			{
				Set<String> containers = new HashSet<String>();
				WTCollection totalShadowObjCollection = new WTArrayList();
				// Get all the shadows of primary objects in one collection.
				// This is done so that we don't have to query all the
				// embeddedObjects
				// from the DB for each primary object.
				WTCollection primaryObjectsCollection = new WTHashSet();
				Set<ObjectReference> shadowsSet = new WTHashSet();
				Set primaryObjectRefs = refDependentObjCollection.keySet();
				WTKeyedMap dependentsAgainstP1 = new WTKeyedHashMap();
				Collection shadows = refDependentObjCollection.values();
				// Every dependent list is merged into one set, so access is checked in a single
				// call instead of once per primary object. Despite its name,
				// primaryObjectsCollection holds the dependents, not the primaries.
				if (shadows == null)
				{
					shadows = new WTArrayList();
				}
				Iterator shadowItotal = shadows.iterator();
				while (shadowItotal.hasNext())
				{
					// Each value of the map must be a Collection, and at line 322 a WTArrayList,
					// or the cast throws ClassCastException.
					Collection shadowColl = (Collection) shadowItotal.next();
					primaryObjectsCollection.addAll(shadowColl);
				}
				WTSet accessEnforcedObjRef = getAccessibleEmbeddedObjects(primaryObjectsCollection);
				Iterator objRef = primaryObjectRefs.iterator();
				while (objRef.hasNext())
				{
					ObjectReference primaryObject = (ObjectReference) objRef.next();
					WTArrayList embeddedObjRefList = (WTArrayList) refDependentObjCollection.get(primaryObject);
					WTSet embeddedObjRefSet = new WTHashSet();
					// When nothing is accessible, every primary object is still registered, with
					// an empty dependent set.
					if (null != embeddedObjRefList && !embeddedObjRefList.isEmpty() && null != accessEnforcedObjRef && !accessEnforcedObjRef.isEmpty())
					{
						Iterator embeddedObjRefItr = embeddedObjRefList.iterator();
						ObjectReference embeddedObj = null;
						while (embeddedObjRefItr.hasNext())
						{
							embeddedObj = (ObjectReference) embeddedObjRefItr.next();
							if (accessEnforcedObjRef.contains(embeddedObj))
							{
								embeddedObjRefSet.add(embeddedObj);
								totalShadowObjCollection.add(embeddedObj);
							}
						}
					}
					dependentsAgainstP1.put(primaryObject, embeddedObjRefSet);
				}
				// The container names are the class names of the accessible dependents, plus
				// containerStr when given.
				Iterator classItr = totalShadowObjCollection.classIterator();
				while (classItr.hasNext())
				{
					containers.add(((Class) classItr.next()).getName());
				}
				//  need to add passed in container string in the container list
				if (containerStr != null)
				{
					containers.add(containerStr);
				}
				
				deltaArtifacts = exporter.getDeltaManager().getShadowManager().registerEmbeddedObjects(dependentsAgainstP1, containers);
			}
			catch(WTPropertyVetoException exception) 
			{
				throw new WTException(exception);
			}
		}
		return deltaArtifacts;
	}

	/**
	 * This method is same as the registerEmbeddedObjects method above, without
	 * a container string.
	 */
	public static HashMap<DeltaType, WTCollection> registerEmbeddedObjects(Exporter exporter, WTKeyedMap refDependentObjCollection) throws WTException
	{
		return registerEmbeddedObjects(exporter, refDependentObjCollection, null);
	}

	public static ImportConfigrator getImportConfigrator()
	{
		// Returns null when there is no method context or nothing is stored under
		// IMPORT_CONFIGRATOR.
		MethodContext mc = MethodContext.getContext();
		if(mc == null)
		{
			return null;
		}
		else
		{
			return (ImportConfigrator)mc.get(IMPORT_CONFIGRATOR);
		}
	}
	
	public static void addTimestampToTrxMap(Persistable pers, String timeStamp, Object timeStamptype) throws WTException
	{
		if(pers == null || timeStamp == null || timeStamp.isEmpty())
		{
			return;
		}

		// When the current transaction has no map under timeStamptype yet, a new one is put into
		// its local map. Later calls in the same transaction then add to that same map.
		HashMap<Persistable, Timestamp> datesMap = (HashMap<Persistable, Timestamp>) Transaction.getInContext(timeStamptype, false, false);
		if(datesMap == null)
		{
			datesMap = new HashMap<Persistable, Timestamp>();
			Transaction.getCurrentTransaction().getLocalMap().put(timeStamptype, datesMap);
		}
		// timeStamp must be a decimal count of milliseconds, or Long.parseLong throws
		// NumberFormatException. For example, "1500" gives a Timestamp 1.5 seconds after the
		// epoch. A later value for the same object replaces the earlier one.
		datesMap.put(pers, new Timestamp(Long.parseLong(timeStamp)));
	}
	
	public static void removeTimeStampFromTxnMap(Persistable obj) throws WTException
	{
		if(obj == null)
		{
			return;
		}
		
		// Only the maps under the create-stamp and modify-stamp keys are cleared. Both the object
		// and, for an Iterated, its master are removed.
		HashMap<Persistable, Timestamp> createStampMap = (HashMap<Persistable, Timestamp>) Transaction.getInContext(AbstractPersistableList.CREATE_STAMP_MAP_KEY, false, false);
		HashMap<Persistable, Timestamp> modifyStampMap = (HashMap<Persistable, Timestamp>) Transaction.getInContext(AbstractPersistableList.MODIFY_STAMP_MAP_KEY, false, false);
		Mastered master = null;
		if(obj instanceof Iterated)
		{
			master = ((Iterated)obj).getMaster();
		}
		if(createStampMap != null)
		{
			createStampMap.remove(obj);
			if(master != null)
			{
				createStampMap.remove(master);
			}
		}
		
		if(modifyStampMap != null)
		{
			modifyStampMap.remove(obj);
			if(master != null)
			{
				modifyStampMap.remove(master);
			}
		}
	}
	
	public static void removeTimeStampFromTxnMap(WTCollection col) throws WTException
	{
		HashMap<Persistable, Timestamp> createStampMap = (HashMap<Persistable, Timestamp>) Transaction.getInContext(AbstractPersistableList.CREATE_STAMP_MAP_KEY, false, false);
		HashMap<Persistable, Timestamp> modifyStampMap = (HashMap<Persistable, Timestamp>) Transaction.getInContext(AbstractPersistableList.MODIFY_STAMP_MAP_KEY, false, false);
		
		// The copy already holds every member of col, and the loop adds each persistable again
		// together with its master. Duplicates are harmless because removing a key that is already
		// gone does nothing. Masters are included so their stamp entries are cleared along with
		// their iterations.
		WTCollection cols = new WTArrayList(col);
		Iterator colItr = col.persistableCollection().iterator();
		while(colItr.hasNext())
		{
			Object obj = colItr.next();
			cols.add(obj);
			if(obj instanceof Iterated)
			{
				Mastered master = ((Iterated)obj).getMaster();
				if(master != null)
				{
					cols.add(master);
				}
			}
		}
		
		if(createStampMap != null)
		{
			Iterator itr = cols.persistableIterator();
			while(itr.hasNext())
			{
				createStampMap.keySet().remove(itr.next());
			}
		}
		
		if(modifyStampMap != null)
		{
			Iterator itr = cols.persistableIterator();
			while(itr.hasNext())
			{
				modifyStampMap.keySet().remove(itr.next());
			}
		}
	}

	/**
	 * This method returns true if an object already exists in the system and must be updated on import.
	 *
	 *  NOTE: this method considers both records with Existing and NotMine tags for update.
	 */
	public static boolean isObjectForUpdate(IxbElement bo, Importer Importer)throws WTException
	{
		boolean objectForUpdate = false;

		IxTag tagObject = getTagFromObject(bo, IxTagType.NEW_EXISTING);
		if (tagObject != null)
		{
			// This is an exact, case-sensitive match. An element that is untagged or not
			// IxTaggable gives false.
			if (tagObject.getValue().equals("Existing") || tagObject.getValue().equals("NotMine"))
			{
				objectForUpdate = true;
			}
		}

		return objectForUpdate;
	}

	private static IxTag getTagFromObject(IxbElement bo, IxTagType tagType) throws WTException
	{
		IxTag tagObject = null;

		// If the input object is not an instance of IxTaggable, null value will be returned.
		if (bo instanceof IxTaggable)
		{
			tagObject = ((IxTaggable)bo).getTag(tagType);
		}

		return tagObject;
	}

	/**
	 * Returns true if the data object was not queried for tagging.
	 *
	 * @param bo The Ix/wt data object to inspect for the appropriate tag.
	 *
	 * @return Returns true if the data object was not queried for tagging.
	 *
	 * @throws  WTException
	 */
	public static boolean shouldQueryForObject(IxbElement bo, Importer Importer, IxTagType tagType)throws WTException
	{
		boolean objectForQuery = false;

		// An element that is not IxTaggable never has a tag, so it is always reported as needing a
		// query.
		IxTag tagObject = getTagFromObject(bo, tagType);
		if (tagObject == null)
		{
			objectForQuery = true;
		}

		return objectForQuery;
	}

	/**
	 * This method returns true if an object does not already exists in the system.
	 */
	public static boolean isObjectNew(IxbElement bo, Importer Importer)throws WTException
	{
		boolean objectNew = false;

		IxTag tagObject = getTagFromObject(bo, IxTagType.NEW_EXISTING);
		if (tagObject != null)
		{
			if (tagObject.getValue().equals("New"))
			{
				objectNew = true;
			}
		}

		return objectNew;
	}

	public static boolean isNewMaster(IxbElement bo, Importer Importer)throws WTException
	{
		boolean newMaster = false;

		IxTag tagObject = getTagFromObject(bo, IxTagType.MASTER_EXISTS);
		if (tagObject != null)
		{
			if (tagObject.getValue().equals("New"))
			{
				newMaster = true;
			}
		}

		return newMaster;
	}


	/**
	 * This method will add the Existing tag only if no such tag is present yet.
	 */
	public static void addExistingTagIfNotPresent(IxbElement bo)throws WTException
	{
		if (bo instanceof IxTaggable)
		{
			IxTaggable taggBo = (IxTaggable) bo;
			// An existing tag of this type, such as New, is never overwritten.
			if (taggBo.getTag(IxTagType.NEW_EXISTING) == null)
			{
				taggBo.addTag(new DefaultIxTag(IxTagType.NEW_EXISTING, "Existing"));
			}
		}
	}

	public static void setSkippedStatus(IxbElement bo, Importer Importer)throws WTException
	{
		// The element is recorded as ignored by its ufid. Only document wrappers also get the
		// SKIPPED status.
		Importer.getIgnoredObjects().add(bo.getValue("ObjectID/ufid"));
		if (bo instanceof IxbDocumentWrapper)
		{
			List orphanedDocs = new ArrayList(1);
			orphanedDocs.add(((IxbDocumentWrapper)bo).getOrginalDoc());
			Importer.setDocumentsStatus(orphanedDocs, IxbArtifactIXStatus.SKIPPED);
		}
	}

	/**
	 * Registers the ids of the elements whose persistables are not new, so
	 * that no link objects are created for them.
	 */
	public static void populateNotCreateLinkObjectsVector(ClassExporterImporter desiredImpHandler, WTList idaPersistablesList, List<ElementObjectPair> list, Importer Importer)throws WTException {
		// desiredImpHandler must be a ClassExporterImporterTemplate, or the cast throws
		// ClassCastException.
		ClassExporterImporterTemplate ixbToDelegate = (ClassExporterImporterTemplate)desiredImpHandler;
		// The two lists are read in parallel by index, so list needs at least as many entries as
		// idaPersistablesList. A null idaPersistablesList means nothing is registered.
		int listLeng = (idaPersistablesList == null) ? (0) : (idaPersistablesList.size());
		for (int ll=0; ll<listLeng; ll++)
		{
			ElementObjectPair pair = list.get(ll);
			Persistable persistable = idaPersistablesList.getPersistable(ll);

			boolean isLinkOnly = !ixbToDelegate.isObjectNew(persistable);
			IxbElement bo = pair.element;
			// The ufid is preferred and localId is the fallback, the same order as
			// findUniqueObjectId. An element with neither is skipped.
			String exportedObjUfid = bo.getValue("ObjectID/ufid");
			if (exportedObjUfid == null)
			{
				String localId = bo.getValue("ObjectID/localId");
				if (localId != null)
				{
					if (isLinkOnly)
					{
						Importer.addToNotCreateLinkObjects(localId);
					}
				}
			}
			else
			{
				if (isLinkOnly)
				{
					Importer.addToNotCreateLinkObjects(exportedObjUfid);
				}
			}
		}
	}

	/**
	 * Returns a reference to the domain with the given path, looked up by
	 * findDomain. If no such domain is found, the default domain of the
	 * container is used. If domainPath is null, null is returned.
	 */
	public static AdminDomainRef getDomainRef(String domainPath, WTContainerRef contRefToUse) throws WTException
	{
		AdminDomainRef adminRefToUse = null;

		if (domainPath != null)
		{
			// If no context has the path, the container's default domain is used. The result is
			// null only when that default is also null.
			AdministrativeDomain correctAdminDomain = findDomain(domainPath, contRefToUse);
			if (correctAdminDomain == null)
			{
				// Fall back to the default domain of the container.
				correctAdminDomain = contRefToUse.getReferencedContainer().getDefaultDomain();
			}

			if (correctAdminDomain != null)
			{
				adminRefToUse = AdminDomainRef.newAdminDomainRef(correctAdminDomain);
			}
		}

		return adminRefToUse;
	}

	/**
	 * Any lookup failure is logged and turned into null, so findDomain moves on to the next
	 * context instead of failing.
	 */
	private static AdministrativeDomain getDomain(String domainPath, WTContainerRef contRefToUse)
	{
		AdministrativeDomain retAdDomain = null;
		try
		{
			retAdDomain = (AdministrativeDomain) AdministrativeDomainHelper.manager.getDomain(domainPath, contRefToUse);
		}
		catch (Exception e)
		{
			log("Exception in getDomain(), domainPath=" + domainPath + "container= " + contRefToUse.getName());
			log(e.toString());
		}
		return retAdDomain;
	}

	/**
	 * The search order is the given container, then its parent, then the exchange container. A
	 * null path returns the container's default domain.
	 */
	public static AdministrativeDomain findDomain(String domainPath, WTContainerRef contRefToUse) throws WTException
	{
		AdministrativeDomain ad = null;
		if (domainPath == null)
		{
			// Get the default Domain.
			ad = contRefToUse.getReferencedContainer().getDefaultDomain();
		}
		else
		{
			// Look in the given context first
			ad = getDomain(domainPath, contRefToUse);
			if (ad == null)
			{
				// Check in parent context
				ad = getDomain(domainPath, contRefToUse.getParentRef());
			}
			if (ad == null)
			{
				// Check in site context
				ad = getDomain(domainPath, WTContainerHelper.getExchangeRef());
			}
		}
		return ad;
	}

	/**
	 * Queries the db for the objects matching wtobjs, using the import handler
	 * of the given type. If the query of the whole list fails, each element is
	 * queried on its own.
	 * 
	 * @param type
	 *            The type whose import handler is used. If there is no such
	 *            handler, an error is logged and an empty list is returned.
	 */
	public static List<IxbHndHelper.ElementObjectPair> getObjectsForTagging(List<IxbElement> wtobjs, String type, Importer Importer, String routineToPerform) throws WTException
	{
		List<IxbHndHelper.ElementObjectPair> idaPairs = new ArrayList<IxbHndHelper.ElementObjectPair>();

		ElementImporter elementImportHandler = Importer.getImportHandler(type);
		try
		{
			// With no handler the result is an empty list, and the per-element retry is never
			// reached.
			if (elementImportHandler == null)
			{
				LOGGER.error("There is no import handler for objectType : " + type);
			}
			else
			{
				idaPairs = performDBQueryForTagging(wtobjs, Importer, routineToPerform, elementImportHandler);
			}
		}
		catch (WTException | WTRuntimeException exception)
		{
			for (IxbElement wto : wtobjs)
			{
				List<IxbHndHelper.ElementObjectPair> listObj = null;
				try
				{
					List<IxbElement> listFunc = new ArrayList<>();
					listFunc.add(wto);
					listObj = performDBQueryForTagging(listFunc, Importer, routineToPerform, elementImportHandler);

				}
				catch (WTException | WTRuntimeException wte)
				{
					if (listObj == null)
					{
						listObj = new ArrayList<>();
					}
					listObj.add(new IxbHndHelper.ElementObjectPair(wto, null));

					LogHelper.devExcFinalize(exception, "Exception occurred during Pre-Import Tagging", Importer.getApplicationImportHandler());
				}
				idaPairs.addAll(listObj);
			}
		}

		return idaPairs;
	}

	private static List<ElementObjectPair> performDBQueryForTagging(List<IxbElement> wtobjs, Importer Importer, String routineToPerform, ElementImporter elementImportHandler) throws WTException
	{
		List<ElementObjectPair> idaPairs = new ArrayList<>();
		String handlerClassName = elementImportHandler.getClass().getName();
		Object o = null;
		// routineToPerform must exactly equal one of the two literal routine names, and the
		// handler must have the matching type. In every other case the returned list is empty.
		if(routineToPerform.equals("findAmongExistingObjects") && elementImportHandler instanceof ClassExporterImporterTemplate)
		{
			try( ProfilePoint profilePoint = ProfilePoint.profileAction("ProfAction_" + handlerClassName+
					"_IxbHndHelper_getObjectsForTagging_findAmongExistingObjects") )
			{
				List<ElementObjectPair> reobjs = ((ClassExporterImporterTemplate) elementImportHandler)._findAmongExistingObjects(wtobjs, Importer);
				if (reobjs != null && !reobjs.isEmpty())
				{
					idaPairs.addAll(reobjs);
				}
			}
		}
		if(routineToPerform.equals("getMaster") && elementImportHandler instanceof ExpImpForVersionedObject)
		{
			try( ProfilePoint profilePoint = ProfilePoint.profileAction("ProfAction_" + handlerClassName+
					"_IxbHndHelper_getObjectsForTagging_getMasters") )
			{
				List<ElementObjectPair> reobjs = ((ExpImpForVersionedObject) elementImportHandler).getMasters(wtobjs, Importer);
				if (reobjs != null && !reobjs.isEmpty())
				{
					idaPairs.addAll(reobjs);
				}
			}
		}
		return idaPairs;

	}

	public static Versioned getMatchingVersionedObject(Mastered master, IxbElement element, Importer Importer) throws WTException
	{
		Versioned versionedObject = null;
		if (master != null && element != null && Importer != null)
		{
			// Any other import method, or a null argument, returns null.
			if (Importer.getMethodOfImport().equals("LABEL_BASED_IMPORT"))
			{
				versionedObject = IXBVersionHelper.getMatchingVersion(master, element.getValue("versionInfo/versionId"));
			}
			else if(Importer.getMethodOfImport().equals("INDEX_BASED_IMPORT"))
			{
				versionedObject = IXBVersionHelper.getMatchingVersionPosition(master, element.getValue("versionInfo/versionPosition"));
			}
		}
		return versionedObject;
	}
	
	public static Map<Mastered, Map<IxbElement,Versioned>> getMatchingVersionedObject(Map<Mastered, List<IxbElement>> versionedObjectMap, Importer Importer) throws WTException
	{
		Map<Mastered, Map<IxbElement,Versioned>> masterVersionedListMap = new HashMap<>();
		if(versionedObjectMap.isEmpty())
		{
			return masterVersionedListMap;
		}
		
		Set<Map.Entry<Mastered, List<IxbElement>>> entrySet = versionedObjectMap.entrySet();
		
		// Any import method other than the two named ones returns an empty map.
		if (Importer.getMethodOfImport().equals("LABEL_BASED_IMPORT"))
		{
			Map<Mastered, Map<IxbElement, String>> masterVersionedMap = new HashMap<>();
			for (Map.Entry<Mastered, List<IxbElement>> entry : entrySet)
			{
				Map<IxbElement, String> versionedObjectList = new HashMap<>();
				for (IxbElement element : entry.getValue())
				{
					versionedObjectList.put(element, element.getValue("versionInfo/versionId"));
				}
				masterVersionedMap.put(entry.getKey(), versionedObjectList);
			}
			masterVersionedListMap = IXBVersionHelper.getMatchingVersion(masterVersionedMap);
		} 
		else if (Importer.getMethodOfImport().equals("INDEX_BASED_IMPORT"))
		{
			Map<Mastered, Map<IxbElement, Integer>> masterVersionedMap = new HashMap<>();
			for (Map.Entry<Mastered, List<IxbElement>> entry : entrySet)
			{
				Map<IxbElement, Integer> versionedObjectList = new HashMap<>();
				for (IxbElement element : entry.getValue())
				{
					// Each element must carry a numeric versionPosition, or Integer.valueOf throws
					// NumberFormatException.
					versionedObjectList.put(element, Integer.valueOf(element.getValue("versionInfo/versionPosition")));
				}
				masterVersionedMap.put(entry.getKey(), versionedObjectList);
			}
			masterVersionedListMap = IXBVersionHelper.getMatchingVersionPosition(masterVersionedMap);
		}
		return masterVersionedListMap;
	}

	/**
	 * This method spawns a queued method on the commonProcessQueue to clean up IXB_EXISTING_OBJECT_INFO records from the database.
	 *
	 * @param  context [in] value for which to clean up the database
	 * @param  subcontext [in] value for which to clean up the database
	 */
	public static void cleanUpExistingObjRefsInBackground(ObjectReference context, ObjectReference subcontext) throws WTException
	{
		//turn off enforced access to allow for the creation of commonProcessQueue (if does not already exist)
		boolean previousAccess = SessionServerHelper.manager.setAccessEnforced(false);
		// The finally block restores the previous access-enforcement setting even if creating the
		// queue or adding the entry throws.
		try
		{
			ProcessingQueue queue = QueueHelper.manager.getQueue("commonProcessQueue");
			if (queue == null)
			{
				queue = QueueHelper.manager.createQueue("commonProcessQueue", true);
				if(queue == null)
				{
					throw(new WTException("commonProcessQueue creation failed"));
				}
			}
			WTPrincipal principal = SessionHelper.manager.getAdministrator();
			// The queue calls cleanUpExistingObjRefsInBatch by name with two String parameters.
			// That method's name and signature must keep matching these arguments. A null
			// reference is passed as a null id.
			queue.addEntry(principal, "cleanUpExistingObjRefsInBatch", IxbHndHelper.class.getName(), new Class[] { String.class, String.class }, new Object[] { context == null ? null : context.getObjectId().getStringValue(),
					subcontext == null ?
							null : subcontext.getObjectId().getStringValue() });
		}
		finally
		{
			SessionServerHelper.manager.setAccessEnforced(previousAccess);
		}
	}

	/**
	 * This method is used by the queued cleanUpExistingObjRefsInBackground to clean up IXB_EXISTING_OBJECT_INFO records from the database.
	 *
	 * @param  context [in] value for which to clean up the database
	 * @param  subcontext [in] value for which to clean up the database
	 */
	public static void cleanUpExistingObjRefsInBatch(String context, String subcontext) throws WTException
	{
		// Returns early when both filters are null, so this method never issues a delete without
		// any condition.
		if (context == null && subcontext == null)
		{
			return;
		}

		DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
		try
		{
			deleteBatchSpec.setTarget(new ClassTableExpression(IxExistingObjectInfo.class));

			if (context != null)
			{
				deleteBatchSpec.appendWhere(new SearchCondition(IxExistingObjectInfo.class, "context", "=", context), LogicalOperator.AND);
			}
			if (subcontext != null)
			{
				deleteBatchSpec.appendWhere(new SearchCondition(IxExistingObjectInfo.class, "subContext", "=", subcontext), LogicalOperator.AND);
			}
		} catch (WTPropertyVetoException e)
		{
			throw (new WTException(e));
		}

		PersistenceServerHelper.manager.execute(deleteBatchSpec);
	}
	
	/*
	 * Compares two IxbElements deeply
	 */
	public static boolean checkEqual(IxbElement elem1, IxbElement elem2)
			throws WTException
	{
		if (elem1==null || elem2==null)
			return false;

		// check same tag
		
		
		if (!elem1.getTag().equals(elem2.getTag()))
			return false;

		// check attributes

		
		
		
		if (!checkObjectEquals(elem1.getAttributeValuePairs(), elem2.getAttributeValuePairs()))
			return false;

		// check contents

		
		Enumeration children1 = elem1.getElements();
		Enumeration children2 = elem2.getElements();

		if (!children1.hasMoreElements() && !children2.hasMoreElements()) {
			// compare values

			
			
			
						if (!checkObjectEquals(elem1.getValue(), elem2.getValue()))
				return false;
		}

		// compare children

		while (children1.hasMoreElements() || children2.hasMoreElements()) {
			if ((children1.hasMoreElements() && !children2.hasMoreElements())
					|| (children2.hasMoreElements() && !children1
							.hasMoreElements()))
				return false;

			
			// we have one more element in both children array

			
			
			
						if (!checkEqual((IxbElement) children1.nextElement(),
					(IxbElement) children2.nextElement()))
				return false;
		}

		// if we came this far, then they are equal

		return true;
	}
	
	/*
	 * Compares two Objects. Object method "equals" is used for this, but null values are accepted (unlike
	 * their use in "equals").
	 * 
	 * @param Object obj1 First Object to check
	 * @param Object obj2 Second Object to check
	 * @return true if both are equal or both are null, false otherwise
	 */
	private static boolean checkObjectEquals(Object obj1, Object obj2)
	{
		// obj1 and obj2 are null?
		
		int numNull=0;
		
		if (obj1==null) numNull++;
		if (obj2==null) numNull++;
		
		if (numNull==1) return false;
		 else if (numNull==2) return true;
		 
		// obj1 and obj2 have same value?! 
		 
		return obj1.equals(obj2);    	
	}
	
	/*
	 * For classes that are eligible to be exported as deltaexport => builds a WTSet of objects of NEW and CHANGED type 
	 * in exporter and only them , or a wtsubset of that WTSet of certain classtype 
	 * 
	 * @param exporter a Exporter
	 * @param aClass the class to be subsetted or null. if null, the full set of new and changes objects all of classes is returned.
	 * 
	 * @return a WTSet of NEW and CHANGED objects or <sub>aClass</sub>-s
	 */
	@SuppressWarnings("unchecked")
	public static WTSet getDeltaObjectsForExport(Exporter exporter, Class<?> aClass) throws WTException {
		
		// if not running in package extract context, then returns null
		if (!IXApplicationContext.PACKAGE.equals(exporter.getContextData().getIXApplicationContext())) return null;
		
		// get deltamanager
		
		DeltaManager deltaManager = exporter.getDeltaManager();
		if (deltaManager==null) return null;
		
		// get deltalistmanager
		
		DeltaListManager deltaListManager = deltaManager.getDeltaListManager();
		if (deltaListManager==null) return null;
			
		// get objects in NEW state
		
		WTCollection deltaCollectionNew = deltaListManager.get(DeltaType.NEW);
		int numDeltaNew = (deltaCollectionNew==null ? 0 :deltaCollectionNew.size());
		
		// get objects in CHANGED state
		
		WTCollection deltaCollectionChanged = deltaListManager.get(DeltaType.CHANGED);
		int numDeltaChanged = (deltaCollectionChanged==null ? 0 :deltaCollectionChanged.size());
		
		WTSet result = new WTHashSet(numDeltaNew + numDeltaChanged);
		
		if (numDeltaNew>0) result.addAll(deltaCollectionNew);
		if (numDeltaChanged>0) result.addAll(deltaCollectionChanged);
		
		// if a particular class
				
		if (aClass!=null) result.retainAll(aClass,false);
		
		return result;
		
	}
	
	/*
	 * Returns all/some the content names from the given list of IxbDocuments
	 * 
	 * @param ixbDocList the list of IxbDocument
	 * @return the list of content names(string). Returns an empty List if nothing is found.
	 */
	public static List<String> getContentNamesForDocuments(List<IxbDocument> ixbDocList) throws WTException {
		
		List<String> contentNames = new ArrayList<String>();
		
		if (ixbDocList == null) {
			return contentNames;
		}
		String contentName;
		IxbElement ixbElem;
		for (IxbDocument ixbDoc: ixbDocList) {
			Enumeration sampleEnum = ixbDoc.getElements("contentItem");
			if (sampleEnum != null && sampleEnum.hasMoreElements()){
				ixbElem = (IxbElement)sampleEnum.nextElement();
				contentName = ixbElem.getValue("contentId");
				if (contentName != null) {
					contentNames.add(contentName);
				}
			}
			sampleEnum = ixbDoc.getElements("icon");
			if (sampleEnum != null && sampleEnum.hasMoreElements()) {
				ixbElem = (IxbElement)sampleEnum.nextElement();
				contentName = ixbElem.getValue("contentId");
				if (contentName != null) {
					contentNames.add(contentName);
				}
			}
			contentName = ixbDoc.getValue("repContent/id");
			if (contentName != null) {
				contentNames.add(contentName);
			}
			contentName = ixbDoc.getValue("imageHolder/contentId");
			if ( (contentName != null) && (!" ((null))".equals(contentName))) {
				contentNames.add(contentName);
			}
			contentName = ixbDoc.getValue("markUp/id");
			if (contentName != null) {
				contentNames.add(contentName);
			}
		}
		return contentNames;
	}	
	
	
	/*
	 * Create Elem/ValueHolder containerPath/value in the given IxbElement only in case it's not package-ix export 
	 * 
	 * @param exporter Exporter
	 * @param ixbElem IxbElement object on which this attribute will be created
	 * @param containerPath String path of container
	 * @param value String Operational value of containerPath attribute that is to be set
	 *
	 */
	
	public static void exportContainerPathAttribute(Exporter exporter, IxbElement ixbElem, String containerPath, String value) 
		throws WTException {
		
		// only add the attribute when not running in package exporter context
		if (!IXApplicationContext.PACKAGE.equals(exporter.getContextData().getIXApplicationContext())) {
			ixbElem.addValue(containerPath, value);
		}
		
	}
	
	/* 
	 * Returns number of threads used in multithreaded import 
	 * 
	 * @param importer Importer
	 * 
	 */
	
	public static int getNoOfThreads(Importer importer) throws WTException
	{
		if (numThreads > 0 && IXApplicationContext.PACKAGE.equals(importer.getContextData().getIXApplicationContext())) 
		{
			return numThreads;
		} 
		
		return 1;
	}
	
	public static int getBatchSize(Importer importer) throws WTException
	{
		int BATCH_SIZE = Importer.IMPORT_BATCH_SIZE;
		if (BATCH_SIZE <= 0)
			return 1;
		if ((importer.getApplicationImportHandler() instanceof ApplicationImportHandlerTemplate) 
				&& (IxbHelper.needUseJAXB(((ApplicationImportHandlerTemplate)importer.getApplicationImportHandler()).getFormatType())))
			return BATCH_SIZE / 100;
		return BATCH_SIZE / getNoOfThreads(importer);
	}
	
	/**
	 * Removes inaccessible objects from collection of objects
	 * 
	 * @param collection collection of objects to be tested
	 * @return set of accessible objects
	 */
	@SuppressWarnings("unchecked")
	public static WTSet getAccessibleEmbeddedObjects(WTCollection collection)
	throws WTException
	{
		try(ProfilePoint profPt = ProfilePoint.profileAction("ProfAction_IxbHndHelper_getAccessibleEmbeddedObjects"))
		{
			WTSet accessibleSet = null;
			WTKeyedMap oldKeysAndPermissions = new WTKeyedHashMap();
			accessibleSet = new WTHashSet();
			WTHashSet accessCheckedObjects = new WTHashSet(collection);
			oldKeysAndPermissions =
			AccessControlHelper.manager.getAccess(collection, AccessPermission.READ);
			// objects without an access entry are kept as they are
			accessCheckedObjects.removeAll(oldKeysAndPermissions.keySet());
			accessibleSet.addAll(accessCheckedObjects);
			for (ObjectReference objectReference : (Set<ObjectReference>) oldKeysAndPermissions.keySet())
			{
				boolean boolResult = ((Boolean)oldKeysAndPermissions.get(objectReference)).booleanValue();
				if(boolResult)
				{
					accessibleSet.add(objectReference);
				}
			}
			return accessibleSet;
		}
	}

	public static boolean isPackageIX(ExpImporter importer) throws WTException
	{
		
		return IXApplicationContext.PACKAGE.equals(importer.getContextData().getIXApplicationContext());
	}
	
	public static boolean isHighFidelityExport(Exporter exporter) throws WTException
	{
		
		return isPackageIX(exporter) && IXFidelity.HIGH.equals(exporter.getContextData().getIXFidelity());
	}
	
	/**
	 * Checks of that given throwable is the main cause of exception, and is not artificial something
	 * from exception handling mechanisms that shall be ignored.
	 */
	public static boolean isMainExceptionCause(Throwable aThrowable)
	{
		if(aThrowable == null)
			return true;
		if(aThrowable instanceof DBOperationInterruptedException || aThrowable instanceof SharedTransactionRollbackException 
				|| aThrowable instanceof InterruptedException)
		{
			return false;
		}
		
		return isMainExceptionCause(aThrowable.getCause());
	}
	
	/**
	 * In package context, returns true if the given object is federatable and its ufid
	 * differs from the ufid recorded in the element.
	 * @return boolean
	 * @throws WTException
	 */
	public static boolean isObjectLocalOrOtherRemote(Object sxpImporter, IxbElement object, Importer exptImporter) throws WTException
	{
		boolean agg_imp = false;
		if (!IXApplicationContext.PACKAGE.equals(exptImporter.getContextData().getIXApplicationContext()))
			return agg_imp;
		
		if (sxpImporter instanceof Federatable) 
		{
			String ixbUfid=object.getValue("ObjectID/ufid");
			String sxpUfid = getUfidOfObject((Federatable)sxpImporter);
			if ((sxpUfid!=null) && (!sxpUfid.equals(ixbUfid)))	{
				return true;
			}
			
		}
		return agg_imp;
	}
	
	/**
	 * Calls utility methods to find existing system/admin object pairs.
	 * @param ixbDocs
	 * @param importer
	 * @param abc
	 * @return
	 * @throws WTException
	 */
	public static List<ElementObjectPair> findAdminObjects(List<IxbElement> ixbDocs, Importer importer, List<IxbElement> abc, BACIXHandlerIfc handler) throws WTException
	{
		try (ProfilePoint profPt = ProfilePoint.profileAction("ProfAction_ClassExporterImporterTemplate_findAmongExistingObjects_multiObject"))
		{
			List<ElementObjectPair> objs = new ArrayList<>();
			List<IxbElement> remoteObjs = new ArrayList<>();

			//Get the subcontext if any.
			IXApplicationContext m_IXAppCxt = importer.getContextData().getIXApplicationContext();
			IXApplicationContext subCntxt = null;
			if(IXApplicationContext.BAC.equals(m_IXAppCxt))
			{
				subCntxt = m_IXAppCxt.getSubContext();
				if(subCntxt != null && (subCntxt.equals(IXApplicationContext.SYNCHRONIZED) || subCntxt.equals(IXApplicationContext.SELECTIVEMODE)))
				{
					objs.addAll(findObjectByCollaborationInfo(ixbDocs, importer, remoteObjs, handler));
				}
				else
				{
					remoteObjs.addAll(ixbDocs);
				}

				//Local IDs are only looked up in synchronized mode
				if(subCntxt != null && subCntxt.equals(IXApplicationContext.SYNCHRONIZED))
				{
					objs.addAll(findObjectByLocalID(remoteObjs, importer, abc, handler));
				}
				else
				{
					abc.addAll(remoteObjs);
				}
			}
			else
			{
				abc.addAll(ixbDocs);
			}
			return objs;
		}
		
	}
	
	/**
	 * Find the objects according to the localID attribute of the documents such as Profile data, Security data etc.
	 * @param ixbDocs
	 * @param importer
	 * @param abc
	 * @return
	 * @throws WTException
	 */
	private static List<ElementObjectPair> findObjectByLocalID(List<IxbElement> ixbDocs,Importer importer,List<IxbElement> abc, BACIXHandlerIfc handler) throws WTException
	{
		List<IxbElement> remoteObjs = new ArrayList<>();
		
		Map<String, IxbElement> docMap = prepareObjectIdToElementMap(ixbDocs);
		FedInfraObjLocatorDelegate fedLocator = (FedInfraObjLocatorDelegate) DefaultServices.getService(null, FedInfraObjLocatorDelegate.class, "localID_INFLATE");
		Map<Object, WTReference> locatedObjects =
		fedLocator.locateObjects(docMap.keySet(), importer.getContextData().getLastknownRepository());
		
		if (LOGGER.isTraceEnabled()) {
			for(Object key : locatedObjects.keySet()) {
				Persistable localObj = locatedObjects.get(key).getObject();
				LOGGER.trace(localObj.toString() + " Found by LocalID.");
			}
		}

		List<ElementObjectPair> objectList = prepareElementObjectPair(locatedObjects, docMap, abc);

		//Search Mechanism is recorded for the import report.
		for (ElementObjectPair iterator : objectList) {
			String searchMechanism;
			WTMessage wtm = new WTMessage(wt.clients.ixb.ixbResource.class.getName(), 
					"329", 
					null);
			searchMechanism = wtm.getLocalizedMessage();
			populateSearchMechObjTypeInImportReportCache(iterator.element, searchMechanism, handler);
		}
		return objectList;
	}

	public static void populateSearchMechObjTypeInImportReportCache(
			IxbElement ixbEl,
			String searchMechanism, BACIXHandlerIfc handlerInst)
	throws WTException
				{
		if(handlerInst == null)
		{
			return;
		}
		String identityTag = handlerInst.getSelectorForIdentityDelegate();
		String objType = handlerInst.getObjectType();
		String id = BACIXBHelper.getIdentityFromElement(ixbEl, identityTag);
		if(id != null)
		{
			BACIXBHelper.setsearchMechanismInImportCache(id, searchMechanism);
			BACIXBHelper.setObjectTypeInImportCache(id,
					objType);
		}
				}

	private static Map<String, IxbElement> prepareObjectIdToElementMap(
			List<IxbElement> ixbDocs) 
	{
		Map<String, IxbElement> objMap = new HashMap<>();

		for(int i=0; i< ixbDocs.size(); i++)
		{
			IxbElement doc = ixbDocs.get(i);
			String localId = null;
			try {
				localId = doc.getValue("ObjectID/localId");
			} catch (WTException e) {
				LOGGER.warn(e.getMessage());
				continue;
			}
			objMap.put(localId, doc);
		}
		return objMap;
	}

	/**
	 * Find the objects according to the Collaboration info tag of the xml's such as Profile data, Security data etc.
	 * @param ixbDocs
	 * @param importer
	 * @param abc
	 * @return
	 * @throws WTException
	 */
	private static List<ElementObjectPair> findObjectByCollaborationInfo(List<IxbElement> ixbDocs, Importer importer, List<IxbElement> abc, BACIXHandlerIfc handler) throws WTException
	{

		Map<String,IxbElement> map = prepareObjectIdToElementMap(ixbDocs);

		FedInfraObjLocatorDelegate fedLocator = (FedInfraObjLocatorDelegate) DefaultServices.getService(null, FedInfraObjLocatorDelegate.class, "baccollaborationInfo_INFLATE");
		Map<Object, WTReference> objects = fedLocator.locateObjects(map.keySet(), importer.getContextData().getLastknownRepository());

		if (LOGGER.isTraceEnabled()) {
			for(Object key : objects.keySet()) {
				Persistable localObj = objects.get(key).getObject();
				LOGGER.trace(localObj.toString() + " Found by CollaborationInfo.");
			}
		}
		//Get Object Element Pair list and update IxB Element list - 'abc'
		List<ElementObjectPair> objectList = prepareElementObjectPair(objects, map, abc);
		for (ElementObjectPair iterator : objectList) {
			String searchMechanism;
			WTMessage wtm = new WTMessage(wt.clients.ixb.ixbResource.class.getName(), 
					"328", 
					null);
			searchMechanism = wtm.getLocalizedMessage();
			populateSearchMechObjTypeInImportReportCache(iterator.element, searchMechanism, handler);
		}
		return objectList;
	}

	public static String getObjectType(String elementStartTag) {
		String objectType = null;
		
		switch (elementStartTag){
		case "ExportedProfileInfo": objectType="Profile"; break;
		case "AccessControlRule" : objectType = "AccessControlRule"; break;
		case "TypeBasedRule": objectType = "OIR"; break;
		}
		return objectType;
	}
	/**
	 * Prepares an Element object Pair out of xmls and found objects
	 * @param objects
	 * @param remoteDocs
	 * @param abc
	 * @return
	 */

	private static List<ElementObjectPair> prepareElementObjectPair(Map<Object, WTReference> objects, Map<String,IxbElement> remoteDocs, List<IxbElement> abc)
	{
		List<ElementObjectPair> objectList = new ArrayList<>();

		List<IxbElement> remoteXMLsfound = new ArrayList<>();
		
		for(Object key : objects.keySet())
		{
			Persistable localObj = objects.get(key).getObject();
			if (localObj == null) {
				continue;
			}
			IxbElement searchDoc = remoteDocs.get(key);
			objectList.add(new  ElementObjectPair(searchDoc, localObj));
			remoteXMLsfound.add(searchDoc);
			try 
			{
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("*****BAC*****"+" Object found by collaborationinfo - "+searchDoc.getValue("ObjectID/localId"));
				}
			} 
			catch (WTException e) 
			{
				LOGGER.error("IGNORE: Error in prepareElementObjectPair() - "+e.getLocalizedMessage());
			}
		}

		// Elements without a found object are added to abc
		Collection disjunction = CollectionUtils.disjunction(remoteDocs.values(), remoteXMLsfound);
		if (!disjunction.isEmpty()) {
			abc.addAll(disjunction);
		}
		return objectList;
	}
	/**
	 * Checks whether the given type exists in the type model.
	 */
	@SuppressWarnings("unused")
	private static boolean isTypeExisting(String classType)
	throws WTException
	{
		TypeIdentifier typeIdentifier = ClientTypedUtility.getTypeIdentifier(classType);
		TypeModel tm = (TypeModel) DefaultServiceProvider.getService(TypeModel.class, null);
		
		return tm.contains(typeIdentifier);
		
		
		
		
		
	}

	/**
	 * Create a <code>Map</code> of key/value entry
	 * for the given container path: ORG_CONTAINER for the Organization container
	 * APP_CONTAINER_TYPE for application container type (ex wt.projmgmt.admin.Project2)
	 * APP_CONTAINER for the application container (ex. a project name)
	 * @param containerpath
	 * @return a <code>Map</code> of containers as key/value
	 * @throws WTException
	 */
	public static Map<String, String> getContainerNameMapFromContainerPath(String containerpath) throws WTException
	{
		Map<String, String> containerMap = new HashMap<String, String>();
		String containertypes = "wt.pdmlink.PDMLinkProduct|wt.projmgmt.admin.Project2|java.lang.Object|wt.inf.library.WTLibrary";
		String regex = "/wt.inf.container.OrgContainer=(.*)/("+containertypes+")=(.*)|/wt.inf.container.OrgContainer=(.*)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(containerpath);
		if (matcher.find()) 
		{
			containerMap.put("ORG_CONTAINER", (matcher.group(1) == null)? matcher.group(4) : matcher.group(1));
			if (matcher.group(4) == null) {
				containerMap.put("APP_CONTAINER_TYPE", matcher.group(2));
				containerMap.put("APP_CONTAINER", matcher.group(3));
			}
		}
		else {
			throw new WTException(wt.clients.ixb.ixbResource.class.getName(), "INVALID_CONTAINER_PATH", new Object[]{containerpath});
		}
		return containerMap;
	}}
