/*
 * Answers an exclude-or-undecided question for a content format, or for the markers "ALL" and
 * "NONE", from a fixed set of excluded formats and an exclude-all switch; it never answers
 * INCLUDED. When the caller's map carries a format under this class's key, that format is judged
 * in place of the resource.
 */
package wt.ixb.publicforapps;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import wt.ixb.publicforapps.filter.GlobalContentFilterIfc;

/**
 * Excludes content of the listed data formats; "ALL" or "NONE" asks whether every or no format
 * is excluded. Anything else is left undecided.
 */
public class ContentFilter implements GlobalContentFilterIfc, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ALL = "ALL";

	public static final String NONE = "NONE";

	private final Set<String> excludedFormats = new HashSet<String>();

	private boolean excludeAll;

	/**
	 * With no formats and no exclude-all switch, every query is left undecided.
	 */
	public ContentFilter() {
	}

	public ContentFilter(Set<String> excludedFormats, boolean excludeAll) {
		// The caller's set is copied, so later changes to it do not reach the filter.
		this.excludedFormats.addAll(excludedFormats);
		this.excludeAll = excludeAll;
	}

	public ContentFilterValue shouldExport(Object resource) {
		if (ALL.equals(resource)) {
			return excludeAll ? ContentFilterValue.EXCLUDED : ContentFilterValue.UNDECIDED;
		}
		if (NONE.equals(resource)) {
			// EXCLUDED only when some but not all formats are excluded: with {"PDF"} and no
			// exclude-all, "NONE" gives EXCLUDED; with exclude-all or an empty set, it stays
			// undecided.
			return excludeAll || excludedFormats.isEmpty() ? ContentFilterValue.UNDECIDED : ContentFilterValue.EXCLUDED;
		}
		// Non-string resources are always undecided.
		if (resource instanceof String && (excludeAll || excludedFormats.contains(resource))) {
			return ContentFilterValue.EXCLUDED;
		}
		return ContentFilterValue.UNDECIDED;
	}

	public ContentFilterValue shouldExport(Object resource, HashMap source) {
		// A null map, or no entry under this class, falls back to the resource itself.
		Object format = source == null ? null : source.get(ContentFilter.class);
		return shouldExport(format != null ? format : resource);
	}
}
