/*
 * Verifies file-vault content for folders hosted on the master and collects the problems it finds
 * into a WCV_ReportSummary. When sizes are also checked, doBasicChecks first gathers
 * ApplicationData rows whose referenced content row no longer exists. It then requests per-folder
 * stats for each master folder, and hands replica folders to WCV_BasicReplicaFolderCheck.
 * Client-side helpers reach the _server_ methods by name through LightweightServiceHelper. On that
 * side, a folder's stored items are queried in pages, each file is looked up under the folder's
 * local mount, and missing files or size mismatches go into a map that becomes the folder's stats.
 */
package wt.fv.tools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.access.NotAuthorizedException;
import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.HolderToContent;
import wt.content.StreamData;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.ObjectReference;
import wt.fc.PagingQueryResult;
import wt.fc.PagingSessionHelper;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fv.FvFolder;
import wt.fv.FvHelper;
import wt.fv.FvItem;
import wt.fv.FvMount;
import wt.fv.StandardFvService;
import wt.fv.StoredItem;
import wt.fv.master.MasteredOnReplicaItem;
import wt.fv.master.ReplicaFolder;
import wt.fv.master.ReplicatedItem;
import wt.fv.uploadtocache.BackupedFile;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.method.RemoteAccess;
import wt.objectstorage.ContentFile;
import wt.pom.WTConnection;
import wt.query.ClassAttribute;
import wt.query.CompoundQuerySpec;
import wt.query.OrderBy;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.SetOperator;
import wt.query.SubSelectExpression;
import wt.query.TableColumn;
import wt.services.LightweightServiceHelper;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.verification.CallContext;

/**
 * This class implements the file content verification for FvFolder that
 * are not replicated and hosted on master.
 * 
 */

public class WCV_BasicMasterFolderCheck implements RemoteAccess {

    /**
     * Shared by all methods; assigned once in the static block from the "wt.fv.tools" logger.
     */
    private static Logger logger = null;

    /**
     * Target class name handed to LightweightServiceHelper.invoke, so the _server_ methods below
     * are looked up on this class.
     */
    private static final String CLASSNAME = WCV_BasicMasterFolderCheck.class.getName();

    static
    {
        logger = LogR.getLogger("wt.fv.tools");
    }


    /**
     * Checks the content in external file vault folders and adds the issues that are found to the summary.
     * @param masterFolders the folders hosted on the master
     * @param replicaFolders the replica folders
     * @param fullCheck whether to check for latest iterations or not
     * @param existOnly whether the verification should check for presence of file contents or should check for file size and date
     * @param ignoreIntermediateCideIterations - to ignore intermediate cide iterations (replica folders only)
     * @param summary receives the results of the checks
     * @param cacheSize the page size of the queries
     */
    protected static void doBasicChecks(Vector<FvFolder> masterFolders, Vector<ReplicaFolder> replicaFolders,
			boolean fullCheck, boolean existOnly,
			boolean ignoreIntermediateCideIterations, 
			WCV_ReportSummary summary, int cacheSize) throws WTException
    {
	// Fixed at false and passed in the ignoreIntermediateCideIterations slot of both folder
	// checks; on the master path _server_getPerFolderStats forwards that slot as skipFileSizeInfo,
	// so size mismatches carry actual size and timestamp.
	boolean ignoreTemp = false;

        WCV_BasicMasterFolderCheck test = new WCV_BasicMasterFolderCheck();

        // Link errors are gathered once for the whole system rather than per folder, and only when
        // sizes are verified too.
        if ( !existOnly )
	{
            Vector<WCV_Info> errors = getContentLinkErrors();

            if (logger.isDebugEnabled())
                logger.debug("getContentLinkErrors() returned " + errors.size()
			     + " objects");
            summary.addMissingLinkInfos(errors);
        }

        // Here for only the master folders

        if (masterFolders != null && !masterFolders.isEmpty())
	{
            // Each folder gets its own call; a null result is skipped, so such a folder leaves the
            // summary unchanged.
            for (int i = 0; i < masterFolders.size(); i++)
	    {
		FvFolder folder = masterFolders.get(i);
		Object out = null; 
		WCV_PerFolderStats stats = test.getPerFolderCheckStats
		    (folder, fullCheck, existOnly, ignoreTemp, cacheSize);
                if (stats != null)
		{
                    summary.addFolderStatsToVaultStats(stats);
                }
            }
        }

        if (replicaFolders != null && !replicaFolders.isEmpty())
	{
            // One replica checker instance serves every replica folder in the loop.
            WCV_BasicReplicaFolderCheck replTest = new WCV_BasicReplicaFolderCheck();
            for (int i = 0; i < replicaFolders.size(); i++)
	    {
		ReplicaFolder replicaFolder = replicaFolders.get(i);
		Object out = null;
		WCV_PerFolderStats stats = replTest.getPerFolderCheckStats
		    (replicaFolder, fullCheck, existOnly, ignoreIntermediateCideIterations, ignoreTemp, cacheSize);
                if (stats != null)
		{
                    summary.addFolderStatsToVaultStats(stats);
                }
            }
        }
    }



    /**
     *  looks for ApplicationData objects referencing non-existent content  
     */
    private static Vector<WCV_Info> getContentLinkErrors() throws WTException
    {
        // Null argument types and values match the target's empty parameter list; the result is
        // cast unchecked to Vector<WCV_Info>.
        return (Vector<WCV_Info>) LightweightServiceHelper.invoke("_server_getCLinkErrors", CLASSNAME, null, null);
    }


    /**
     * finds ApplicationData objects referencing non-existent content 
     */

    public static Vector<WCV_Info> _server_getCLinkErrors() throws WTException
    {
	// this check outer joins ApplicationData with its StreamData, FvItem and MasteredOnReplicaItem,
	// keeps the rows without content and joins them with HolderToContent on ApplicationData.

        long ctime = System.currentTimeMillis();

        // Number of orphaned rows found, used only in the trace message at the end.
        int count = 0;
        Vector<WCV_Info> vector = new Vector<WCV_Info>();

        try {
            WTConnection c;

			try 
			{
			    // Refuses the call when it comes through an untrusted RMI path; an IOException
			    // from the check is treated the same way and wrapped with the same message.
			    if (!(CallContext.isNotInUntrustedRmiCall(false))) 
			    {
					throw new WTException(
						"This tool can only be run from trusted host.");
		    }
		} catch (IOException ioe) 
		{
		    throw new WTException(ioe,
				"This tool can only be run from trusted host.");
		}
	
	try 
		{
		    // Switches the session to the administrator; a NotAuthorizedException becomes a
		    // WTException asking for an administrator login.
		    SessionHelper.manager.setAdministrator();
		} catch (NotAuthorizedException nae) 
		{
		    throw new WTException
						(nae,
						 "This tool can only be run by a user in the Administrators group, please relogin with an administrator username and password");
		}
            
			
            c = (WTConnection) MethodContext.getContext().getConnection();
            c.getConnection();


	    // build the columns and ORM Objects
            ClassAttribute adiAttr = new ClassAttribute(
					ApplicationData.class, "thePersistInfo.theObjectIdentifier.id");
            // The alias lets the outer query name this column "adi" through a TableColumn on the
            // derived table.
            adiAttr.setColumnAlias("adi");

            ClassAttribute fdiAttr = new ClassAttribute(FvItem.class,
							"thePersistInfo.theObjectIdentifier.id");
            fdiAttr.setColumnAlias("fdi");

	    ClassAttribute sdiAttr2 = new ClassAttribute(StreamData.class,
							"thePersistInfo.theObjectIdentifier.id");
	    // All three components alias their content id as "fdi", so the UNION ALL yields one column
	    // of that name whatever the content class, and the outer query tests that single column
	    // for null.
	    sdiAttr2.setColumnAlias("fdi");

            ClassAttribute mdiAttr = new ClassAttribute(
						MasteredOnReplicaItem.class, "thePersistInfo.theObjectIdentifier.id");
            mdiAttr.setColumnAlias("fdi");

            ClassAttribute hdiAttr = new ClassAttribute(HolderToContent.class, "thePersistInfo.theObjectIdentifier.id");
            hdiAttr.setColumnAlias("hdi");

            // roleB of the link holds the ApplicationData id, so this column joins links back to
            // the union rows.
            ClassAttribute roleBObjectRefAttr = new ClassAttribute(HolderToContent.class, "roleBObjectRef.key.id");

	    ClassAttribute classnameAttr = new ClassAttribute(
							    ApplicationData.class, "streamData.key.classname");


            // First component covers ApplicationData whose streamData points at a StreamData row.
            QuerySpec qs = new QuerySpec();
            qs.setAdvancedQueryEnabled(true);

            int adiIdx1 = qs.addClassList(ApplicationData.class, false);;
            int sdiIdx = qs.addClassList(StreamData.class, false);
    
            qs.appendSelect(adiAttr, new int[] { adiIdx1 }, false);
            qs.appendSelect(sdiAttr2, new int[] { sdiIdx }, false);
            // to get all classnames
            qs.appendSelect(classnameAttr, new int[] { adiIdx1 }, false);

            //ApplicationData.streamData.key.id --> StreamData.thePersistInfo.theObjectIdentifier.id
            SearchCondition sc = new SearchCondition(ApplicationData.class, "streamData.key.id",
					    StreamData.class, "thePersistInfo.theObjectIdentifier.id");
            qs.appendWhere(sc, new int[] { adiIdx1, sdiIdx });

            // With the outer join an ApplicationData row stays in the result when no StreamData
            // row matches, and its fdi is then null.
            sc.setOuterJoin(2);

            // and where
            qs.appendAnd();

            // The classname filter keeps each ApplicationData in only the component for its
            // content class; without it an ApplicationData pointing at an FvItem would also show
            // up here with null fdi and be reported as missing. ApplicationData with any other
            // classname appears in no component and is never reported.
            qs.appendWhere(new SearchCondition(ApplicationData.class,
                            "streamData.key.classname", "=", "wt.content.StreamData"), new int[] { adiIdx1 });


            // Second component, same shape, for content stored as FvItem.
            QuerySpec qs2 = new QuerySpec();
            qs2.setAdvancedQueryEnabled(true);

            int adiIdx2 = qs2.addClassList(ApplicationData.class, false);
            int fdiIdx = qs2.addClassList(FvItem.class, false);

            qs2.appendSelect(adiAttr, new int[] { adiIdx2 }, false);
            qs2.appendSelect(fdiAttr, new int[] { fdiIdx }, false);
            // to get all classnames
            qs2.appendSelect(classnameAttr, new int[] { adiIdx2 }, false);

            //ApplicationData.streamData.key.id --> FvItem.thePersistInfo.theObjectIdentifier.id
            SearchCondition sc2 = new SearchCondition(ApplicationData.class, "streamData.key.id",
                            FvItem.class, "thePersistInfo.theObjectIdentifier.id");
            qs2.appendWhere(sc2, new int[] { adiIdx2, fdiIdx });

            sc2.setOuterJoin(2);

            // and where
            qs2.appendAnd();

            qs2.appendWhere(new SearchCondition(ApplicationData.class,
                        "streamData.key.classname", "=", "wt.fv.FvItem"), new int[] { adiIdx2 });


            // third query

            QuerySpec qs3 = new QuerySpec();
            qs3.setAdvancedQueryEnabled(true);

            int adiIdx3 = qs3.addClassList(ApplicationData.class, false);
            // Third component, same shape, for content stored as MasteredOnReplicaItem.
            int mdiIdx = qs3.addClassList(MasteredOnReplicaItem.class, false);

            qs3.appendSelect(adiAttr, new int[] { adiIdx3 }, false);
            qs3.appendSelect(mdiAttr, new int[] { mdiIdx }, false);
            // to get all classnames
            qs3.appendSelect(classnameAttr, new int[] { adiIdx3 }, false);

            //ApplicationData.streamData.key.id --> MasteredOnReplicaItem.thePersistInfo.theObjectIdentifier.id
            SearchCondition sc3 = new SearchCondition(ApplicationData.class, "streamData.key.id",
                            MasteredOnReplicaItem.class, "thePersistInfo.theObjectIdentifier.id");
            qs3.appendWhere(sc3, new int[] { adiIdx3, mdiIdx });

            sc3.setOuterJoin(2);

            // and where
            qs3.appendAnd();

            qs3.appendWhere(new SearchCondition(ApplicationData.class,
                        "streamData.key.classname", "=", "wt.fv.master.MasteredOnReplicaItem"), new int[] { adiIdx3 });




            // now to create the union all

	    CompoundQuerySpec cqs = new CompoundQuerySpec();
	    cqs.setAdvancedQueryEnabled(true);
	    // The classname filters make the components disjoint and adi is unique within each, so
	    // UNION ALL returns the same rows a UNION would, without a duplicate-removal step.
	    cqs.setSetOperator(SetOperator.UNION_ALL);

            cqs.setAdvancedQueryEnabled(true);
            cqs.addComponent(qs);
            cqs.addComponent(qs2);
	    cqs.addComponent(qs3);



            // The union becomes a derived table in the outer FROM clause.
            SubSelectExpression sse = new SubSelectExpression(cqs);

            // and heres the query based on the union all results

            QuerySpec qsf = new QuerySpec();
            qsf.setAdvancedQueryEnabled(true);

            int hdiIdx = qsf.addClassList(HolderToContent.class, false);

            int idx1 = qsf.appendFrom(sse); 
              
            TableColumn tc1 = new TableColumn();
            // Both columns are qualified by the alias the FROM clause assigned to the derived
            // table.
            tc1.setTableName(qsf.getFromClause().getAliasAt(idx1));
            tc1.setColumnName("adi");
            tc1.setJavaType(adiAttr.getJavaType());

            TableColumn tc2 = new TableColumn();
            tc2.setTableName(qsf.getFromClause().getAliasAt(idx1));
            tc2.setColumnName("fdi");

	    qsf.appendSelect(tc1, new int[] { idx1}, false);
            qsf.appendSelect(hdiAttr, new int[] { hdiIdx }, false);

            // and where
            // only the rows where fdi is null, i.e. the content does not exist

            qsf.appendWhere( new SearchCondition(tc2, "IS NULL"), new int[] { idx1 } );

            qsf.appendAnd();

            // HolderToContent.roleBObjectRef.key.id --> adi

            qsf.appendWhere(new SearchCondition(roleBObjectRefAttr, "=", tc1),
			    new int[] { hdiIdx, idx1 });

            // Example: ApplicationData 100 has classname wt.fv.FvItem and streamData id 555, but
            // no FvItem 555 exists; the second component yields (100, null, wt.fv.FvItem), link 7
            // has roleB 100, so the result row is [100, 7].
            QueryResult qr = PersistenceServerHelper.manager.query(qsf);

            while(qr.hasMoreElements())
	    {                
                Object[] os = (Object[])qr.nextElement();

                // Values go through their string form so whatever numeric type comes back parses
                // to a long.
                long adi = new Long(""+os[0]).longValue();
                long hdi = new Long(""+os[1]).longValue();

                count++;

                // Each row re-reads both objects by id, one lookup each.
                ApplicationData appData =
                        (ApplicationData)(ObjectReference.newObjectReference(
					ObjectIdentifier.newObjectIdentifier(ApplicationData.class, adi)).getObject());

                HolderToContent holderToContent =
                        (HolderToContent)(ObjectReference.newObjectReference(
					ObjectIdentifier.newObjectIdentifier(HolderToContent.class, hdi)).getObject());

                WCV_Info wci = null;

		// disable access enforcement while reading the holder
		boolean checkAccess = SessionServerHelper.manager.setAccessEnforced(false);


                // The finally restores the previous enforcement setting even when the catch
                // continues to the next row.
                try 
		{
                    // For Link Missing errors
                    wci = WContentVerify.createWCVInfo(holderToContent.getContentHolder() , appData, null, null);
                    wci.setLinkMissing(true);
		    // The document class and id are taken from roleA of the link, which needs no holder
		    // fetch.
		    ObjectIdentifier oi = (ObjectIdentifier)holderToContent.getRoleAObjectId();
                    wci.getDocInfo().setDocClassname(oi.getClassname());
                    wci.getDocInfo().setDocId(oi.getId());
                } catch(Exception e) 
		{
                    // Only a holder that no longer exists is reported, flagged doc missing as well
                    // as link missing; any other failure is logged, wci stays null and the row
                    // adds nothing.
                    if(e.getCause() instanceof ObjectNoLongerExistsException) 
		    {
                        WCV_Info nci = WContentVerify.createWCVInfo(appData, null);
                        nci.setDocMissing(true);
                        nci.setLinkMissing(true);
                        ObjectIdentifier oi = (ObjectIdentifier)holderToContent.getRoleAObjectId();
                        nci.getDocInfo().setDocClassname(oi.getClassname());
                        nci.getDocInfo().setDocId(oi.getId());
                        vector.add(nci);
                        System.out.println("ContentHolder does not exist for Application Data object "+appData);
			continue;
                    }
                    else
                    {
                        logger.error("Exception while getting holder for Application Data object "+appData, e);
                    }
                } 
		finally 
		{
                    SessionServerHelper.manager.setAccessEnforced(checkAccess);
                }
                if (wci != null)
                    vector.add(wci);
            }

        
            logger.trace("WContentVerify:Found total of ["+count+"] ApplicationData objects referencing non-existent content!");

        } catch (WTException we) 
	{
            // WTException passes through as is; anything else is wrapped, so callers only ever see
            // WTException.
            throw we;

        } catch (Exception e) 
	{
            throw new WTException(e);
        }

        if(logger.isDebugEnabled())
            logger.debug("Time spent in _server_getCLinkErrors() = "+(System.currentTimeMillis()-ctime));

        return vector;
    }


    

    /**
     * The Class array must match the boxed Boolean and Integer parameter types of
     * _server_getPerFolderStats for the lookup to succeed; verifyExistOnly arrives there as
     * skipFileSizeInfo.
     */
    private WCV_PerFolderStats getPerFolderCheckStats(FvFolder folder,
			    boolean fullCheck,
			    boolean verifyExistOnly,
			    boolean ignoreIntermediateCideIterations, int cacheSize) throws WTException {

            return (WCV_PerFolderStats)
                LightweightServiceHelper.invoke("_server_getPerFolderStats",
                                                CLASSNAME,
                                                new Class[]{FvFolder.class, Boolean.class, Boolean.class, Boolean.class, Integer.class},
                                                new Object[]{folder, new Boolean(fullCheck),
                                                             new Boolean(verifyExistOnly),
                                                             new Boolean(ignoreIntermediateCideIterations), new Integer(cacheSize)});
    }



    /**
     * Requires an admin user, fills a map of findings from either the remote or the local scan,
     * turns it into folder stats and applies _server_fixDocInfosForRepl to them.
     */
    public static WCV_PerFolderStats _server_getPerFolderStats(FvFolder folder,
				    Boolean fullCheck,
				    Boolean skipFileSizeInfo,
				    Boolean ignoreIntermediateCideIterations, 
				    Integer cacheSize) throws WTPropertyVetoException, WTException
    {

	WContentVerify._server_checkAdminUser();

        boolean verifyExistOnly = skipFileSizeInfo.booleanValue();
        boolean fullCheckValue = fullCheck;
        HashMap<String, WCV_BaseInfo> infos = new HashMap<String,WCV_BaseInfo>();
	// the following is the chunk size

        int cache_sz = 9999;
        // A null cacheSize leaves the page size at 9999.
        if(cacheSize != null)
            cache_sz = cacheSize.intValue();

        // The vault's site picks the path: a site that is not the local master is scanned through
        // its URL by the replica checker, otherwise locally, where the
        // ignoreIntermediateCideIterations argument fills the skipFileSizeInfo slot.
        if(!folder.getVault().getSite().isLocalMaster())
            WCV_BasicReplicaFolderCheck._server_getPerFolderStatsForFvItemsOnRemoteServer(folder, infos,
									    folder.getVault().getSite().getUrl(),
									    fullCheck, skipFileSizeInfo,
									    cache_sz);
	else
            _server_getPerFolderStatsForFvItemsOnMasterServer(folder, infos, fullCheckValue, verifyExistOnly,
								    ignoreIntermediateCideIterations, cache_sz);

        WCV_PerFolderStats stats = WCV_Util.createFolderStatsFromMap(folder, infos);
        
        WContentVerify._server_fixDocInfosForRepl(stats);

        return stats;
    }


    /**
     * Queries the folder's stored items once, reads them in pages of cache_sz rows and checks each
     * page's files under the local mount, adding findings to infos.
     */
    private static void _server_getPerFolderStatsForFvItemsOnMasterServer(FvFolder folder,
									  HashMap<String, WCV_BaseInfo> infos,
									  boolean fullCheck, 
									  boolean verifyExistOnly,
									  boolean skipFileSizeInfo, 
									  int cache_sz) throws WTException, WTPropertyVetoException {
        boolean paging = true;
        long psId = 0;

        long ctime = System.currentTimeMillis();

	// Repeats the site test so that a direct call for a non-master folder only logs and returns,
	// leaving infos unchanged.
	if(!folder.getVault().getSite().isLocalMaster())
	{
	    logger.error("Entered WCV_BasicMasterFolderCheck._server_getPerFolderStatsForFvItemsOnMasterServer for fv folder on remote server, this is incorrect, returning without processing");

	    return ;
	}
    
        // page through the stored items of this folder

	int start = 0;
	QueryResult qr = null;

	// Files are resolved under this host's mount; without one no file can be located, so the
	// exception names the folder and host.
	FvMount mount = StandardFvService.getLocalMount(folder);

	if (mount == null)
	{
	    throw new WTException("Not all external file folders are properly mounted!  Folder [" + 
					    folder.getName()+"] is not mounted on host["+
					    StandardFvService.getMyFvHost().getHostName()+"]");
	}


	String fvMountPath = mount.getPath();


        QuerySpec non_paging_qs = null;
        // Built once and reused for every page; only qr and start change between calls.
        non_paging_qs = formMasterCheckQuery(folder, verifyExistOnly);

        WCV_Util util = new WCV_Util();


        try {
        while(paging)
	{
            // The previous result and the running offset are passed back in on each call.
            qr = util._server_executePagingQuery(non_paging_qs, 
					   cache_sz, qr, start);

            if(qr instanceof PagingQueryResult) 
	    {
                int size = ((PagingQueryResult)qr).getTotalSize();
                psId = ((PagingQueryResult)qr).getSessionId();

                // Paging goes on only while the page just fetched has rows, a session id and a
                // nonzero total; the test must run before _server_processResults, which drains qr.
                // Example: pages of 10 and 10 move start from 0 to 10 to 20.
                if(psId != 0 && qr.hasMoreElements() && size > 0)
		{
                    start += qr.size();
		}
                else
                    paging = false;

            } 
	    else
                paging = false;

            // Every fetched page, including the one that ends paging, is processed.
            _server_processResults(qr, infos, fvMountPath, verifyExistOnly, fullCheck, skipFileSizeInfo);

            // The paging session is closed only after paging has stopped, never while pages are
            // still being read, or in the finally below if a page fails.
            if(!paging && psId > 0) {
                PagingSessionHelper.closePagingSession(psId);
                psId = 0;
            }
        }
        } finally {
            if(psId > 0)
                PagingSessionHelper.closePagingSession(psId);
        }

        if(logger.isDebugEnabled())
            logger.debug("Time spent in _server_getPerFolderStats() = "+(System.currentTimeMillis()-ctime));
        
    }

    protected static void _server_processResults( QueryResult qr, HashMap<String, WCV_BaseInfo> infos, 
				    String fvMountPath,
				    boolean verifyExistOnly,
				    boolean fullCheck,
				    boolean skipFileSizeInfo) throws WTException
    {
        while(qr.hasMoreElements()) 
	{

            Object[] os = (Object[])qr.nextElement();

            // Column 0 is the StoredItem in both query shapes built by formMasterCheckQuery.
            StoredItem si = (StoredItem)os[0];

            ApplicationData ad = null;

	    ContentHolder holder = null;

	    long objId = -1;

	    if (si != null)
	    {
		long uniqueId = si.getUniqueSequenceNumber();


		// Replicated and mastered-on-replica items are rejected outright rather than checked.
		if (si instanceof ReplicatedItem || si instanceof MasteredOnReplicaItem)
		    throw new WTException("This method is not to be used for checking objects in replica folders");
		

		if(!verifyExistOnly) 
		{
		    // Columns 1 and 2 exist only in the full query shape, which selects FvItem,
		    // ApplicationData and HolderToContent in that order; in exist-only mode ad and holder
		    // stay null.
		    ad = (ApplicationData)os[1];

		    HolderToContent htc = (HolderToContent)os[2];

		    if (ad == null || htc == null || si == null)
		    {
			logger.error("_server_processResults: Result set has null values, "+"ad = "+ad+", htc = "+htc+", si = "+si);

			continue; // go to next item
		    }
					
		    boolean previous = SessionServerHelper.manager.setAccessEnforced(false);


		    try 
		    {
			holder = htc.getContentHolder();

		    } catch(Exception e) 
		    {
			// A holder that no longer exists is recorded as doc missing with ids from roleA; any
			// other failure is logged and the row is skipped without a record.
			if(e.getCause() instanceof ObjectNoLongerExistsException) 
			{
			    WCV_Info wci = WContentVerify.createWCVInfo(ad, null);
			    wci.setDocMissing(true);
			    ObjectIdentifier oi = (ObjectIdentifier)htc.getRoleAObjectId();
			    wci.getDocInfo().setDocClassname(oi.getClassname());
			    wci.getDocInfo().setDocId(oi.getId());
			    WContentVerify.putInfoInMap(infos, wci);
			    System.out.println("ContentHolder does not exist for Application Data object "+ad);

			    continue;
			}
			else
			{
			    logger.error("Exception while getting holder", e);

			    continue;
			}
		    }
		    finally
		    {
			SessionServerHelper.manager.setAccessEnforced(previous);
		    }

					
		    if (logger.isTraceEnabled())
		    {
			if (holder != null)
			{
			    logger.trace("Object: "+holder.getIdentity()+"["+holder.getPersistInfo().
						 getObjectIdentifier().getStringValue()+"]"+" Content: "+ad.getFileName());
			} 
			else
			{
			    logger.trace("Object: is null"+" Content: "+ad.getFileName());
			}
		    }

		    
		    // on a full check the latest iterations are skipped

		    if(fullCheck)
		    {
			// Null and non-Iterated holders are always checked; only the latest iteration of an
			// Iterated holder is skipped.
			if(holder != null && holder instanceof Iterated)
			{
			    if(((Iterated)holder).isLatestIteration()) 
			    {
				continue;
			    }
			}
		    }
		    
		} 


		// The file is located from the mount type of the item's folder, the local mount path and a
		// file name built from the item's unique sequence number.
		String fvMode = FvHelper.service.getMountType(si.getFolder());
		BackupedFile bf = new BackupedFile(fvMode, fvMountPath, StoredItem.buildFileName(uniqueId));
		ContentFile sif = bf.getFirstContentFile();
		    
		           
		if (!sif.exists()) 
		{
		    if(verifyExistOnly) 
		    {
			WCV_Status status = new WCV_Status();
			status.setContentMissing(true);
			// In this mode there is no ApplicationData or holder, so the referencing documents are
			// found from the stored item itself, with the status marking content missing.
			WCV_Util._getAllRefDocs(si, fullCheck, infos, status);

		    } 
		    else 
		    {

			WCV_Info wci = WContentVerify.createWCVInfo(holder, ad, null, null);

			wci.setContentMissing(true);

			WContentVerify.putInfoInMap(infos, wci);
		    }
		} 
		else 
		{
		    if(!verifyExistOnly) 
		    {
			// Only sizes are compared; the timestamp is just recorded. Example: ApplicationData
			// says 2048, file is 2000 bytes, so a mismatch is stored with actual size 2000.
			long size = ad.getFileSize();
		       	long fsize = sif.length();
			long ts = sif.getLastModified();

			if(size != fsize) 
			{
			    WCV_Info wci = null;
						    
			    // When skipFileSizeInfo is true no info is built and the null wci is what gets
			    // passed to putInfoInMap.
			    if(!skipFileSizeInfo) 
			    {
				// WCV_Info
				wci = WContentVerify.createWCVInfo(holder, ad, null, null);
				wci.setFileSizeMismatch(true);
				// WCV_ContentInfo
				WCV_ContentInfo wcvci = wci.getContentInfo();
				wcvci.setActualFileSize(fsize);
				wcvci.setActualTimeStamp(ts);
						    	
			    }
			    WContentVerify.putInfoInMap(infos, wci);
			}
		    } 
		}
	    } 
	    else
	    {
		logger.error("_server_processResults: Result set has null values, "+"si = "+si);

		continue; // go to next item
	    }
        }

    }

    /**
     * Both shapes select the stored items of one folder, sorted by their unique sequence number
     * under the alias UNC.
     */
    protected static QuerySpec formMasterCheckQuery(FvFolder folder, boolean verifyExistOnly) throws QueryException, WTPropertyVetoException
    {
        // Class list positions, set by whichever branch runs.
        int fdi = -1;
        int adi = -1;
        int hdi = -1;

        if(logger.isDebugEnabled())
            logger.debug("Inside formMasterCheckQuery() folder = "+folder+" verifyExistOnly = "+verifyExistOnly);

        QuerySpec qs =  new QuerySpec();
        qs.setAdvancedQueryEnabled(true);

	QuerySpec qs1 = new QuerySpec();
	qs1.setAdvancedQueryEnabled(true);

        if(!verifyExistOnly) 
	{
            // These classes are added to the select, so each row carries FvItem, ApplicationData
            // and HolderToContent objects in the order _server_processResults reads them.
            fdi = qs.addClassList(FvItem.class, true);
            adi = qs.addClassList(ApplicationData.class, true);
            hdi = qs.addClassList(HolderToContent.class, true);

            SearchCondition  sc = new SearchCondition(StoredItem.class, "folderReference.key.id", "=", PersistenceHelper.getObjectIdentifier(folder).getId());
            // The StoredItem attribute is applied at the FvItem position; -1 marks the constant
            // side.
            qs.appendWhere(sc, new int[]{fdi, -1});

            qs.appendAnd();

            // Gives one row per FvItem, ApplicationData and link combination, so an item
            // referenced through two links yields two rows.
            qs.appendWhere(new SearchCondition(StoredItem.class, "thePersistInfo.theObjectIdentifier.id",
					       ApplicationData.class, "streamData.key.id"), new int[]{ fdi, adi });
            qs.appendAnd();

            qs.appendWhere(new SearchCondition(ApplicationData.class, "thePersistInfo.theObjectIdentifier.id",
					       HolderToContent.class, "roleBObjectRef.key.id"),
                    new int[]{ adi, hdi });
            
            ClassAttribute cAttr = new ClassAttribute(StoredItem.class, "uniqueSequenceNumber");
            cAttr.setColumnAlias("UNC");
            qs.appendSelect(cAttr, new int[]{fdi}, false);

            // Sorting on the sequence number gives the paged result a fixed row order.
            OrderBy orderBy = new OrderBy(cAttr, false);
            qs.appendOrderBy(orderBy, new int[]{ qs.getFromClause().getPosition(FvItem.class) } );
		      


        } 
	else
	{
            // The inner query returns only ids of FvItems in the folder that at least one
            // ApplicationData references.
            fdi = qs1.appendClassList(FvItem.class, false);
            adi = qs1.appendClassList(ApplicationData.class, false);

            qs1.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", fdi, true);
            
            SearchCondition  sc = new SearchCondition(StoredItem.class, "folderReference.key.id", "=", PersistenceHelper.getObjectIdentifier(folder).getId());
            qs1.appendWhere(sc, new int[]{fdi, -1});
            
            qs1.appendAnd();
            
            qs1.appendWhere(new SearchCondition(StoredItem.class, "thePersistInfo.theObjectIdentifier.id",
						ApplicationData.class, "streamData.key.id"), new int[]{ fdi, adi });


	    // The outer query selects StoredItem objects whose id is in that set, so each item appears
	    // once however many ApplicationData rows point at it.
	    int storedItemIdx = qs.appendClassList(StoredItem.class, true);

	    qs.appendWhere(new SearchCondition(
                        new ClassAttribute(StoredItem.class, "thePersistInfo.theObjectIdentifier.id"),
			"IN", new SubSelectExpression(qs1)), new int[]{ storedItemIdx, -1});



	    ClassAttribute cAttr = new ClassAttribute(StoredItem.class, "uniqueSequenceNumber");
	    cAttr.setColumnAlias("UNC");
	    qs.appendSelect(cAttr, new int[]{storedItemIdx}, false);

	    OrderBy orderBy = new OrderBy(cAttr, false);
	    qs.appendOrderBy(orderBy, new int[]{ qs.getFromClause().getPosition(StoredItem.class) } );


        } 
        return qs;
    }
}
