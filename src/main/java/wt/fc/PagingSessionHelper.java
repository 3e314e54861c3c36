package wt.fc;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

import wt.dataservice.DataServiceFactory;
import wt.dataservice.SQLServer;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.batch.UpdateBatchSpec;
import wt.fc.batch.UpdateColumnExpression;
import wt.log4j.LogR;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.pds.NavigateUtil;
import wt.pds.StatementSpec;
import wt.pom.DBProperties;
import wt.pom.DeadlockDetectedException;
import wt.pom.PersistentObjectManager;
import wt.query.ArrayExpression;
import wt.query.BasicPageableQuerySpec;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.CompositeWhereExpression;
import wt.query.ConstantExpression;
import wt.query.DateExpression;
import wt.query.ExternalTableExpression;
import wt.query.LogicalOperator;
import wt.query.PagingSessionSpec;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.TableColumn;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * This class provides methods for opening, fetching, refreshing and closing persistent paging sessions.
 * @see PagingSession
 **/

public class PagingSessionHelper implements RemoteAccess {
    // Constants: localized resource/msgs and debug
    private static final String CLASSNAME=PagingSessionHelper.class.getName();
    /**
     * On the method server, calls run locally. Elsewhere they are forwarded through
     * RemoteMethodServer.
     */
    static final boolean SERVER=RemoteMethodServer.ServerFlag;
    private static final String RESOURCE="wt.fc.fcResource";
    private static final String POM_RESOURCE = "wt.pom.pomResource";
    // wt.fc.general: general persistence logger
    private static final Logger LOGGER = LogR.getLogger("wt.fc.general");

    /**
     * Open a persistent paging session using a statement spec, starting at
     * <code>startPage</code> with <code>pageSize</code> as the range.
     **/
    public static PagingQueryResult openPagingSession(int startPage, int pageSize,
	StatementSpec spec)
	throws WTException
    {
	// A threshold of 0 means no page threshold is set on the spec.
	return openPagingSession(startPage,pageSize,spec,0);
    }

    /**
     * <B><I>Supporting Method</B></I> for navigate.  This methods is NOT part of the API
     * and should never be called by application code.
     **/
    public static PagingQueryResult openPagingSession(int startPage, int pageSize,
	    Persistable source, String roleName, Class resultClass, boolean roleA)
	    throws WTException
    {
	StatementSpec spec = null;

	// The navigate source must already be persistent, or InvalidNavigateSourceException is thrown.
	if (PersistenceHelper.isPersistent(source)) {
	    spec = NavigateUtil.createQuerySpec(source,roleName,resultClass,roleA);
	    return openPagingSession(startPage,pageSize,spec,0);
	}
	else
	    throw new InvalidNavigateSourceException(RESOURCE,"10",new Object[]{source});
    }

    /**
     * <B><I>Supporting Method</B></I> for navigate.  This methods is NOT part of the API
     * and should never be called by application code.
     **/
    public static PagingQueryResult openPagingSession(int startPage, int pageSize,
	    Persistable source, String roleName, QuerySpec spec, boolean roleA)
	    throws WTException
    {
	StatementSpec statementSpec = null;
	
	if (PersistenceHelper.isPersistent(source)) {
	    statementSpec = NavigateUtil.createQuerySpec(source,roleName,spec,roleA);
	    return openPagingSession(startPage,pageSize,statementSpec,0);
	}
	else
	    throw new InvalidNavigateSourceException(RESOURCE,"10",new Object[]{source});
    }

    public static PagingQueryResult fetchPagingSession(
	       int startPage, int pageSize, long sessionId)
	       throws WTException 
    {
	PagingSessionSpec spec = new PagingSessionSpec(sessionId);
	try {
	    // startPage is passed as the offset and pageSize as the range. A veto from either setter
	    // is rethrown as WTException.
	    spec.setOffset(startPage);
	    spec.setRange(pageSize);
	}
	catch (WTPropertyVetoException e){
	    throw new WTException(e);
	}
	return (PagingQueryResult)PersistenceHelper.manager.find(spec);
    }
    
    /**
     * Closes this paging session by deleting it from the database
     * and removing it from the paging session cache.
     * @see wt.fc.PagingSession
     **/
    public static void closePagingSession(PagingSession session)
            throws WTException {
        closePagingSession(session.getSessionId());
    }

    /**
     * Closes the paging session with the given id by deleting it from the
     * database and removing it from the paging session cache.  Client calls
     * are forwarded to the method server.
     * @see wt.fc.PagingSession
     **/
    public static void closePagingSession(long sessionId)
            throws WTException {

	if (SERVER) {
	    _closePagingSession(sessionId);
	} else {
	    try {
		Class[] argTypes = {
			long.class,
		};

		Object[] argVals = { new Long(sessionId), };
	      // This forwards by name to closePagingSession(long) on the server, which then takes the
	      // SERVER branch. A WTException from the target is rethrown as-is, and anything else is
	      // wrapped.
	      RemoteMethodServer.getDefault().invoke(
		 "closePagingSession", CLASSNAME, null, argTypes, argVals);
	    } catch (InvocationTargetException ite) {
		Throwable ex = ite.getTargetException();
		if (ex instanceof WTException) {
		    throw (WTException) ex;
		} else {
		    throw new WTException(ex, RESOURCE, "0", new Object [] { "closePagingSession" });
		}
	    } catch (RemoteException e) {
		throw new WTException(e, RESOURCE, "0", new Object [] { "closePagingSession" });
	    }
	}
    }

    protected static void _closePagingSession(long sessionId)
            throws WTException {
        try {
            // Only a deadlock on SQL Server is retried, and only once. A second deadlock
            // propagates.
            deletePagingSession(sessionId);
        } catch (DeadlockDetectedException e) {
            // Retry once on SQL Server
            if (DataServiceFactory.getDefault().getDatastore() instanceof SQLServer) {
                deletePagingSession(sessionId);
            } else {
                throw e;
            }
        }

        // The database row is already gone at this point. A failure to remove the cache entry is
        // only logged and does not fail the close.
        try {
            StandardPersistenceManager.getPagingSessionCache().
						    remove(new Long(sessionId));
        } catch (Exception e) {
            // Swallow... log as a warning
            LOGGER.warn("_closePagingSession(): ould not remove " + sessionId + " from cache", e);
        }
    }

    private static void deletePagingSession(long sessionId)
            throws WTException {
        try {
            PersistenceServerHelper.manager.execute(
                    new DeleteBatchSpec(
                            new ClassTableExpression(PagingSession.class),
                            new SearchCondition(
                                    PagingSession.class,
                                    "thePersistInfo.theObjectIdentifier.id",
                                    "=",
                                    new Long(sessionId))));
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);

        }
    }

    /**
     * <B><I>Supporting Method</B></I> for navigate.  This methods is NOT part of the API
     * and should never be called by application code.
     **/
    public static PagingQueryResult openPagingSession(
		int startPage, int pageSize, StatementSpec spec, int pageThreshold)
	    throws WTException {
    	return openPagingSession(startPage, pageSize, spec, pageThreshold, true);
    }

    /**
     * <B><I>Supporting Method</B></I> for getting the total count of a paging session.
     * This methods is NOT part of the API and should never be called by application code.
     **/
    public static int getTotalCount(long sessionId) throws WTException {
    	PagingSession pagingSession = PagingSessionHelper.refreshPagingSession(sessionId);
    	int count = pagingSession.getTotalCount();
    	// A negative total count encodes a status code as the pom resource key. For example, -5
    	// throws the message with key "5".
    	if (count<0) {
		// A negative count carries a status code
		Integer statusCode = new Integer(-count);
		throw new WTException(POM_RESOURCE, statusCode.toString(), null);
    	}
    	return count;
    }

    /**
     * <B><I>Supporting Method</B></I> for navigate.  This methods is NOT part of the API
     * and should never be called by application code.
     **/
    public static PagingQueryResult openPagingSession(
	   int startPage, int pageSize, StatementSpec spec, int pageThreshold, boolean waitFlag)
	   throws WTException 
    {
	BasicPageableQuerySpec pageableSpec = new BasicPageableQuerySpec();
	try {
	    pageableSpec.setPrimaryStatement(spec);
	    pageableSpec.setOffset(startPage);
	    pageableSpec.setRange(pageSize);
	    // With waitFlag false the spec's background thread is disabled. Otherwise the spec's
	    // default is left.
	    if (!waitFlag)
		pageableSpec.setBackgroundThreadEnabled(false);
	    // A threshold of 0 leaves the spec's default page threshold.
	    if (pageThreshold!=0)
		pageableSpec.setPageThreshold(pageThreshold);
	} catch (WTPropertyVetoException e){
	    throw new WTException(e);
	}
	return (PagingQueryResult)PersistenceHelper.manager.find(pageableSpec);
    }
    
    /**
     * <B><I>Supporting Method</B></I> for navigate.  This methods is NOT part of the API
     * and should never be called by application code.
     **/
    public static PagingQueryResult openPagingSession(int startPage, int pageSize,
	    StatementSpec spec, boolean waitFlag)
	    throws WTException
    {
	return openPagingSession(startPage,pageSize,spec,0,waitFlag);
    }
    
    
    /**
     * <B><I>Supporting Method</B></I> for getting offset from a handle ID.
     * This methods is NOT part of the API and should never be called by application code.
     * @return the 0-relative offset
     **/
    public static int getOffset(long sessionId, ObjectIdentifier oids[], int oidIndex, boolean groupOrder) throws WTException {
	int result = -1;
	// With null or empty oids there is no wait and no query, and the result is -1.
	int count = oids==null? 0 : oids.length;
	boolean waitForPageData = count>0;
	if (waitForPageData)
	    waitForPageData = PagingSessionHelper.waitForPagingSessionValid(sessionId,DBProperties.PAGING_FETCH_LIMIT, DBProperties.PAGING_FETCH_SLEEP_INTERVAL);
	if (waitForPageData) {
	    // Spec:
	    // SELECT PageResults.OID_XX, PageResults.ROW_ORDER from external(PageResults) where
	    //  sessionId=xxx and PageResults.OID_XX in (....)
	    QuerySpec qs = new QuerySpec();
	    qs.setAdvancedQueryEnabled(true); // from clause
	    qs.appendFrom(new ExternalTableExpression("PageResults"));
	    // oidIndex picks which OID column of PageResults to match, so it must index
	    // PageResults.OID_NAMES. Column 0 is that OID and column 1 is the chosen order.
	    qs.appendSelect(new ClassAttribute(PageResults.class, PageResults.OID_NAMES[oidIndex]), false);
	    qs.appendSelect(new ClassAttribute(PageResults.class, groupOrder? "groupOrder" : "rowOrder"), false);
	    CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);
	    where.append(new SearchCondition(new TableColumn(null,"sessionId"), "=", new ConstantExpression(Long.valueOf(sessionId))));
	    long[] oidIds = new long[count];
	    for (int i=0; i<count; i++)
		oidIds[i] = oids[i].getId();
	    where.append(new SearchCondition(new ClassAttribute(PageResults.class, PageResults.OID_NAMES[oidIndex]), count==1? "=" : "IN",
			    count==1? new ConstantExpression(Long.valueOf(oidIds[0])) : new ArrayExpression(oidIds)));
	    qs.appendWhere(where);
	    QueryResult qr = PersistenceHelper.manager.find(qs);
	    if (qr.size()==1) {
		Object[] row = (Object[])qr.nextElement();
		result = ((BigDecimal)row[1]).intValue();
	    } else if (qr.size()>1) {
		HashMap rows = new HashMap();
		while (qr.hasMoreElements()) {
		    Object[] row = (Object[])qr.nextElement();
		    rows.put(((BigDecimal)row[0]).longValue(), Integer.valueOf(((BigDecimal)row[1]).intValue()));
		}
		// Use the position of the first given oid that was found
		for (int i=0; i<count; i++) {
		    Integer rowPos = (Integer)rows.get(oids[i].getId());
		    if (rowPos!=null) {
			result = rowPos.intValue();
			break;
		    }
		}
	    }
	}
	// Stored orders are 1-based. An order of 3 becomes offset 2, while -1 (nothing found) and 0
	// are returned unchanged.
	return (result>0)? result-1 : result; // 0 relative
    }

    public static void extendTimeout(long sessionId) throws WTException {
	// Only performed in the server
	if (RemoteMethodServer.ServerFlag) {
	try {
	    UpdateBatchSpec spec = new UpdateBatchSpec();
	    spec.setTarget(new ClassTableExpression(PagingSession.class));
	    SearchCondition sc = new SearchCondition(
			    PagingSession.class, 
			    "thePersistInfo.theObjectIdentifier.id", 
			    "=", 
			    new Long(sessionId));
	    spec.setWhere(sc);
	    ClassAttribute target = new ClassAttribute(PagingSession.class, "thePersistInfo.modifyStamp");
	    UpdateColumnExpression columnExpr =
		    new UpdateColumnExpression(target, DateExpression.newExpression(new Date()));
	    spec.setUpdateColumns(new UpdateColumnExpression[]{columnExpr});
	    PersistenceServerHelper.manager.execute(spec);
	} catch (WTPropertyVetoException e) {
	    throw new WTException(e);
	}
	}
    }
	
    /**
     * Refresh the PagingSession with the given id from the database.
     * @return the refreshed PagingSession.
     * @throws WTException if any error occurs during the refresh operation.
     **/
    private static PagingSession refreshPagingSession(long sessionId) throws WTException {
	ObjectIdentifier oid = new ObjectIdentifier(PagingSession.class, sessionId);
	return (PagingSession)PersistenceHelper.manager.refresh(oid);
    }

    public static boolean waitForPagingSessionValid(long sessionId, int retryCount, int sleep) throws WTException {
	boolean result = false;
	if (SERVER) {
	    result = _waitForPagingSessionValid(sessionId, retryCount, sleep);
	} else {
	    try {
		Class[] argTypes = {
			long.class,
			int.class,
			int.class
		};
	
		Object[] argVals = {
			new Long(sessionId),
			new Integer(retryCount),
			new Integer(sleep)
		};
       		// Same forwarding as closePagingSession. The remote method returns a Boolean that is
       		// unboxed here.
       		result = ((Boolean)RemoteMethodServer.getDefault().invoke(
		           "waitForPagingSessionValid", CLASSNAME, 
			   null, argTypes, argVals )).booleanValue();
	    } catch (InvocationTargetException ite) {
		Throwable ex = ite.getTargetException();
		if (ex instanceof WTException) {
		    throw (WTException) ex;
		} else {
		    throw new WTException(ex, RESOURCE, "0", new Object [] { "waitForPagingSessionValid" });
		}
	    } catch (RemoteException e) {
		throw new WTException(e, RESOURCE, "0", new Object [] { "waitForPagingSessionValid" });
	    }
	}
	return result;
    }
	
    /**
     * Wait for a paging session to become valid: polls the session's total count while it is 0,
     * up to retryCount times, sleeping between polls.  Returns true if the count became positive.
     **/
    protected static boolean _waitForPagingSessionValid(long sessionId, int retryCount, int sleep) throws WTException {
	boolean result = false;
	// Polls only while the total count is 0. A positive count gives true. A negative count stops
	// at once with false. Running out of retries, or a retryCount of 0 or less, gives false.
	while (retryCount>0) {
	    PagingSession pagingSession = refreshPagingSession(sessionId);
	    int count = pagingSession.getTotalCount();
	    if (count==0) {
		--retryCount;
		// The user connection is released before each sleep. An interrupt only cuts the sleep
		// short, and the poll continues.
		PersistentObjectManager.forceFreeUserConnection();
		try {Thread.sleep(sleep);}catch(InterruptedException e){}
	    } else {
		result = count>0;
		break;
	    }
	}
	return result;
    }
}
