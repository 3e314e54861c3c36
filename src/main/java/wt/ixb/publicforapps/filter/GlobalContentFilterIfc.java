package wt.ixb.publicforapps.filter;

import java.util.HashMap;

import wt.ixb.publicforapps.ContentFilterIfc;
import wt.util.WTException;

/**
 * A content filter for the whole export; the source map carries what is known of the content
 * (its format under the ContentFilter class key).
 */
public interface GlobalContentFilterIfc extends ContentFilterIfc {

	ContentFilterValue shouldExport(Object resource, HashMap source) throws WTException;
}
