package wt.fv;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import org.apache.log4j.Logger;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.clients.filevault.AutoVaultCleanupMaster;
import wt.content.StreamData;
import wt.content.Streamed;
import wt.dataservice.DataServiceFactory;
import wt.dataservice.Oracle;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTHashSet;
import wt.fv.master.ReplicaFolder;
import wt.fv.uploadtocache.StandardUploadToCacheService;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.method.MethodContext;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.pom.DBProperties;
import wt.pom.Transaction;
import wt.pom.WTConnection;
import wt.query.ClassAttribute;
import wt.query.CompoundQuerySpec;
import wt.query.OrderBy;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SQLFunction;
import wt.query.SearchCondition;
import wt.query.SetOperator;
import wt.queue.MethodArgument;
import wt.scheduler.PersistantArg;
import wt.scheduler.PrimitiveArg;
import wt.scheduler.ScheduleItem;
import wt.scheduler.ScheduleMethodArg;
import wt.scheduler.SchedulingHelper;
import wt.services.ManagerServiceFactory;
import wt.services.StandardManager;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** FileVault services
*/
public class StandardFvService extends StandardManager implements FvService, FvServiceSvr, Serializable
{
private static final Logger logger;
private void setScheduleItemAdminInfoForAutoVaultCleanup(ScheduleItem itm, AutoVaultCleanupMaster master) throws WTException {
	try
	{
	    itm.setQueueName("AutomaticVaultCleaner");
	    itm.setMethod("wt.fv.master.StandardMasterService","doAutoCleanupOfVaultsPerSite");
	    itm.setItemName(buildAutoVaultCleanupScheduleItemName(master.getSiteName(), master.isRunImmediately()));
	    itm.setItemDescription("Automatic cleanup of vault data for site:" + master.getSiteName());
	    // The caller is read before the effective principal is switched to the administrator, so
	    // the schedule item is owned by the calling user, not the administrator.
	    WTPrincipal pp = SessionHelper.getPrincipal();
	    SessionContext.setEffectivePrincipal(SessionHelper.manager.getAdministrator());
	    itm.setPrincipalRef(WTPrincipalReference.newWTPrincipalReference(pp));
	}
	catch (Exception ex) {
		if(ex instanceof WTException) {
			throw (WTException) ex;
		}
		else {
			throw new WTException(ex);
		}
	}
}

@Override
public void deleteAutoCleanupRuleAndSchedule(String siteName) throws WTException  {
	QuerySpec qs;
	Transaction tx = new Transaction();
	try {
	    qs = getAutoCleanupCriteriaQSFromSiteName(siteName);
	    QueryResult qr = PersistenceHelper.manager.find(qs);
		// With no match nothing is started or deleted and no error is raised, so an unknown site
		// name passes silently.
		if (qr != null && qr.size() > 0) {
			tx.start();
			try {
			    while (qr.hasMoreElements()) {
			        // Each row is an array because two classes are in the from clause; only the
			        // criteria class is selected, so it sits at index 0.
			        Persistable[] obj = (Persistable[]) qr.nextElement();
			        AutoVaultCleanupCriteria autoCleanupDef = (AutoVaultCleanupCriteria) obj[0];
			        // Lock and refresh before reading the schedule item, so the reference removed
			        // below is the current one and no other session changes the row meanwhile.
			        PersistenceHelper.manager.lockAndRefresh((Persistable) autoCleanupDef);
					ScheduleItem scheduleItem = autoCleanupDef.getScheduleItem();
                    if (scheduleItem != null) {
  						SchedulingHelper.service.removeItem(scheduleItem);
                    }
                    try {
                    	// The reference is cleared before the delete so the criteria row no longer
                    	// points at the schedule item removed just above.
                    	autoCleanupDef.setScheduleItem(null);
					} catch (WTPropertyVetoException e) {
						throw new WTException(e);
					}
                    PersistenceHelper.manager.delete(autoCleanupDef);
			    }
			    tx.commit();
			    // Nulling tx marks the commit as done; the finally block rolls back only when the
			    // loop or the commit failed.
			    tx = null;
			} catch (ObjectNoLongerExistsException e) {
				logger.debug("" + e);
				throw new WTException(e);
			} finally {
			    if (tx != null)
			        tx.rollback();
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
		if(e instanceof WTException) {
			throw (WTException) e;
		}
		else {
			throw new WTException(e);			
		}
	}
}

private String buildAutoVaultCleanupScheduleItemName(String siteName, boolean isRunImmediately) {
    // Example: site "siteA" run immediately gives "AutomaticVaultCleanerTask_siteA_Immediate", so
    // immediate and regular items for one site get different names.
    String itemName = "AutomaticVaultCleanerTask_" + siteName;
    if (isRunImmediately) {
        itemName = itemName + "_Immediate";
    }
    return itemName;
}

private ScheduleMethodArg[] createScheduledMethodArgs(Site s, boolean runImmediately) throws WTException{
    ScheduleMethodArg methodArg[] = null;
    ObjectReference siteRef = ObjectReference.newObjectReference(s);
    // Sequence numbers set the argument order: the site reference is 0 and the run-immediately
    // flag is 1.
    methodArg = new ScheduleMethodArg[2];
    PersistantArg arg1 = PersistantArg.newPersistantArg();
    arg1.setSequenceNumber(0);
    arg1.setClassName(Site.class.getName());
    arg1.setArgRef(siteRef);
    arg1.setSequenceNumber(0);
    methodArg[0] = arg1;
   
    PrimitiveArg arg2 = PrimitiveArg.newPrimitiveArg();
    
    // pass the run-immediately flag
    arg2.setSequenceNumber(1);
    arg2.setArgVal(new MethodArgument(Boolean.class, runImmediately));
    methodArg[1] = arg2;
    return methodArg;
}

public static AutoVaultCleanupCriteria getAutoCleanupCriteriaFromSiteName(String siteName, Boolean isRunImmediately) {
    QuerySpec qs;
	try
	{
		qs = getAutoCleanupCriteriaQSFromSiteName(siteName);
	    SearchCondition sc = null;
	    qs.appendAnd();
	    // A null flag fails on unboxing; the catch below turns that, like any other error, into a
	    // null result.
	    if(isRunImmediately){
	    	sc = new SearchCondition(AutoVaultCleanupCriteria.class, "isImmediate", "TRUE");
	    } else {
	    	sc = new SearchCondition(AutoVaultCleanupCriteria.class, "isImmediate", "FALSE");
	    }
	    // Only the first matching row is returned; null when there is none.
	    qs.appendWhere(sc, new int[] { qs.getFromClause().getPosition(AutoVaultCleanupCriteria.class) });

	    QueryResult qr = PersistenceHelper.manager.find(qs);
	    if (qr != null && qr.hasMoreElements()) {
    		Persistable[] obj = (Persistable[]) qr.nextElement();
    		return (AutoVaultCleanupCriteria) obj[0];
	    }
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
    return null;
}

private AutoVaultCleanupCriteria getLatestAutoCleanupCriteriaFromSiteName(String siteName) {
    try
    {
        QuerySpec qs = getAutoCleanupCriteriaQSFromSiteName(siteName);
        qs.appendAnd();
        // The criteria row flagged as last run is the one whose audit log is reported.
        qs.appendWhere(new SearchCondition(AutoVaultCleanupCriteria.class, "isLastRun", "TRUE"), new int[] { qs.getFromClause().getPosition(AutoVaultCleanupCriteria.class) });

        QueryResult qr = PersistenceHelper.manager.find(qs);
        if (qr != null && qr.hasMoreElements()) {
            Persistable[] obj = (Persistable[]) qr.nextElement();
            return (AutoVaultCleanupCriteria) obj[0];
        }
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    return null;
}
private static QuerySpec getAutoCleanupCriteriaQSFromSiteName(String siteName) throws Exception {
	QuerySpec spec = new QuerySpec();
    int i2 = spec.appendClassList(AutoVaultCleanupCriteria.class, true);
    int i1 = spec.appendClassList(Site.class, false);
    SearchCondition sc = new SearchCondition(Site.class, "name", "=", siteName);
    spec.appendWhere(sc, new int[] { spec.getFromClause().getPosition(Site.class), i2 });
    spec.appendAnd();
    // Joins each criteria row to its site by matching the cleanable reference id to the site's
    // object id; the site name must match exactly.
    sc = new SearchCondition(new ClassAttribute(AutoVaultCleanupCriteria.class, "autoVaultCleanableRef.key.id"),
            "=", new ClassAttribute(Site.class, "thePersistInfo.theObjectIdentifier.id"));
    spec.appendWhere(sc, new int[] { spec.getFromClause().getPosition(AutoVaultCleanupCriteria.class), i1 });
	return spec;
}


/** Update a FvPolicyRule.
* @param pRule a FvPolicyRule object to be updated.
* @return updated FvPolicyRule object.
* @exception WTException client exception.
*/
@Override
public FvPolicyRule updateFvPolicyRule(FvPolicyRule pRule) throws WTException {
		
	FvPolicyRule ePRule = (FvPolicyRule) PersistenceHelper.manager.save(pRule);

	// Access enforcement is off so both domains and their containers can be read whatever the
	// caller's rights; the previous setting is restored in the finally block.
	boolean m = SessionServerHelper.manager.setAccessEnforced(false);
	try {
		AdminDomainRef ruleDomainRef = AdminDomainRef.newAdminDomainRef(ePRule.getDomainRef());
		ObjectReference selectorRef = ObjectReference.newObjectReference(ePRule.getSelector().getOwnerRef());

		AdministrativeDomain ruleDomain = (AdministrativeDomain) ruleDomainRef.getObject();
		AdministrativeDomain selectorDomain =  (AdministrativeDomain) selectorRef.getObject();

		AdminDomainRef ruleSysRef = ruleDomain.getContainer().getSystemDomainReference();
		AdminDomainRef selectorSysRef = selectorDomain.getContainer().getSystemDomainReference();

		// A rule whose system domain differs from its selector owner's is moved to the selector's
		// system domain and saved a second time.
		if (!ruleSysRef.equals(selectorSysRef)) {
			ePRule.setDomainRef(selectorSysRef);		
			ePRule = (FvPolicyRule) PersistenceHelper.manager.save(ePRule);
		}
	} finally {
		SessionServerHelper.manager.setAccessEnforced(m);
	}

	logger.debug("FvPolicyRule [" + ePRule + "] updated successfully.");
	return ePRule;
}

@Override
public VaultCleanupAuditLogs getVaultCleanupAuditLogs(String siteName) {
    AutoVaultCleanupCriteria latestAutoCleanupCriteriaFromSiteName = getLatestAutoCleanupCriteriaFromSiteName(siteName);
    // Null when the site has no last-run criteria.
    if(latestAutoCleanupCriteriaFromSiteName != null){
    	return (VaultCleanupAuditLogs) latestAutoCleanupCriteriaFromSiteName.getVaultCleanUpAuditRef().getObject();
    } else {
        return null;
    }
}

/**
 * Returns the last generated sequence number for the sequence name passed as argument.
 * For Oracle, the value is returned from ALL_SEQUENCES db table.
 * For other datastores, the value is taken from the stream id and file name pools.
 * @param sequenceName
 * @return
 * @throws WTException
 */
private long getLastGeneratedSeqVal(String sequenceName) throws WTException {
	logger.debug("trying to find last number generated for seqeunce " + sequenceName);
	// Oracle reads the sequence without drawing from it; other datastores take the value from the
	// stream id or file name pool call.
	if (DataServiceFactory.getDefault().getDatastore() instanceof Oracle) {
		return getLastGeneratedSeqValORA(sequenceName);
	}
	logger.debug("getting next values of seqeunces ");
	switch (sequenceName) {
	   case "STREAMID_SEQ":
		return StreamIdPool.getStreamId();
	    case "FILENAMEUSN_SEQ":
	              return FileNameUSNPool.getNextUniqueSequenceNumber();
	    default:
		  // Only the two sequence names used by the consistency check are accepted.
		  throw new WTException("unexpected seqeunce name ");
	}
		
	 
}
   
/**
* Get Last Number Generated for the sequence 
 * @param sequenceName
 * @return lastNumber
 * @throws WTException
 */
private long getLastGeneratedSeqValORA(String sequenceName) throws WTException {

	// Stays -1 when no row matches the name and owner; the consistency check then fails for any
	// non-empty table.
	long nextval = -1;
	WTConnection con = null;
	try {
		con = (WTConnection) MethodContext.getContext().getConnection();
		// LAST_NUMBER is the next value Oracle will write to disk, so with sequence caching it can
		// be higher than the last value handed out.
		try (   PreparedStatement ps = con.prepareStatement("SELECT LAST_NUMBER from ALL_SEQUENCES WHERE SEQUENCE_NAME = ? AND SEQUENCE_OWNER = ?");){
			ps.setString(1, sequenceName);
			// Oracle stores unquoted owner names in upper case, so the schema user is upper-cased
			// to match.
			ps.setString(2, DBProperties.DB_SCHEMA_USER.toUpperCase());
		    logger.debug("Executing query to find LAST_NUMBER");
			try (ResultSet rs = ps.executeQuery();){
				if (rs.next()) {
					logger.debug("QUERY returned results");
					nextval = rs.getLong("LAST_NUMBER");
				}
			}
		}
	} catch (Exception e) {
		throw new WTException(e);
	} finally {
		if (con != null) {
			con.release();
		}
	}
	return nextval;
	 
}

/**
 * This method checks for the consistency of Sequence no generated by server
 * with the maxStreamId present in the tables
 * @throws WTException throws exception if last number generated for
 * SEQUENCE is less than max value of streamid column in any table
 */
private void checkSequenceNumberConsistency() throws WTException {
   /*
	* Get MAX(STREAMID) from Streamed and MAX(UNIQUESEQUENCENUMBER) from StoredItem and StreamData
	*/
	long   lastStreamIdSeqVal = getLastGeneratedSeqVal("STREAMID_SEQ");
	long   lastFileNameUsnSeqVal = getLastGeneratedSeqVal("FILENAMEUSN_SEQ");
	// Starting at 0 lets empty tables pass, since MAX over no rows gives null and null results are
	// skipped.
	long   maxStreamId = 0;
	long   maxUniqueSeq = 0;
	FvProperties.getInfoLogger().info("Last generated value of STREAMID_SEQ "
		+ lastStreamIdSeqVal);
	FvProperties.getInfoLogger().info("Last generated value of FILENAMEUSN_SEQ "
	   + lastFileNameUsnSeqVal);
	try {
		QuerySpec qsStreamed = new QuerySpec();
		qsStreamed.appendClassList(Streamed.class, false);
		qsStreamed.appendSelect(SQLFunction.newSQLFunction("MAX", new ClassAttribute(Streamed.class, "streamId")),new int[0], false);
		qsStreamed.setAdvancedQueryEnabled(true);
		logger.debug("qsStreamed = " + qsStreamed);

		QueryResult qrStreamed = PersistenceServerHelper.manager.query(qsStreamed);
		while (qrStreamed.hasMoreElements()) {
			Object[] objA = (Object[]) qrStreamed.nextElement();
			BigDecimal resultObj = (BigDecimal) objA[0];
			logger.debug("resultObj = " + resultObj);
			if (resultObj != null) {
			    if (maxStreamId < resultObj.longValue()) {
			    	maxStreamId = resultObj.longValue();
			    }
			}
		}
		FvProperties.getInfoLogger().info("max(streamid) from tables = " + maxStreamId);
		// A sequence behind the stored maximum could hand out an id already in use. Example:
		// sequence at 1000, max streamId 1200, so error 515 is thrown.
		if (lastStreamIdSeqVal < maxStreamId) {
			throw new WTException("wt.fv.fvResource","515",null);
                    
		}
		
		// Get max uniqueSequenceNumber from StoredItem and StreamData
		try {
			QuerySpec qsStoredItem = new QuerySpec();
			qsStoredItem.appendClassList(StoredItem.class, false);
			qsStoredItem.appendSelect(SQLFunction.newSQLFunction("MAX", new ClassAttribute(StoredItem.class, "uniqueSequenceNumber")),new int[0], false);
			qsStoredItem.setAdvancedQueryEnabled(true);

			QuerySpec qsStreamData = new QuerySpec();
			qsStreamData.appendClassList(StreamData.class, false);
			qsStreamData.appendSelect(SQLFunction.newSQLFunction("MAX", new ClassAttribute(StreamData.class, "uniqueSequenceNumber")),new int[0], false);
			qsStreamData.setAdvancedQueryEnabled(true);

			CompoundQuerySpec compoundQuerySpec = new CompoundQuerySpec();
			// The union yields up to two rows, one MAX per table; the loop keeps the larger. Equal
			// maxima collapse into one row, which gives the same result.
			compoundQuerySpec.setSetOperator(SetOperator.UNION);
			compoundQuerySpec.setAdvancedQueryEnabled(true);
			compoundQuerySpec.addComponent(qsStoredItem);
			compoundQuerySpec.addComponent(qsStreamData);
			logger.debug("compoundQuerySpec = " + compoundQuerySpec);

			QueryResult qrUSN = PersistenceServerHelper.manager.query(compoundQuerySpec);
			while (qrUSN.hasMoreElements()) {
				Object[] objA = (Object[]) qrUSN.nextElement();
				BigDecimal resultObj = (BigDecimal) objA[0];
				logger.debug("resultObj = " + resultObj);
				if (resultObj != null) {
					if (maxUniqueSeq < resultObj.longValue()) {
						maxUniqueSeq = resultObj.longValue();
					}
			    }
			}
		} catch (WTPropertyVetoException ex) {
		   throw new WTException(ex);
		}
		FvProperties.getInfoLogger().info("max(uniqueSequenceNumber) from tables = " + maxUniqueSeq);
		// Same rule as for stream ids, applied to file name numbers; error 516.
		if (lastFileNameUsnSeqVal < maxUniqueSeq) {
			throw new WTException("wt.fv.fvResource","516",null);                    
		}
	} catch (QueryException ex) {
		logger.error(ex.getLocalizedMessage(), ex);
	}
}

/** Method returns the set of StoredItem objects from the FV cache.Note this method is used for EDM Import
 * @param vault The vault into which the set of StoredItem objects are to be placed
 * @param nofImportObj The number of objects to be created
 * @return Array of StoredItem objects
 * @throws WTException Exception thrown if call fails
 */
public static Persistable[]	getStoredItemObjectsForVault(Vault vault, int nofImportObj) throws WTException {
	new WTArrayList();
	FileFolder activeFolder = getActiveFolder(vault);
	// Items need an active folder; without one FvFileCanNotBeStored is thrown.
	if(activeFolder == null) {
		throw new FvFileCanNotBeStored("wt.fv.fvResource", "11", null);
	}
	StandardUploadToCacheService stdFVService = (StandardUploadToCacheService) ManagerServiceFactory.getDefault().getManager(StandardUploadToCacheService.class);
	// Replica folders get items mastered on the replica; all other folders get plain vault items.
	if(activeFolder instanceof ReplicaFolder){
		return stdFVService.createMultipleMasteredOnReplicaItems(activeFolder, nofImportObj);
	} else {
		return stdFVService.createMultipleFvItems(activeFolder, nofImportObj);
	}
}

/**
* Method used to check if the total length of the mount path including the domain is within the operating system limit
* 
* @param mountPath the mount path to be checked.
* throws WTException
*/
public static void validateMountPath(String mountPath) throws WTException{	
		
	// The length limit applies to the whole string, separators included, before it is split.
	if(!InterSvrComHelper.isFilePathLengthValid(mountPath)) {
		throw new WTException("wt.clients.filevault.filevaultResource", "525", null);
	}
	// StringTokenizer skips empty tokens, so ";;" adds nothing. Duplicates are compared exactly
	// and case-sensitively, e.g. "/a;/b;/a" fails with 527.
	StringTokenizer st = new StringTokenizer(mountPath, ";");
	ArrayList<String> mountPathAList = new ArrayList<String>();
	while(st.hasMoreTokens()) {
		String token = st.nextToken();
		if(mountPathAList.contains(token)) {
			throw new WTException("wt.clients.filevault.filevaultResource", "527", null);
		} else {
			mountPathAList.add(token);
		}
	}
}

private static Vector getAllMasterVaultsAcrossSite() throws WTException {
	Vector storedFilesFilters = new Vector();
	Class theVaultClass = FvVault.class;	
	QuerySpec qsFilter = new QuerySpec(FvVault.class.getName());
    OrderBy uniqueSequenceNumberOrderBy = new OrderBy(new ClassAttribute(Vault.class, "name"), false);
    int uniqueSequenceNumberAttCol = qsFilter.getFromClause().getPosition(Vault.class);
    qsFilter.appendOrderBy(uniqueSequenceNumberOrderBy, new int[] { uniqueSequenceNumberAttCol });
	QueryResult qrFilter = PersistenceHelper.manager.find(qsFilter);
	while (qrFilter.hasMoreElements())
		storedFilesFilters.addElement(qrFilter.nextElement());
	return storedFilesFilters;
}

private static StandardFvService getFvService() {
	return (StandardFvService) ManagerServiceFactory.getDefault().getManager(FvService.class);
}

@Override
public void updateMount(FvMount thisMount, String mountPath) throws WTException {
	FvHost host = thisMount.getHost();
	// A cluster node's mount is changed only through the default node, never on its own.
	if (FvClusterServerHelper.isClusterNode(host)) {
		throw new WTException("Invalid Operation. Cannot mount on individual node in a cluster");
	} else {
		if(!InterSvrComHelper.isFilePathLengthValid(mountPath)) {
			throw new WTException("wt.clients.filevault.filevaultResource", "525", null);
		}
		// If mounting default node, check if cluster nodes exist	
		WTHashSet mountSet = new WTHashSet();

		// For the default node the path goes to every cluster mount of the same folder and to this
		// mount; the set keeps each mount once.
		if (FvClusterServerHelper.isDefaultNode(host)) {
			Site localSite = InterSvrComHelper.service.getLocalSite();
			WTHashSet nodes = FvClusterServerHelper.getAllClusterMounts(localSite, thisMount.getFolder());
			if (nodes.size() == 0) {
				// Cluster nodes don't exist-just mount default node
				logger.error("Only default mount will be updated , no cluster nodes ");
			}

			//mount on all nodes
			nodes.add(thisMount);

			Iterator it = nodes.persistableIterator();
			while (it.hasNext()) {
				FvMount mount = (FvMount) it.next();
				try {
					mount.setPath(mountPath); 
				} catch (WTPropertyVetoException wpe) {
					throw new WTException(wpe);
				}
				mountSet.add(mount);
			}
			// Update all cluster nodes and default node
		} else {
			try {
				thisMount.setPath(mountPath);
			} catch (WTPropertyVetoException wpe) {
				throw new WTException(wpe);
			}
			// not a cluster host - update only this mount
			mountSet.add(thisMount);
		}

		// UpdateMount
		Transaction tx = new Transaction();
		    // All collected mounts are saved in one transaction, so either every node gets the new
		    // path or none does.
		    try {
		    tx.start();
		    PersistenceHelper.manager.save(mountSet);
		    tx.commit();
		        tx = null;
		} finally {
		    if (tx != null)
		        tx.rollback();
		}
	}
}

}
