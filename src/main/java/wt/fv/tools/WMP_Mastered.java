/*
 * Pairs a mastered object's identifier and display identity, fixed at construction, with a list of
 * content holders filled one by one through addContentHolder.
 */
package wt.fv.tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A mastered object and the content holders (its iterations) that carry its primary content.
 */
public class WMP_Mastered implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String identifier;
	private final String displayIdentity;
	/**
	 * Returned as is by getContentHolderList, so it keeps insertion order and callers share it
	 * rather than get a copy.
	 */
	private final List<WMP_ContentHolder> contentHolders = new ArrayList<WMP_ContentHolder>();

	public WMP_Mastered(String identifier, String displayIdentity) {
		this.identifier = identifier;
		this.displayIdentity = displayIdentity;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getDisplayIdentity() {
		return displayIdentity;
	}

	public void addContentHolder(WMP_ContentHolder holder) {
		contentHolders.add(holder);
	}

	public List<WMP_ContentHolder> getContentHolderList() {
		return contentHolders;
	}
}
