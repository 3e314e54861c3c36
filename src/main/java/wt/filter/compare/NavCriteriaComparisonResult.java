package wt.filter.compare;

import java.util.List;

/** The differences found between two navigation criteria; none means they are equivalent. */
public interface NavCriteriaComparisonResult {
	List<NavCriteriaDifference> getDifferences();

	boolean isEquivalent();
}
