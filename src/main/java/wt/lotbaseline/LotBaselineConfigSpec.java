package wt.lotbaseline;

import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;

import org.apache.log4j.Logger;

import wt.fc.ObjectIdentifier;
import wt.fc.QueryResult;
import wt.log4j.LogR;
import wt.part.WTPartBaselineConfigSpec;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;
import wt.vc.baseline.Baseline;
import wt.vc.baseline.Baselineable;
import wt.vc.baseline.FloatingBaselineMember;
import wt.vc.config.ConfigSpec;

/**
 * LotBaselineConfigSpec is used to retrieve a configuration of versionables by
 * using a Lot BaseLine as the baseline. Use
 * <tt>newLotBaselineConfigSpec</tt> to create an instance for a given
 * Baseline Object.
 * 
 * @see com.ptc.windchill.annotations.metadata.GenAsObjectMappable
 * @see wt.part.WTPartBaselineConfigSpec
 * @see wt.vc.config.ConfigSpec
 */
@GenAsObjectMappable(superClass = WTPartBaselineConfigSpec.class, interfaces = { ConfigSpec.class })
public class LotBaselineConfigSpec extends _LotBaselineConfigSpec {
	public static final String LOT_BASELINE = "lotBaseline";
	static final long serialVersionUID = 1;

	private static final Logger logger = LogR.getLogger(CLASSNAME);

	private static final Class floatingBaselineMemberClass = FloatingBaselineMember.class;
	// Column of the FloatingBaselineMember link that holds its baseline side. It is matched
	// against this spec's baseline reference.
	private static final String baselineRole = "roleAObjectRef.key";

	/**
	 * Create an instance and set the baseline to baseline.
	 *
	 * @param aBaseline
	 * @return wt.lotbaseline.LotBaselineConfigSpec
	 * @exception wt.util.WTPropertyVetoException
	 */
	public static LotBaselineConfigSpec newLotBaselineConfigSpec(Baseline aBaseline) throws WTPropertyVetoException {
		LotBaselineConfigSpec lbcs = new LotBaselineConfigSpec();

		lbcs.initialize(aBaseline);
		return lbcs;
	}

	/**
	 * Augments the querySpec by attaching a restriction criteria that will
	 * effectively cause this ConfigSpec to be evaluated. If querySpec is
	 * user-formulated, the user must not place inside '(' ')' any portion of
	 * where-clause from class positioned at 0 in order to be compatible with
	 * this ConfigSpec.
	 * 
	 * @exception WTInvalidParameterException
	 *                querySpec is null or querySpec's class at 0 is not of
	 *                type Baselineable
	 * @exception QueryException
	 *                querySpec error
	 * @return wt.query.QuerySpec
	 * @see wt.query.QuerySpec
	 */
	@Override
	public QuerySpec appendSearchCriteria(QuerySpec queryspec) throws WTException, QueryException {
		if (logger.isDebugEnabled()) {
			logger.debug("Enter => appendSearchCriteria().");
			logger.debug("querySpec: " + queryspec);
		}

		Class class0;

		// Only support use case that queryspec is not null and its first class
		// is null or a Baselineable. Other use cases throw an exception.
		if (queryspec != null && ((class0 = queryspec.getClassAt(0)) == null || Baselineable.class.isAssignableFrom(class0))) {
			// All criteria go onto a copy, so the caller's QuerySpec is left unchanged. Only the
			// returned copy carries the baseline filter.
			QuerySpec lbcsquery = (QuerySpec) queryspec.clone();

			int fbmClassIndex;

			// include: queryspec
			if (lbcsquery.getConditionCount() > 0 && lbcsquery.getWhere().endsWith(String.valueOf(')')))
				lbcsquery.appendAnd();

			// include: +FloatingBaselineMember
			fbmClassIndex = lbcsquery.appendClassList(floatingBaselineMemberClass, false);

			// Each SearchCondition is mapped to from-list positions. Index 0 is the caller's
			// Baselineable class and fbmClassIndex is the FloatingBaselineMember class just joined
			// in.
			int[] indexa = { 0 };
			int[] indexb = { fbmClassIndex };
			int[] indexc = { 0, fbmClassIndex };

			// include: roleAObjectRef.key = <baselineRefOid>
			lbcsquery.appendOpenParen();
			lbcsquery.appendWhere(new SearchCondition(floatingBaselineMemberClass, baselineRole, "=", (ObjectIdentifier) getBaselineRef().getKey()), indexb);

			// include: <class>.iterationInfo.branchId = FloatingBaselineMember.memberVersion.key.branchId
			lbcsquery.appendAnd();
			// The join is on branch id, not on the member version key. Any iteration on a
			// baselined branch matches here, and the latest=true condition below narrows this to
			// the newest iteration of that branch.
			lbcsquery.appendWhere(new SearchCondition(class0, "iterationInfo.branchId", floatingBaselineMemberClass, "memberVersion.key.branchId"), indexc);

			// include: <class>.iterationInfo.latest==true
			lbcsquery.appendAnd();
			lbcsquery.appendWhere(new SearchCondition(class0, "iterationInfo.latest", "TRUE"), indexa);
			lbcsquery.appendCloseParen();
			if (logger.isDebugEnabled()) {
				logger.debug("clone: " + lbcsquery);
			}
			return lbcsquery;
		} else {
			// Reached when queryspec is null, or when its class at 0 is not null and is not
			// Baselineable.
			throw new WTInvalidParameterException(RESOURCE, "0", new Object[] { Baselineable.class.getName() });
		}
	}

	/**
	 * Process the posQueryResult from active-evaluation of querying data
	 * repository with the filtered-query from
	 * <code>appendSearchCriteria(QuerySpec objQuerySpec)</code>.
	 * 
	 * @param queryResult
	 *            from query-data-repository
	 * @return wt.fc.QueryResult
	 * @exception WTException
	 */
	@Override
	public QueryResult process(QueryResult queryResult) throws WTException {
		// Null or empty input yields a new empty result, never null.
		if (queryResult == null || queryResult.size() == 0)
			return new QueryResult();

		// No further filtering is done here. All selection happens in the query built by
		// appendSearchCriteria.
		return new QueryResult(queryResult.getObjectVectorIfc());
	}

	/**
	 * Returns the LotBaselineConfigSpec. Is required by wt.vc.config.ConfigSpec
	 */
	@Override
	public LotBaselineConfigSpec getRelationalConfigSpec() throws WTException {
		// Returns itself because the spec is applied relationally through appendSearchCriteria.
		return this;
	}
}
