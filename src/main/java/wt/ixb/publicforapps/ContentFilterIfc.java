package wt.ixb.publicforapps;

import wt.util.WTException;

/**
 * Decides whether a content item (or "ALL"/"NONE" of an object's data formats) is exported.
 */
public interface ContentFilterIfc {

	enum ContentFilterValue {
		INCLUDED,
		EXCLUDED,
		UNDECIDED
	}

	ContentFilterValue shouldExport(Object resource) throws WTException;
}
