package wt.ixb.publicforhandlers;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;
import org.apache.log4j.Logger;
import wt.admin.AdminDomainRef;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.IxbHndCommonHelper;
import wt.facade.ixb.IxbHndHelperConstants;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.ObjectToObjectLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.folder.Folder;
import wt.folder.FolderHelper;
import wt.folder.FolderNotFoundException;
import wt.inf.container.ContainerSpec;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.archive.ArchiveHelper;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.parallelImport.CommonAttributeCreationJob;
import wt.ixb.publicforapps.ImportContext;
import wt.ixb.publicforapps.Importer;
import wt.log4j.LogR;
import wt.org.OrganizationOwnedVersion;
import wt.org.WTOrganization;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;
import wt.vc.VersionToVersionLink;

/**
 * This class is used for elementary helper functions of common usage
 * in the hand-writte handler implementations.
 */
public class IxbHndHelper extends IxbHndCommonHelper implements IxbHndHelperConstants
{


    private static final Logger LOGGER = LogR.getLogger(IxbHndHelper.class.getName());
    private static final ReentrantLock FOLDER_CREATION_LOCK = new ReentrantLock();
                         
                         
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
            // The platform default charset is used. Every line gets a '\n', so CRLF becomes LF and
            // a last line without a newline gains one.
            reader   = new BufferedReader(new InputStreamReader(ins));


            StringWriter sw;
            String       line;

            sw = new StringWriter();

            for (; (line = reader.readLine()) != null; ) {
                sw.write(line + '\n');
            }

            ins.close();
            reader.close();

            // Any read failure is logged and gives null.
            return sw.toString();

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
			Persistable newOb = (Persistable) getNewObjectByOldObjectId(oldId, importer);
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
			for (IxbElement el : (List<IxbElement>)ufidRefToElMap.get(entry.getKey()))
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



}
