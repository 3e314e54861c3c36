package wt.ixb.publicforapps;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A content filter of one object by its content items: the items held here are exported, any
 * other is left undecided.
 */
public class ContentInfoHolder implements ContentFilterIfc, Serializable {

	private static final long serialVersionUID = 1L;

	private final Set<Object> contentInfos = new HashSet<Object>();

	public ContentInfoHolder(Set<?> contentInfos) {
		this.contentInfos.addAll(contentInfos);
	}

	public ContentFilterValue shouldExport(Object resource) {
		return contentInfos.contains(resource) ? ContentFilterValue.INCLUDED : ContentFilterValue.UNDECIDED;
	}
}
