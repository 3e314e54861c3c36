package wt.lifecycle.utility.reassign;

import com.ptc.core.meta.common.TypeIdentifier;

import wt.fc.PagingQueryResult;
import wt.fc.PagingSessionHelper;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.ContainerSpec;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.lifecycle.LifeCycleTemplate;
import wt.lifecycle.LifeCycleTemplateMaster;
import wt.query.BasicPageableQuerySpec;
import wt.query.PagingSessionSpec;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.vc.Iterated;
import wt.vc.wip.Workable;

/**
 * LCReassignDBHelper class provides some useful methods for the 
 * Workflow Reassign Utility that can be used elsewhere if needed.
 */
public class LCReassignDBHelper {

	/**
	 * Read once when the class loads. If the properties cannot be read, class initialisation fails
	 * and the class cannot be used.
	 */
	private static WTProperties properties = null;

	/**
	 * Rows per page for the paging queries. It comes from wt.lifecycle.utility.reassign.batchSize
	 * and defaults to 1000.
	 */
	private static Integer batchSize = null;

	static {
		try {
			properties = WTProperties.getLocalProperties();
			batchSize = properties.getProperty(
					"wt.lifecycle.utility.reassign.batchSize", 1000);
			
		} catch (Throwable e) {
			e.printStackTrace( System.err );
			throw new ExceptionInInitializerError( e );
		}
	}

	
	// Some common database table columns for convenience.
	static final String OID = "thePersistInfo.theObjectIdentifier.id";


	// a set of flags which indicates which state filtering
	// is applied on lifecycle managed objects search
	protected static int LC_BASIC = -1;
	/**
	 * State filter values: LC_BASIC keeps only basic templates and LC_ADV only non-basic ones.
	 * LC_ALL, and any other value, adds no template filter.
	 */
	protected static int LC_ADV = 1;
	protected static int LC_ALL = 0;

	/**
	 * Appends the given class to the provided querySpec's class list and
	 * returns its index.
	 *
	 * @param	querySpec	the querySpec to which the class is to be appended
	 * @param	entityClass	the class to add to the querySpec list of classes
	 * @param	outer		whether or not it is to be OUTER joined
	 * @return	int 		the index of the class in the list
	 */
	private static int appendClass(QuerySpec querySpec, Class entityClass,
			boolean outer) throws Exception {
			return querySpec.appendClassList(entityClass, outer);
	}

	
	/**
	 * Return the QueryResult of the next batch size of results of the given query.
	 *
	 * @param queryspec
	 * @param qr  The QueryResult returned from this method previously or null for the first call.
	 * @param startIndex  The start index of the next batch being requested (qbs.setOffset).
	 *
	 * @return QueryResult
	 */
	public static QueryResult getQueryResultsBatch(QuerySpec queryspec, QueryResult qr, int startIndex) throws Exception
	{

		PagingQueryResult pqr = null;
		long id = 0;
		try {
			// The first call opens a paging session at offset 0. Later calls reuse that session's
			// id, so only one server-side query stays open. With batchSize 1000, startIndex 2000
			// returns rows 2000 to 2999.
			if (qr == null)
			{
				// If QueryResult is null then this is the first batch to be extracted
				BasicPageableQuerySpec qbs = new BasicPageableQuerySpec();
				qbs.setPrimaryStatement(queryspec);
				qbs.setAdvancedQueryEnabled(true);
				qbs.setOffset(0);
				qbs.setRange(batchSize);
				qbs.setBackgroundThreadEnabled(false);
				qbs.setPagingSnapshotQueryLimit(-1);
				pqr = (PagingQueryResult) PersistenceHelper.manager.find(qbs);
				// The session timeout is extended on every call so the session survives the time
				// spent processing each batch.
				PagingSessionHelper.extendTimeout(pqr.getSessionId());
			}
			else
			{
				// Get the sessionId from the previous request, so there is only one running query request used.
				id = ((PagingQueryResult)qr).getSessionId();
				PagingSessionSpec pagingsessionspec = new PagingSessionSpec(id);
				pagingsessionspec.setOffset(startIndex);
				pagingsessionspec.setRange(batchSize);
				pqr = (PagingQueryResult) PersistenceHelper.manager.find(pagingsessionspec);
				PagingSessionHelper.extendTimeout(id);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure is logged and rethrown wrapped in a WTException.
			throw new WTException(e);
		}
		return pqr;
	}

	/**
	 * Checks if the QueryResult batch has more elements to process.  If the QueryResult
	 * was returned on some previous call to getQueryResultsBatch then if there are more elements in
	 * the paging session then there will be the total size still greater than 0 otherwise
	 * the PagingQueryResult will now have a total size of 0.  If the QueryResult was not a PagingQueryResult then return false
	 * since it is not from the availabe batch extraction code.
	 *
	 * @param queryResult
	 * @return boolean
	 */
	public static boolean queryResultBatchHasMoreElems(QueryResult queryResult)
	{
		// True only for a PagingQueryResult that has a non-zero session id, elements left, and a
		// total size above 0. Any other QueryResult type gives false.
		int n = 0;
		PagingQueryResult pagingQueryResult = null;
		boolean hasMoreElements = false;
		if (queryResult instanceof PagingQueryResult)
		{
			pagingQueryResult = (PagingQueryResult) queryResult;
			n = pagingQueryResult.getTotalSize();
			if ( (pagingQueryResult.getSessionId() != 0) && queryResult.hasMoreElements() && (n > 0))
				hasMoreElements = true;
		}
		return hasMoreElements;
	}


	/**
	 * This method finds the LC Managed objects for given container based on
	 * following criteria
	 * 
	 * 1. LC Basic
	 * 2. LC Adv
	 * 3. Both
	 * 4. Non-latest iterations for iterated objects
	 * 5. Processing rule flag if it matches or does not match
	 * 
	 * @param lcManagedClass
	 * @param containerRef
	 * @param referenceName
	 * @param stateFilter
	 * @param allIteration
	 * @param supAll
	 * @param identifier
	 * @param matchFlag
	 */
	public static QuerySpec findContainerLCManagedObjects(Class lcManagedClass,
			WTContainerRef containerRef, String referenceName,
			int stateFilter, boolean allIteration, boolean supAll,
			TypeIdentifier identifier, boolean matchFlag) throws Exception {
		// This overload always passes false for checkOutFlag.
		return findContainerLCManagedObjects(lcManagedClass, containerRef,
				referenceName, stateFilter, false, allIteration, supAll,
				identifier, matchFlag);
	}


	/**
	 * This method finds the LC Managed objects for given container based on
	 * following criteria
	 * 
	 * 1. LC Basic
	 * 2. LC Adv
	 * 3. Both
	 * 4. Non-latest iterations for iterated objects
	 * 5. Processing rule flag if it matches or does not match
	 * 
	 * @param lcManagedClass
	 * @param containerRef
	 * @param referenceName
	 * @param stateFilter
	 * @param checkOutFlag
	 * @param allItrsFlag
	 * @param supAll
	 * @param identifier
	 * @param matchFlag
	 */
	public static QuerySpec findContainerLCManagedObjects(Class lcManagedClass,
			WTContainerRef containerRef, String referenceName,
			int stateFilter, boolean checkOutFlag, boolean allItrsFlag,
			boolean supAll, TypeIdentifier identifier, boolean matchFlag)
			throws Exception {
		// Any exception is logged and null is returned, so callers must check for null.
		QuerySpec querySpec = null;
			try {

				querySpec = new QuerySpec();
				querySpec.setAdvancedQueryEnabled(true);
				// The managed class is appended first and outer-joined, then the template, then
				// the master. The latest-iteration condition below uses the literal indexes 0 and
				// 1, which depend on this order.
				int idx_LCManagedClass = appendClass(querySpec, lcManagedClass, true);
				int idx_LifeCycleTemplate = appendClass(querySpec, LifeCycleTemplate.class, false);
				int idx_LifeCycleTemplateMaster = appendClass(querySpec, LifeCycleTemplateMaster.class, false);
				
				
				// Unless both the container and the template name are given, no conditions are
				// appended at all.
				if(containerRef != null && referenceName != null)
				{
					ContainerSpec containerSpec = new ContainerSpec();
					containerSpec.addSearchContainer(containerRef);
					querySpec.appendWhere(WTContainerHelper.getWhereContainerIn(containerSpec, lcManagedClass), new int[]{idx_LCManagedClass});
					querySpec.appendAnd();
					querySpec.appendWhere(new SearchCondition(LifeCycleTemplateMaster.class, "name", "=", referenceName), new int[] { idx_LifeCycleTemplateMaster } );
					querySpec.appendAnd();
					// Joins each object's lifecycle id to its template. The next condition joins
					// the template to its master, whose name was matched above.
					querySpec.appendWhere(new SearchCondition(lcManagedClass, "state.lifeCycleId.key.id", LifeCycleTemplate.class, OID), new int[] { idx_LCManagedClass,idx_LifeCycleTemplate });
					querySpec.appendAnd();
					querySpec.appendWhere(new SearchCondition(LifeCycleTemplateMaster.class, OID, LifeCycleTemplate.class, "masterReference.key.id"), new int[] { idx_LifeCycleTemplateMaster,idx_LifeCycleTemplate });

					// workable objects are limited to checked-in or checked-out copies
					if (Workable.class.isAssignableFrom(lcManagedClass))
					{
						querySpec.appendAnd();
						// The parentheses keep the OR of the two checkout states from binding
						// across the ANDs before it.
						querySpec.appendOpenParen();
						querySpec.appendWhere(new SearchCondition(lcManagedClass, "checkoutInfo.state", "=", "c/i"), new int[] { idx_LCManagedClass, -1 });
						querySpec.appendOr();
						querySpec.appendWhere(new SearchCondition(lcManagedClass, "checkoutInfo.state", "=", "c/o"), new int[] { idx_LCManagedClass, -1 });
						querySpec.appendCloseParen();
					}

					if (stateFilter == LC_BASIC)
					{
						querySpec.appendAnd();
						querySpec.appendWhere(new SearchCondition(LifeCycleTemplate.class, "basic", "TRUE"), new int[] { idx_LifeCycleTemplate, idx_LifeCycleTemplate });
					}
					else
					{
						if (stateFilter == LC_ADV)
						{
							querySpec.appendAnd();
							querySpec.appendWhere(new SearchCondition(LifeCycleTemplate.class, "basic", "FALSE"), new int[] { idx_LifeCycleTemplate, idx_LifeCycleTemplate });
						}
					}

					if (checkOutFlag && Iterated.class.isAssignableFrom(lcManagedClass))
					{
						querySpec.appendAnd();
						querySpec.appendWhere(new SearchCondition(LifeCycleTemplate.class, "iterationInfo.latest", "FALSE"), new int[] { idx_LifeCycleTemplate, idx_LifeCycleTemplate });
					}

					try
					{
						if (Iterated.class.isAssignableFrom(lcManagedClass))
						{
							querySpec.appendAnd();
							// Iterated classes are restricted to their latest iteration.
							querySpec.appendWhere(new SearchCondition(lcManagedClass, "iterationInfo.latest", "TRUE"), new int[] { 0, 1 });
						}
					}
					catch(ClassCastException cce)
					{
						System.out.println("The Target Class is not an iterated class. No latest iteration filtering will be performed.");
						cce.printStackTrace();
					}

					// The type condition is added only when matchFlag is set. identifier and
					// supAll are passed straight to TypedUtility.
					if (matchFlag) {
						SearchCondition sc = TypedUtility.getSearchCondition(
								identifier, supAll);
						querySpec.appendAnd();
						querySpec.appendWhere(sc, new int[] { idx_LCManagedClass });
					}
				}
				System.out.println("querySpec: "+querySpec);
			} catch (Exception e) {
			e.printStackTrace();
				querySpec = null;
		}
		return querySpec;
	}
}
