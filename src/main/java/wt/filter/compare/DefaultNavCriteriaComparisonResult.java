/*
 * Collects comparison differences in the order they are recorded, dropping repeats, and counts the
 * result as equivalent only while the list is empty.
 */
package wt.filter.compare;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The differences recorded while comparing, in the order found; each one once. */
public class DefaultNavCriteriaComparisonResult implements NavCriteriaComparisonResult, Serializable {
	private static final long serialVersionUID = 1L;
	private final List<NavCriteriaDifference> differences = new ArrayList<NavCriteriaDifference>();

	public void recordDifference(NavCriteriaDifference difference) {
		// contains uses NavCriteriaDifference.equals, so recording ATTRIBUTE_VALUE:name twice
		// keeps one entry. The check scans the list linearly.
		if (!differences.contains(difference)) {
			differences.add(difference);
		}
	}

	@Override
	public List<NavCriteriaDifference> getDifferences() {
		// Returns the field itself, so changes made through it also change isEquivalent.
		return differences;
	}

	@Override
	public boolean isEquivalent() {
		return differences.isEmpty();
	}
}
