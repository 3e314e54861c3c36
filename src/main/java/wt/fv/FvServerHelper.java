package wt.fv;

import java.beans.PropertyVetoException;
import java.io.Externalizable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;

import wt.access.NotAuthorizedException;
import wt.content.ApplicationData;
import wt.content.ContentHelper;
import wt.content.ContentHolder;
import wt.content.ContentItem;
import wt.content.ContentRoleType;
import wt.content.FormatContentHolder;
import wt.content.HolderToContent;
import wt.content.StreamData;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.intersvrcom.SiteMonitor;
import wt.method.MethodContext;
import wt.method.RemoteMethodServer;
import wt.org.WTPrincipal;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ManagerServiceFactory;
import wt.session.SessionServerHelper;
import wt.util.WTException;

/**
 * Static helpers that find the Site holding content and check whether a remote site may read it.
 * There is no instance state: Externalizable is used only to write and check a version stamp.
 */
public class FvServerHelper implements Externalizable {

    private static final String RESOURCE = "wt.fv.fvResource";

    private static final String CLASSNAME = FvServerHelper.class.getName();

    /**
     * Looked up once when the class loads, from the default service factory, and shared by all
     * callers.
     */
    public static final FvServiceSvr service = (FvServiceSvr) ManagerServiceFactory.getDefault().getManager(FvServiceSvr.class);

    static final long serialVersionUID = 1L;

    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

    private final static org.apache.log4j.Logger logger = wt.log4j.LogR.getLogger("wt.fv");

    static {
        // When the verbose property is on, the "wt.fv" logger is raised to ALL. Any failure here
        // becomes ExceptionInInitializerError, so the class does not load with half-set statics.
        try {
            if (FvProperties.VERBOSE) {
                logger.setLevel(Level.ALL);
            }
        }
        catch (Throwable t) {
            System.err.println("Error initializing " + CLASSNAME);
            throw new ExceptionInInitializerError(t);
        }
    }

    @Override
    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
        // Only the version stamp is written, and readExternal reads back exactly this one long.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }

    @Override
    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException {
        long readSUID = input.readLong();
        // A stream written with a different stamp is rejected with InvalidClassException; nothing
        // is read past the stamp.
        if (readSUID == EXTERNALIZATION_VERSION_UID) {
            return;
        }
        throw new java.io.InvalidClassException(CLASSNAME, ((("Local class not compatible: stream classdesc externalizationVersionUID=" + readSUID) + " local class externalizationVersionUID=") + EXTERNALIZATION_VERSION_UID));
    }

    /**
     * Identify the Site object for a Content Holder.
     * 
     * @param fHolder
     *            - Content Holder object whose Site object need to be found.
     * @return the Site object of the content holder.
     * @throws WTException
     */
    public static Site findSite(FormatContentHolder fHolder) throws WTException {
        if (logger.isDebugEnabled()) {
            logger.debug("findSite(), fHolder = " + fHolder);
        }
        // The array form may replace the holder with a content-loaded copy and use that copy as
        // the map key. This lookup therefore depends on the copy being equal to fHolder. A null
        // holder has no entry, so the result is null.
        HashMap chToSiteMap = findSite(new FormatContentHolder[] { fHolder });
        logger.debug("chToSiteMap = " + chToSiteMap);
        return (Site) chToSiteMap.get(fHolder);
    }

    /**
     * Identify the Site object for a Application Data.
     * 
     * @param applData
     *            - Application Data whose Site object need to be found.
     * @return the Site object of the application data.
     * @throws WTException
     */
    public static Site findSite(ApplicationData applData) throws WTException {
        ApplicationData[] arr = new ApplicationData[1];
        arr[0] = applData;
        // Wraps the item in a one-element array and returns its only result. A null applData gives
        // null, because the array form maps null entries to null.
        return findSite(arr)[0];
    }

    /**
     * Identify the Site object of each content holder in the ContentHolder[].
     * 
     * @param fHolderArr
     *            - Content Holder objects whose Site objects need to be found.
     * @return a map from each content holder to its Site object.
     * @throws WTException
     */
    public static HashMap<FormatContentHolder, Site> findSite(FormatContentHolder[] fHolderArr) throws WTException {
        if (logger.isDebugEnabled()) {
            logger.debug("findSite(), fHolderArr = " + fHolderArr);
        }
        HashMap<FormatContentHolder, Site> retMap = new HashMap<FormatContentHolder, Site>();

        // check for null array
        if (fHolderArr == null) {
            // A null array gives an empty map rather than an exception.
            return retMap;
        }

        // Initialize vars
        Site site = null;
        List<ApplicationData> appDataList = null;

        try {

            // Loop over all Content Holder
            for (int i = 0; i < fHolderArr.length; i++) {

                // check for null content holder
                if (fHolderArr[i] == null) {
                    // Null holders are skipped and get no map entry.
                    continue;
                }

                appDataList = new ArrayList<ApplicationData>();

                // Get the Contents
                try {
                    // Contents are loaded only when the holder has none yet. The loaded holder is
                    // written back into the caller's array, and it becomes the map key.
                    if (!fHolderArr[i].isHasContents()) {
                        fHolderArr[i] = (FormatContentHolder) ContentHelper.service.getContents(fHolderArr[i]);
                    }
                }
                catch (PropertyVetoException e) {
                    throw new WTException(e);
                }

                // first check PRIMARY content
                ContentItem primary = fHolderArr[i].getPrimary();
                // Only ApplicationData counts as primary content; any other ContentItem kind is
                // ignored here.
                if (primary != null && primary instanceof ApplicationData) {
                    appDataList.add((ApplicationData) primary);
                }

                // Check MULTI_PRIMARY content
                Vector allContentVector = fHolderArr[i].getContentVector();
                if (allContentVector != null) {
                    Iterator itr = allContentVector.iterator();
                    while (itr.hasNext()) {
                        ContentItem contentItem = (ContentItem) itr.next();
                        // From the full content vector, only MULTI_PRIMARY ApplicationData is
                        // taken; other roles do not decide the site.
                        if (ContentRoleType.MULTI_PRIMARY.equals(contentItem.getRole()) && contentItem instanceof ApplicationData) {
                            appDataList.add((ApplicationData) contentItem);
                        }
                    }
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("applicationDataList = " + appDataList);
                }

                // check if applicationDataList is empty
                if (appDataList.isEmpty()) {
                    // A holder without primary or multi-primary ApplicationData fails the whole
                    // call, and no partial map is returned.
                    logger.error("Primary / Multi Primary content not available or within system");
                    throw new WTException(RESOURCE, "62", null);
                }

                // get the Site object from applicData
                Site[] sites = findSite(appDataList.toArray(new ApplicationData[0]));
                // need to check if every site object is the same for all primary / multi primary content
                if (sites != null && sites.length > 0) {
                    // The holder maps to a Site only if every item resolves to that same Site. For
                    // items on sites A, A and B the holder maps to null. The loop starts at 0, so
                    // the first entry is compared with itself.
                    site = sites[0];
                    Site site2;
                    for (int j = 0; j < sites.length; j++) {
                        site2 = sites[j];
                        logger.debug("site2 = " + site2);
                        if (site.equals(site2)) {
                            // all is good!
                        }
                        else {
                            // different Site objects. Should seldom be here
                            site = null;
                            break;
                        }
                    }
                    logger.debug("returning site = " + site + " for holder " + fHolderArr[i]);
                    retMap.put(fHolderArr[i], site);
                }
                else {
                    retMap.put(fHolderArr[i], null);
                }

            } // end of for loop

        }
        catch (WTException e) {
            // Every WTException, including error 62 above, is logged and wrapped again. Callers
            // get the original as the cause.
            logger.error(e);
            throw new WTException(e);
        }

        return retMap;
    }

    /**
     * Identify the Site object of ApplicationData[].
     * 
     * @param appDataArr
     *            - ApplicationData whose Site object need to be found.
     * @return the Site object of ApplicationData[].
     * @throws WTException
     */
    public static Site[] findSite(ApplicationData[] appDataArr) throws WTException {
        // appDataArr must not be null. The result has the same length and order as the input, and
        // null entries stay null.
        Site[] retArr = new Site[appDataArr.length];

        // Initialize vars
        Site site = null;

        try {

            // Loop over all ApplicationData
            for (int i = 0; i < appDataArr.length; i++) {

                // check for null ApplicationData
                if (appDataArr[i] == null) {
                    retArr[i] = null;
                    continue;
                }

                // get the Site of current ApplicationData
                String sdclassName = ((ObjectIdentifier) appDataArr[i].getStreamData().getKey()).getClassname();
                Class streamDataClass = Class.forName(sdclassName);
                // StreamData-type content resolves to the local Site. It is fetched once per call
                // and reused for every later entry of that kind.
                if (StreamData.class.isAssignableFrom(streamDataClass)) {
                    if (site != null) {
                        retArr[i] = site;
                    }
                    else {
                        // get local Site object.
                        site = InterSvrComHelper.service.getLocalSite();
                        retArr[i] = site;
                    }
                }
                else {
                    // in case of StoredItem, get the Site through its folder and vault
                    Object obj = appDataArr[i].getStreamData().getObject();
                    StoredItem storedItem = (StoredItem) obj;
                    retArr[i] = storedItem.getFolder().getVault().getSite();
                }
            }

        }
        catch (ClassNotFoundException e) {
            logger.error(e);
            throw new WTException(e);
        }
        return retArr;
    }

    /**
     * Returns true if the remote site is writeable (or online). The Site Monitor check is done only if the Site is not
     * already marked readonly and the site status is not offline.
     * 
     * @param site
     *            site to be tested for write ability
     * @return true if the remote site is writeable
     */
    public static boolean isRemoteSiteWriteable(Site site) {
        // The site must not be null, since it is used before the try. Read-only sites and status
        // code 2 return false without asking the monitor.
        if (site.isReadOnly() || site.getStatus() == Site.OFFLINE) {
            logger.debug("Site is either readonly or its status is offline ");
            return false;
        }
        int statusFound = 0;
        try {
            String siteUrl = site.getUrl();
            SiteMonitor siteMonitor = SiteMonitor.getInstance();
            if (siteMonitor == null) {
                // With no site monitor available, a site counts as not writeable.
                return false;
            }
            String siteMonStatus = siteMonitor.getSiteStatus(siteUrl);
            logger.debug("Status of site " + site.getName() + " = " + siteMonStatus);
            // Only the exact status "OK" means writeable; null or any other text gives false.
            if (siteMonStatus != null && siteMonStatus.equals("OK")) {
                return true;
            }

        }
        catch (Throwable t) {
            // Any Throwable from the monitor lookup is logged and reported as not writeable
            // instead of being thrown.
            logger.error("Failed to get status from site monitor", t);
        }
        return false;
    }

    /**
     * Returns the site in which the filefolder is housed by looking up info from the cache
     * 
     * @param contHolderRef
     * @return site the site where the folder is housed. Null if not in Cache
     * @throws WTException
     */
    public static Site getSiteForFolderFromCache(ObjectReference contHolderRef) throws WTException {

        // Follows holder reference, cached folder, vault by id, then site by id. A missing link at
        // any step returns null rather than throwing.
        Site site = null;

        if (contHolderRef == null) {
            return null;
        }

        FileFolder folder = null;
        // Obtain the home folder for this file from the Cache
        folder = StandardFvService.getFileFolderFromCache((ObjectIdentifier) contHolderRef.getKey());

        if (folder == null) {
            return null;
        }

        Vault vault = StandardFvService.getVaultbyId(((ObjectIdentifier) folder.getVaultReference().getKey()).getId());
        if (vault == null) {
            return null;
        }

        site = getSiteById(((ObjectIdentifier) vault.getSiteReference().getKey()).getId());
        return site;
    }

    /**
     * Finds a Site by its persisted id. It scans the sites listed by InterSvrComHelper first, then
     * queries the database, and returns null if neither has it.
     */
    public static Site getSiteById(final long siteId) throws WTException {
        // Use a cache lookup here
        Site siteFound = null;

        Enumeration sitesCache = InterSvrComHelper.service.getAllSites();

        while (sitesCache.hasMoreElements()) {
            Site thisSite = (Site) sitesCache.nextElement();
            long theId = PersistenceHelper.getObjectIdentifier(thisSite).getId();
            if (theId == siteId) {
                siteFound = thisSite;
                break;
            }
        }
        if (siteFound == null) {
            // not in the cache, fall back to the database
            siteFound = getSiteFromDatabase(siteId);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("getSiteById: Found site " + siteFound);
        }
        return siteFound;
    }

    private static Site getSiteFromDatabase(final long siteId) throws WTException {
        Site site = null;

        if (logger.isTraceEnabled()) {
            logger.trace("In getSiteFromDatabase... for " + siteId);
        }
        // save the current status of enforce access
        final boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            QuerySpec qs = new QuerySpec(Site.class);
            qs.appendWhere(new SearchCondition(Site.class, "thePersistInfo.theObjectIdentifier.id", "=", siteId), new int[] {});
            QueryResult qr = PersistenceHelper.manager.find(qs);

            // Only the first row is used; no row gives null.
            if (qr.hasMoreElements()) {
                site = (Site) qr.nextElement();
            }
            else {
                if (logger.isDebugEnabled()) {
                    logger.debug("getSiteFromDatabase: Site cound not be found in database for " + siteId);
                }
            }

        }
        finally {
            // restore original status of access enforcement
            SessionServerHelper.manager.setAccessEnforced(enforce);
        }
        return site;

    }

    /*
     * This method checks if the incoming site principal has access to the contentHolders of the applicationData objects
     * stored in the method context for the given stream id.
     */
    public static boolean hasSitePrincipalAccess(final Long streamID, final Site site) throws WTException {
        // Returns true at once when access is not enforced. Otherwise every ApplicationData
        // registered for streamID must have a holder that the site's principal can access.
        WTCollection appDataCollection = null;
        // Outside the method server the call always throws NotAuthorizedException.
        if (RemoteMethodServer.ServerFlag == true) {

            if (!SessionServerHelper.manager.isAccessEnforced()) {
                return true;
            }

            // Otherwise if the request is from a remote site
            MethodContext context = MethodContext.getContext();
            logger.debug("Fetching appdata from context for streamid " + streamID);
            // The ApplicationData set must already be in the current MethodContext under streamID.
            // If it is missing or empty, the call throws instead of returning false.
            appDataCollection = (WTCollection) context.get(streamID);
            if (appDataCollection != null && ((appDataCollection.isEmpty()) == false)) {
                logger.trace("Number of appdata correspoding to streamid " + appDataCollection.size());
            }
            else {
                logger.error("Attempt to access the content without a call to ApplicationData.getStreamData");
                logger.error("Or the content is being accesed on a thread other than the one that called getStreamData");
                logger.error("Please use findContentStream instead or make sure the call is on the same thread as getStreamData");
                throw new NotAuthorizedException(null, RESOURCE, "19", (Object[]) null);
            }
            // Access is checked for the remote site's principal, not for the session user.
            final WTPrincipal remotePrincipal = InterSvrComHelper.service.getSitePrincipal(site);
            // The first ApplicationData with no accessible holder makes the whole result false.
            for (final Iterator ii = appDataCollection.persistableCollection().iterator(); ii.hasNext();) {
                final ApplicationData appData = (ApplicationData) ii.next();
                // try and resolve holdertocontent
                ContentHolder holder = null;
                final HolderToContent holderToContent = appData.getHolderLink();
                final WTSet holders = new WTHashSet();
                // Without a holder link, holders are found by navigating HolderToContent. If none
                // is found, the result is false.
                if (holderToContent == null) {
                    // holder link not set, navigate to the content holders
                    logger.trace("holdertocontent not set");
                    QueryResult results = PersistenceHelper.manager.navigate(appData, "theContentHolder", HolderToContent.class);
                    if (results == null || results.size() == 0) {
                        return false;
                    }

                    if (results.hasMoreElements()) {
                        logger.debug("DEBUG: Fetching ContentHolder rows for ApplicationData: " + appData.getIdentity() + " results.size( ) == " + results.size());
                        while (results.hasMoreElements()) {

                            // if we get a holder, we should add to a list and
                            // test
                            holder = (ContentHolder) results.nextElement();
                            if (holder != null) {
                                holders.add(holder);
                            }
                        }
                    }

                }
                else {
                    // use the holder from the link
                    logger.trace("holdertocontent was set");
                    holder = holderToContent.getContentHolder();
                    // A link that carries no holder throws rather than returning false.
                    if (holder == null) {
                        throw new NotAuthorizedException(null, RESOURCE, "19", (Object[]) null);
                    }
                    holders.add(holder);
                }
                final WTSet accessibleObjs = InaccessibleContentSvrHelper.getAccessibleObjects(holders, remotePrincipal);
                // One accessible holder is enough for the current ApplicationData to pass.
                if (accessibleObjs == null || accessibleObjs.isEmpty() == true) {
                    return false;
                }

            }

        }
        else {
            // not from MethodServer
            logger.error("Attempt to access the content outside the Method server ");
            throw new NotAuthorizedException(null, RESOURCE, "19", (Object[]) null);
        }

        return true;
    }

}
