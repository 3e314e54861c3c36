package wt.ixb.objectset;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.doc.WTDocument;
import wt.enterprise.RevisionControlled;
import wt.epm.EPMDocument;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectToObjectLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.filter.NavigationCriteria;
import wt.folder.CabinetBased;
import wt.folder.FolderHelper;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.inf.sharing.DataSharingHelper;
import wt.ixb.clientAccess.ObjectSetFilterInfo;
import wt.ixb.clientAccess.ObjectSetGeneratorInfo;
import wt.ixb.epm.facade.EPMHndFacade;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.log4j.LogR;
import wt.part.WTPart;
import wt.part.WTPartHelper;
import wt.projmgmt.admin.Project2;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.InstalledProperties;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.config.ConfigHelper;
import wt.vc.config.ConfigSpec;
import wt.vc.config.LatestConfigSpec;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * This API helper class is intended used to: 
 * Facilitate the creation of Sets
 */
public class ObjectSetHelper {
    public static final String XML_TAG_DISPLAY_SEPERATE = "(display)" ;
    public static final String XML_TAG_SEARCH_CLASS = "parameters/topLevelObjectSearchInfo/searchClass";
    public static final int OBJECT_PAGE_SIZE;
  
    private final static Lock LOCK = new ReentrantLock();
    private final static Logger LOGGER = LogR.getLogger(ObjectSetHelper.class.getName());
    private static IxbDocument objectSetRegistry;
    static
    {
        // 1000 is used when the property export.objectSetPageSize is missing or cannot be read.
        int pageSize = 1000;
    
        try
        {
            pageSize = IxbHndHelper.getIxbProperty("export.objectSetPageSize", pageSize);
        }
        catch (Throwable t)
        {
            // Any failure, even an Error, falls back to the default, so class initialization does
            // not fail on this property.
            if (LOGGER.isTraceEnabled())
                LOGGER.trace("Error reading wt.ixb.objectset.debug properties. Using default value...");
        }
        OBJECT_PAGE_SIZE = pageSize;
    }


    private ObjectSetHelper() {
    }


    /**
     * Gets the Set Registry from the registry file.
     *
     * @exception assertion
     * 		if an error occurs when reading the registry file or creating the IxbDocument object.
     */
    private static void prepareObjectSetRegistry()
    throws WTException {
        // The lock is reentrant, which matters because newObjectSetHandler already holds it when
        // it calls this method.
        LOCK.lock();
        try
        {
            // After the first parse the registry is reused. Under LogHelper.DEBUG it is parsed
            // again on every call, so edits to the file take effect without a restart.
            if (objectSetRegistry != null && !LogHelper.DEBUG)  // Read once except when under DEBUG
            {
                return;
            }

            InputStream setupFileStream;

            try
            {
                setupFileStream = IxbHndHelper.getSetupFileInputStream("objectSetHandlersRegistry.path", "object_set_handlers", "xml");
            }
            catch (Exception e)
            {
                // When the setup file cannot be opened, user error 14 is logged and parsing
                // proceeds with a null stream.
                setupFileStream = null;
                LogHelper.userError("14");
            }

            // Parse the object set handlers registry.
            objectSetRegistry = IxbHelper.newIxbDocument(setupFileStream, false);

        }
        finally
        {
            LOCK.unlock();
        }
    }


    public static Vector<String> getListOfObjectSetGenerators(boolean isDisplayOnly)
    throws wt.util.WTException {
        return new Vector<>(processResults(getListOfObjectSetHandlers("setGenerator"), isDisplayOnly, true));
    }


    public static List<String> getListOfObjectSetFilters(boolean isDisplayOnly)
    throws wt.util.WTException {
        return (processResults(getListOfObjectSetHandlers("setFilter"), isDisplayOnly, false));
    }


    private static List<String> processResults(List<String> results, boolean isDisplayOnly, boolean isGenerator)
    throws wt.util.WTException {
        String id = null;
        String display = null;
        List handlers = new ArrayList();

        for (Iterator iter = results.iterator(); iter.hasNext();)
        {
            String aResult = (String) iter.next();
            // Entries have the form <id>(display)<flag>; for example, "abc(display)true" gives id
            // "abc" and display "true". An index of 0 (empty id) or a missing separator throws.
            int index = aResult.indexOf(XML_TAG_DISPLAY_SEPERATE);
            if (index > 0)
            {
                id = aResult.substring(0, index);
                display = aResult.substring(index + XML_TAG_DISPLAY_SEPERATE.length()).trim();

                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("getListOfObjectSetGenerators  id :" + id + " -- display :" + display);
                }
            }
            else
            {
                throw new WTException("ObjectSetHelper - Wrong string format. It must be <id>" + XML_TAG_DISPLAY_SEPERATE + "<display> ");
            }
            if (isDisplayOnly)
            {
                // In display-only mode, only entries whose flag is exactly "true" are kept.
                if ("true".equals(display))
                {
                    handlers.add(id);
                }
            }
            else
            {
                handlers.add(id);
            }
        }
        // The list is wrapped so that callers can share it across threads; the underlying list is
        // not exposed.
        return Collections.synchronizedList(handlers);
    }


    /**
     * Reads the Set handler registry to get the "id" and "display" values of every
     * set handler of the given type.
     * Concatenates the the set handler "id" and "display" in the returned String
     *
     * @param handlerType
     * 		Describes the type of handler ("setGenerator" or "setFilter")
     * @return
     * 		 a list of handler's ids and their display
     * @see 
     * 		IxbDocument
     */
    private static List<String> getListOfObjectSetHandlers(String handlerType)
    throws wt.util.WTException {
        List handlers = new ArrayList();
        String display = null;

        Enumeration registry;

        prepareObjectSetRegistry();

        // The registry field can be replaced by a DEBUG reparse, so it is read under the lock. The
        // returned enumeration is walked after the lock is released.
        LOCK.lock();
        try
        {
            registry = objectSetRegistry.getElements(handlerType);
        }
        finally
        {
            LOCK.unlock();
        }

        while (registry.hasMoreElements())
        {
            IxbElement oneRegistry = (IxbElement) registry.nextElement();

            if ((display = oneRegistry.getValue("display")) == null)
            {
                display = "false";
            }

            // A missing display value becomes "false", so every entry carries the separator that
            // processResults requires.
            handlers.add(oneRegistry.getValue("id") + XML_TAG_DISPLAY_SEPERATE + display);
        }

        return Collections.synchronizedList(handlers);
    }


    /**
     * Reads the Set handler registry to get the generators whose search classes
     * match the given type.
     *
     * @param aType
     * 		Class name to match against the generators' search classes.
     * @param acceptSubClass
     * 		If true, a search class must equal the given type; otherwise an instance of the given type must be an instance of the search class.
     * @return
     * 		a list of generator handler ids and their display
     * @exception wt.util.WTException
     * 		if a class could not be loaded or instantiated.
     * @see 
     * 		IxbDocument
     */
    public static java.util.List<String> getListOfObjectSetHandlerIds(String aType, boolean acceptSubClass)
    throws wt.util.WTException {
        Class sourceClass;
        String handlerId = null;
        String handlerDisplay = null;
        String matchingIds;

        java.util.List handlers = new ArrayList();

        prepareObjectSetRegistry();

        Enumeration registry;

        LOCK.lock();
        try
        {
            registry = objectSetRegistry.getElements("setGenerator");
        }
        finally
        {
            LOCK.unlock();
        }
        try
        {
            // With acceptSubClass true, the type is only compared by name and is never loaded.
            // Otherwise it is loaded once here and must be loadable.
            if (!acceptSubClass)
            {
                sourceClass = Class.forName(aType);
            }
            else
            {
                sourceClass = null;
            }

            while (registry.hasMoreElements())
            {
                IxbElement oneRegistry = (IxbElement) registry.nextElement();
                handlerId = oneRegistry.getValue("id");
                if ((handlerDisplay = oneRegistry.getValue("display")) == null)
                {
                    handlerDisplay = "false";
                }

                matchingIds = handlerId + XML_TAG_DISPLAY_SEPERATE + handlerDisplay;

                for (Enumeration searchClasses = oneRegistry.getValues(XML_TAG_SEARCH_CLASS); searchClasses.hasMoreElements();)
                {
                    String searchClass = (String) searchClasses.nextElement();
                    if (acceptSubClass)
                    {
                        if (searchClass.equals(aType))
                        {
                            // A generator is added once per matching search class, so the list can
                            // hold the same entry more than once.
                            handlers.add(matchingIds);
                        }
                    }
                    else
                    {
                        Class destinationClass = Class.forName(searchClass);
                        // A new instance of the given type is created for each search class, so
                        // the type needs an accessible no-argument constructor. It matches when it
                        // is the search class or a subtype of it. Reflection failures become a
                        // WTException.
                        if (destinationClass.isInstance(sourceClass.newInstance()))
                        {
                            handlers.add(matchingIds);
                        }
                    }
                }
            }

        }
        catch (ReflectiveOperationException ex)
        {
            throw new WTException(ex);
        }

        return Collections.synchronizedList(handlers);
    }


    public static java.util.Set computeObjectSetForGivenGeneratorsAndFilters(String[] generatorIds, String[] generatorParams, String[] filterIds, String[] filterParams)
    throws wt.util.WTException {
        return computeObjectSetForGivenGeneratorsAndFilters(generatorIds, generatorParams, filterIds, filterParams, WTContainerHelper.service.getClassicRef());
    }


    /**
     * Computes resulting set of the provided generators and filters at the given container. All object set handlers are defined inside the object set handlers registry.
     *
     * @param generatorIds
     * 		An array of generator handlers' Ids for which object sets are to be computed.
     * @param generatorParams
     * 		An array of generator parameters of the same array length as contained in the generatorsIds ObjectSetGenerator
     * @param filterIds
     * 		An array of filter handlers' Ids which should be applied to filter out and retain only valid objects.
     * @param filterParams
     * 		An array of generator parameters of the same array length as contained in the filterNames
     * @param sourceContainer
     * 		The container used to compute the objects for the given generators and to apply the filters on the computed object.
     * @return
     * 		A resulting set of objects.
     * @exception wt.util.WTException
     * 		
     */

    public static java.util.Set computeObjectSetForGivenGeneratorsAndFilters(String[] generatorIds, String[] generatorParams, String[] filterIds, String[] filterParams, WTContainerRef sourceContainer)
    throws wt.util.WTException {

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Call accumulateObjectsToPageForGeneratorsAndFilters() with pageSize = Integer.MAX_INT");
        }
        final WTHashSet objectSet = new WTHashSet();
        // Integer.MAX_VALUE as the page size makes the whole set come back in one pass, starting
        // at generator 0.
        accumulateObjectsToPageForGeneratorsAndFilters(objectSet, generatorIds, generatorParams, filterIds, filterParams, sourceContainer, 0, Integer.MAX_VALUE);

        return objectSet;
    }


    public static Set computeObjectSetForGeneratorAndFilters(ObjectSetGenerator generator, ObjectSetFilter[] filters, WTContainerRef sourceContainer)
    throws WTException {
        final WTHashSet objectSet = new WTHashSet();
        // 1. Set pageSize infinity
        int currentIndex = 0;
        int pageSize = Integer.MAX_VALUE;

        // 2. Populate array for generator
        String[] generatorIds = new String[1];
        generatorIds[0] = generator.getId();

        String[] generatorParams = new String[1];
        generatorParams[0] = generator.getParametersAsString();

        // 3. Populate array for filter
        String[] filterIds = null;
        String[] filterParams = null;

        // Null or empty filters become zero-length arrays, so every generated object is kept.
        if (filters != null && filters.length > 0)
        {

            filterIds = new String[filters.length];
            filterParams = new String[filters.length];
            for (int ii = 0; ii < filterIds.length; ii++)
            {
                filterIds[ii] = filters[ii].getId();
                filterParams[ii] = filters[ii].getParametersAsString();
            }
        }
        else
        {
            filterIds = new String[0];
            filterParams = new String[0];
        }


        // 4. Call accumulateObjectsToPageForGeneratorsAndFilters()
        accumulateObjectsToPageForGeneratorsAndFilters(objectSet, generatorIds, generatorParams, filterIds, filterParams, sourceContainer, currentIndex, pageSize);

        return objectSet;
    }


    /**
     * Processes and accumulates the given objects into a set at the given container. All object set handlers are defined inside the object set handlers registry.
     *
     * @param resultSet
     * 		A WTHashSet instance in which computed objects are to be accumulated.
     * @param generatorParams
     * 		An array of generator parameters of the same array length as contained in the generatorIds and filterParams array indexed
     * @param filterParams
     * 		An array of generator parameters of the same array length as contained in filterIds and generatorParams array indexed
     * @param sourceContainer
     * 		The container used to compute the objects for the given generators and to apply the filters on the computed object.
     * @param currentIndex
     * 		A starting index from which the iteration are to begin. An index of 0 would mean the process start at generatorIds for which currentIndex = 0.
     * @param pageSize
     * 		An upper limit on the number of objects per page of results.
     * @return
     * 		An index from which the iteration could be resumed for further objects.
     * @exception wt.util.WTException
     * 		if there is a failure in creating the generator or in applying custom filter on the resulting object.
     */
    public static int accumulateObjectsToPageForGeneratorsAndFilters(WTHashSet resultSet, String[] generatorIds, String[] generatorParams, String[] filterIds, String[] filterParams, WTContainerRef sourceContainer, int currentIndex, int pageSize)
    throws WTException {

        // Generator ids and parameters are paired by index, as are filter ids and parameters. A
        // null filterIds means no filters, and filterParams is then not read.
        LogHelper.assertValue(generatorIds.length == generatorParams.length);
        if (filterIds != null)
        {
            LogHelper.assertValue(filterIds.length == filterParams.length);
        }

        ObjectSetFilterInfo[] filters = (filterIds == null) ? new ObjectSetFilterInfo[0] : new ObjectSetFilterInfo[filterParams.length];
        ObjectSetGeneratorInfo[] generators = new ObjectSetGeneratorInfo[generatorParams.length];

        for (int ii = 0; ii < filters.length; ii++)
        {
            filters[ii] = new ObjectSetFilterInfo(filterIds[ii], filterParams[ii]);
        }

        for (int ii = 0; ii < generators.length; ii++)
        {
            generators[ii] = new ObjectSetGeneratorInfo(generatorIds[ii], generatorParams[ii]);
        }

        return accumulateObjectsToPageForGeneratorsAndFilters(resultSet, generators, filters, sourceContainer, currentIndex, pageSize, null);



    }


    public static int accumulateObjectsToPageForGeneratorsAndFilters(WTHashSet resultSet, ObjectSetGeneratorInfo[] generatorInfo, ObjectSetFilterInfo[] filterInfos, WTContainerRef sourceContainer, int currentIndex, int pageSize, NavigationCriteria criteria)
    throws WTException {

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Start ObjectSetHelper.accumulateObjectsToPageForGeneratorsAndFilters()");
        }
        // The READ check only decides whether the container name may appear in the debug log.
        // Without READ access the name is masked.
        if (AccessControlHelper.manager.hasAccess(sourceContainer, AccessPermission.READ))
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("--- entering accumulateObjectsToPageForGeneratorsAndFilters..." + "sizeOf WTHashSet: " + resultSet.size() + "; sourceContainer: " + (sourceContainer == null ? "null" : sourceContainer.getName()));
            }
        }
        else
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("--- entering accumulateObjectsToPageForGeneratorsAndFilters..." + "sizeOf WTHashSet: " + resultSet.size() + "; sourceContainer: " + (sourceContainer == null ? "null" : "(Secured information)"));
            }
        }
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("    size of generatorIds: " + generatorInfo.length + "; pageSize: " + pageSize + "; currentIndex: " + currentIndex);
        }
        ObjectSetGenerator[] setGenerators = new ObjectSetGenerator[generatorInfo.length];
        String objectNumber;

        // The skip test runs before the generator is built, so excluded objects never reach
        // newObjectSetGenerator and their slot in setGenerators stays null. The generator
        // parameter is read here as an object identifier string.
        for (int ii = 0; ii < generatorInfo.length; ++ii)    //If the object must be skip, detect it now so not to call newObjectSetGenerator on it.
        {
            objectNumber = generatorInfo[ii].getGeneratorParam();
            if (objectShldSkipForConfigSpec(objectNumber, sourceContainer))
            {
                // The object is loaded again only to get a readable name for the user log. If it
                // cannot be found, the raw parameter is logged instead.
                Persistable pers = (Persistable) PersistenceHelper.manager.refresh(ObjectIdentifier.newObjectIdentifier(objectNumber));
                if (pers == null)
                {
                    objectNumber = generatorInfo[ii].getGeneratorParam();
                }
                else
                {
                    objectNumber = IxbHndHelper.getDisplayIdentityForIxb(pers);
                }
                LogHelper.userLog("106", objectNumber); //Object is excluded from the package due to the revision rules.
            }
            else
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Creating newObjectSetGenerator with navigationCriteria");
                }
                ObjectSetGenerator objectSetGenerator = ObjectSetHelper.newObjectSetGenerator(generatorInfo[ii].getGeneratorId(), sourceContainer, criteria);
                objectSetGenerator.setParametersAsString(generatorInfo[ii].getGeneratorParam());
                setGenerators[ii] = objectSetGenerator;
            }
        }

        ObjectSetFilter[] definedFilters = new ObjectSetFilter[filterInfos.length];
        for (int ii = 0; ii < filterInfos.length; ii++)
        {
            ObjectSetFilter objectSetFilter = newObjectSetFilter(filterInfos[ii].getFilterId());
            // Concatenating with an empty string turns a null parameter into the text "null"
            // rather than passing null.
            objectSetFilter.setParametersAsString(filterInfos[ii].getFilterParam() + "");
            definedFilters[ii] = objectSetFilter;
        }


        final PagedObjectVisitor visitor = new ComputeObjectSetVisitor(resultSet, pageSize, definedFilters);

        int iiCurrent = 0;

        int ii = currentIndex;
        // With no generators there is nothing to page, so done starts true and the method returns
        // currentIndex unchanged.
        boolean done = !(generatorInfo.length > 0);
        for (; ii < generatorInfo.length; ii++)
        {
            // Null slots are generators left out by the revision-rule check above. They are
            // skipped and do not change done.
            if (setGenerators[ii] == null)
            {
                continue;
            }
            // The page check runs before each generator, so the loop stops at the first generator
            // that would start on a page that is already full. In that case done keeps the result
            // of the previous generator.
            if (resultSet.size() >= pageSize)
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("    structuredObjects.size() >= pageSize: " + resultSet.size() + "; at index ii: " + ii + "; return...");
                }

                break;
            }
            done = setGenerators[ii].iteratePerPage(visitor, pageSize);
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("ObjectSetHelper.accumulateObjectsToPageForGeneratorsAndFilters() end");
        }
        if (done)
        {
            // The loop scans generatorInfo from currentIndex. When the last generator run finished
            // (done), the index where the loop stopped is returned, so a caller resumes with the
            // next generator. Example: currentIndex 1 and three generators that all finish with no
            // break give 3.
            return iiCurrent + ii + 0;
        }
        else
        {
            // When the last generator run did not finish, one is taken off so the caller resumes
            // with that same generator. Example: currentIndex 0, generator 1 stops with a full
            // page, the check at index 2 breaks, and 0 + 2 - 1 = 1 is returned.
            return iiCurrent + ii + -1;
        }
    }


    public static int accumulateObjectsToPageForGeneratorsAndFilters(WTHashSet resultSet, ObjectSetGeneratorInfo[] generatorInfo, ObjectSetFilterInfo[] filterInfos, WTContainerRef sourceContainer, int currentIndex, int pageSize)
    throws WTException {
        return accumulateObjectsToPageForGeneratorsAndFilters(resultSet, generatorInfo, filterInfos, sourceContainer, currentIndex, pageSize, null);
    }


    private static class ComputeObjectSetVisitor extends PagedObjectVisitor {
        private final ObjectSetFilter[] filters;


        ComputeObjectSetVisitor(WTHashSet resultSet, int pageSize, ObjectSetFilter[] filters) {
            super(resultSet, pageSize);

            this.filters = filters;
        }


        @Override
        public boolean visit(Persistable pers)
        throws WTException {
            // The interrupt flag is checked on every object, and this check does not clear it.
            if (Thread.currentThread().isInterrupted())
            {
                LogHelper.userError("op_aborted_from_client"); //"Operation aborted from client"
            }
            // Objects already in the set are rejected before the filters run, so each object is
            // filtered at most once per set. Returning false tells the generator the object was
            // not added.
            if (getResultSet().contains(pers))
            {
                return false;
            }

            // Apply all filters
            for (ObjectSetFilter filter : filters)
            {
                // An object is kept only if no filter rejects it.
                if (filter.isFiltered(pers))
                {
                    return false;
                }
            }
            getResultSet().add(pers);
            return true;
        }
    }


    /**
     * Creates an generator handler object with initialization from its associated XML configuration file
     *
     * @param generatorName
     * 		Must be a valid generator handler id defined in the configuration file.
     * @return
     * 		the new object with its initialization from its associated XML configuration file 
     * @exception assertion
     * 		if an error occurs when reading the registry file or creating the IxbDocument object.
     */
    public static ObjectSetGenerator newObjectSetGenerator(String generatorName)
    throws WTException {
        return ((ObjectSetGenerator) newObjectSetHandler("setGenerator", generatorName));
    }


    public static ObjectSetGenerator newObjectSetGenerator(String generatorName, WTContainerRef containerRef)
    throws WTException {
        // The cast picks the NavigationCriteria overload, because a bare null would match both
        // three-argument overloads.
        return newObjectSetGenerator(generatorName, containerRef, (NavigationCriteria) null);
    }


    public static ObjectSetGenerator newObjectSetGenerator(String generatorName, WTContainerRef containerRef, ConfigSpec cs)
    throws WTException {
        ObjectSetGenerator handler = (ObjectSetGenerator) newObjectSetHandler("setGenerator", generatorName);
        handler.setContainerRef(containerRef);
        handler.setConfigSpec(cs);
        return handler;
    }


    public static ObjectSetGenerator newObjectSetGenerator(String generatorName, WTContainerRef containerRef, NavigationCriteria navCriteria)
    throws WTException {
        ObjectSetGenerator handler = (ObjectSetGenerator) newObjectSetHandler("setGenerator", generatorName);
        handler.setContainerRef(containerRef);
        handler.setNavigationCriteria(navCriteria);
        return handler;
    }


    public static ObjectSetFilter newObjectSetFilter(String filterName)
    throws WTException {
        return ((ObjectSetFilter) newObjectSetHandler("setFilter", filterName));
    }


    /**
     * Creates a set handler object with initialization from its associated XML configuration file
     *
     * @param handlerType
     * 		Describes the type of handler ("setGenerator" or "setFilter")
     * @param handlerId
     * 		Must be a valid handler id defined in the object set handlers registry.
     * @return
     * 		the new object with its initialization from its associated XML configuration file;
     * 		a WTException is thrown if no handler has that id or it could not be created
     * @exception assertion
     * 		if an error occurs when reading the registry file or creating the IxbDocument object.
     */
    private static ObjectSetHandler newObjectSetHandler(String handlerType, String handlerId)
    throws WTException {
        // The lock is held while the handler class is loaded and initialized, so handlers are
        // initialized one at a time.
        LOCK.lock();
        try
        {
            prepareObjectSetRegistry();

            Enumeration registry = objectSetRegistry.getElements(handlerType);

            while (registry.hasMoreElements())
            {
                IxbElement oneRegistry = (IxbElement) registry.nextElement();

                // The first registry entry with a matching id wins, and later entries with the
                // same id are never used.
                if (handlerId.equals(oneRegistry.getValue("id")))
                {
                    ObjectSetHandler handler = (ObjectSetHandler) Class.forName(oneRegistry.getValue("handler"))
                                                                       .newInstance();

                    handler.initialize(oneRegistry);

                    return handler;
                }
            }
        }
        catch(WTException | ReflectiveOperationException e)
        {
            // Load, instantiation and initialization failures are logged and rethrown as a
            // WTException.
            LogHelper.devExc(e, "newObjectSetHandler handlerType=" + handlerType + ", " + "handlerId=" + handlerId + ".");
            throw new WTException(e);
        }
        finally
        {
            LOCK.unlock();
        }

        throw new WTException("ObjectSetHelper - No " + handlerType + " handler with id " + handlerId + ".");
    }


    /**
     * Checks if a Persistable object is a working copy or in the personal cabinet.
     *
     * @param pers
     * 		Persistable object to check for working copy or personal cabinet.
     */
    public static boolean isWorkingCopyOrInPersonalCabinet(Persistable pers)
    throws WTException {
        if (pers instanceof Workable && WorkInProgressHelper.isWorkingCopy((Workable) pers)
            || pers instanceof CabinetBased && FolderHelper.inPersonalCabinet((CabinetBased) pers))
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Gets a non-working copy Iterated object in public domain or returns the same input object if it is a CabinetBased in public domain
     * else returns null.
     *
     * @param pers
     * 		Persistable object to convert to non-working copy in public domain or CabinetBased in public domain.
     * @return
     * 		Iterated in public domain, CabinetBased in public domain or null.
     * @see 
     * 		vc.VersionControlHelper#predecessorOf
     * @see 
     * 		folder.FolderHelper#inPersonalCabinet
     */
    public static Object getNonWorkingCopyInPublicDomain(Object pers)
    throws WTException {
        // A working copy is replaced by its predecessor. If there is none, the working copy itself
        // is checked next.
        Object wcpers = null;
        //we will attempt to convert WC to AC if in public domain
        if (pers instanceof Workable && WorkInProgressHelper.isWorkingCopy((Workable) pers))
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("  " + pers + " is isWorkingCopy; substitute it by its predecessor ");
            }
            wcpers = VersionControlHelper.service.predecessorOf((Workable) pers);
        }
        if (wcpers == null)
        {
            wcpers = pers;
        }

        // Objects in a personal cabinet, including a predecessor found above, yield null.
        if (wcpers instanceof CabinetBased && FolderHelper.inPersonalCabinet((CabinetBased) wcpers))
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug(wcpers + " is in personal cabinet; skip this object");
            }

            return null;
        }
        else
        {
            return wcpers;
        }
    }


    /**
     * Checks if a Link object links an object in a personal cabinet or a working copy
     *
     * @param link
     * 		Link object to verify if an object in a personal cabinet or a working copy is linked
     * @return
     * 		boolean to indicate the process
     */
    public static boolean isLinkLinkingObjInPersonalCabinetOrWorkingCopy(ObjectToObjectLink link)
    throws WTException {
        // True if either end of the link is a working copy or is in a personal cabinet.
        if (isWorkingCopyOrInPersonalCabinet(link.getRoleAObject()) || isWorkingCopyOrInPersonalCabinet(link.getRoleBObject()))
        {
            return true;
        }
        return false;
    }


    /**
     * Checks whether PDMLink is installed
     *
     * @return
     * 		boolean to indicate the process
     */
    public static Boolean isPDMLinkInstalled() {
        return InstalledProperties.isInstalled("Windchill.PDMLink");
    }

    /**
     * Verifies if is in a client
     *
     * @return
     * 		boolean to indicate the process
     */
    @Deprecated
    public static boolean isNonApplet() {
        return true;
    }

    private static boolean objectShldSkipForConfigSpec(String objectNumber, WTContainerRef context)
    throws WTException {
        // Filtering by revision rules is on unless the property wt.ixb.export.filterByConfigSpec
        // is set to false.
        boolean filterByConfigSpec = IxbHndHelper.getIxbProperty("wt.ixb.export.filterByConfigSpec", true);
        if (!filterByConfigSpec)
        {
            return false;
        }

        ObjectIdentifier objId = ObjectIdentifier.newObjectIdentifier(objectNumber);
        Persistable thePers = (Persistable) PersistenceHelper.manager.refresh(objId);

        // Objects shared into the target context are never skipped.
        boolean inSharedFolder = (DataSharingHelper.service.isSharedTo(thePers, context));
        if (inSharedFolder)
        {
            return false;
        }

        QueryResult filteredIterations;
        if (thePers instanceof RevisionControlled)
        {
            RevisionControlled rcFromDB = (RevisionControlled) thePers;
            if (context != null && Project2.class.isAssignableFrom((context.getReferencedClass())))
            {
                // In a project context, the object is kept only if it is among the latest
                // iterations of its own branch.
                filteredIterations = getLatestIterationsForProject(thePers);
                // Types other than WTDocument, EPMDocument and WTPart yield null and are kept.
                if (filteredIterations == null)
                {
                    return false;
                } //There are no iterations to check
            }
            else
            {
                if (isNonApplet())
                {
                    return false;
                } //There is not a configspec to check

                ConfigSpec cs = getConfigSpec(rcFromDB);
                if (cs == null)
                {
                    return false;
                } //There is not a configspec to check

                filteredIterations = ConfigHelper.service.filteredIterationsOf(rcFromDB.getMaster(), cs);
            }

            while (filteredIterations.hasMoreElements())
            {
                Persistable it = (Persistable) filteredIterations.nextElement();


                // A working copy is compared through its predecessor, so an object whose working
                // copy is the latest still counts as latest.
                if (WorkInProgressHelper.isWorkingCopy((Workable) it))
                {
                    it = VersionControlHelper.service.predecessorOf((Iterated) it);
                }

                // Identifiers are compared in their string form, which is the same form the
                // generator parameter uses.
                if ((PersistenceHelper.getObjectIdentifier(it)).toString().equals(objectNumber))
                {
                    return false;
                }
            }
            // If no iteration matches, the object is not selected by the rules and is skipped.
            return true;
        }
        else
        {
            // Objects that are not revision controlled are never skipped.
            return false;
        }
    }


    private static ConfigSpec getConfigSpec(Object rcObj)
    throws WTException {
        ConfigSpec cs;
        if (rcObj instanceof WTDocument)
        {
            cs = ConfigHelper.service.getConfigSpecFor((WTDocument) rcObj);
        }
        else if (rcObj instanceof EPMDocument)
        {
            cs = EPMHndFacade.newDocConfigSpec(null);
        }
        else if (rcObj instanceof WTPart)
        {
            cs = WTPartHelper.service.findWTPartConfigSpec();
        }
        else
        {
            // Types without a specific config spec fall back to the latest iteration.
            cs = new LatestConfigSpec();
        }
        return cs;
    }


    private static QueryResult getLatestIterationsForProject(Persistable thePers)
    throws WTException {
        if (!(thePers instanceof WTDocument || thePers instanceof EPMDocument || thePers instanceof WTPart))
        {
            return null;
        }

        RevisionControlled publishObject = (RevisionControlled) thePers;
        Persistable obj = thePers;

        long brachId = publishObject.getBranchIdentifier();
        QuerySpec qs = new QuerySpec(obj.getClass());
        // Restricting to the object's branch id limits the query to iterations of the same
        // version. Index 0 in appendWhere refers to the class at position 0 of the QuerySpec.
        SearchCondition sc = new SearchCondition(obj.getClass(), "iterationInfo.branchId", "=", brachId);
        qs.appendWhere(sc, new int[]{0});
        // TweakedLatestConfigSpec is an inner class, so an enclosing ObjectSetHelper instance is
        // created here through the private constructor.
        TweakedLatestConfigSpec tlcs = (new ObjectSetHelper()).new TweakedLatestConfigSpec();
        return ConfigHelper.service.queryIterations(qs, tlcs);
    }


    /**
     * Searching and processing are delegated to a fresh LatestConfigSpec on each call. The class
     * holds no state, so externalization writes and reads nothing.
     */
    private class TweakedLatestConfigSpec implements ConfigSpec {

        public void writeExternal(ObjectOutput objectoutput)
        throws IOException {
        }

        public void readExternal(ObjectInput objectinput)
        throws IOException, ClassNotFoundException {
        }

        public QuerySpec appendSearchCriteria(QuerySpec searchCriteria)
        throws WTException, QueryException {
            LatestConfigSpec cs = new LatestConfigSpec();
            return cs.appendSearchCriteria(searchCriteria);
        }

        public QueryResult process(QueryResult originalQR)
        throws WTException {
            LatestConfigSpec cs = new LatestConfigSpec();
            return cs.process(originalQR);
        }

        public Object getRelationalConfigSpec()
        throws WTException {
            // No relational form is provided.
            return null;
        }
    }
}
