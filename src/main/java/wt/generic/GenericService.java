/*
 * Declares the remote service for a Genericizable's default baselines, its external logic links,
 * and whether parts, part masters and usage links count as configurable. Callers reach it through
 * GenericHelper.service. ExternalLogicLinkListener calls getExternalLogicLinks on the latest
 * iteration of each version while it walks references looking for cycles.
 */
package wt.generic;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.method.RemoteInterface;
import wt.util.WTException;
import wt.vc.baseline.Baseline;

/** Default baselines, external logic links and configurable checks of Genericizables. */
@RemoteInterface
public interface GenericService {
	/**
	 * The argument order differs between setting and unsetting: set takes the baseline first,
	 * while unset takes the Genericizable first.
	 */
	void setDefaultBaseline(Baseline baseline, Genericizable genericizable) throws WTException;

	void unsetDefaultBaseline(Genericizable gp, Baseline blngp) throws WTException;

	Baseline getDefaultBaseline(Genericizable genericizable) throws WTException;

	boolean isBaselineDefaultForGenericizable(Baseline baseline, Genericizable genericizable) throws WTException;

	boolean isBaselineDefault(Baseline baseline) throws WTException;

	Genericizable getDefaultGenericizable(Genericizable gp) throws WTException;

	Map<Baseline, Genericizable> getDefaultBaselineGPMapForGivenRevision(Genericizable genericizable) throws WTException;

	Map<Baseline, Genericizable> getDefaultBaselineGPMapForAllRevisions(Genericizable genericizable) throws WTException;

	Map<Baseline, List> buildDefaultBaselineGPMap(Collection<Baseline> baselines) throws WTException;

	/**
	 * ExternalLogicLinkListener casts each element of the result to ExternalLogicLink, so any
	 * other element type would throw ClassCastException there.
	 */
	QueryResult getExternalLogicLinks(Genericizable gp) throws WTException;

	ExternalLogicLink getExternalLogicLink(Genericizable gp, String linkName) throws WTException;

	QueryResult getWhereUsedExternalLogicLink(GenericizableMaster master, boolean latestIterationOnly) throws WTException;

	boolean isConfigurablePart(WTReference partRef) throws WTException;

	boolean isConfigurablePartMaster(WTReference partMstrRef) throws WTException;

	boolean isConfigurableUsageLink(GenericizableUsageLink usageLink) throws WTException;
}
