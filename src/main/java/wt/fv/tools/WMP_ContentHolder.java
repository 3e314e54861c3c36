/*
 * Keeps one content holder's names and location, set once in the constructor, and a list of
 * content items that grows through addContentItem. Each isX method is only a null test on its
 * field, so a missing container, folder, version or iteration must be passed as null; an empty
 * string counts as present.
 */
package wt.fv.tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One content holder of a mastered object, as the diagnosis report shows it. Container, folder,
 * version and iteration are null where the holder's class has none.
 */
public class WMP_ContentHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String chClassNameA2A2;
	private final String chIdentifier;
	private final String cadName;
	private final String containerName;
	private final String folderLoc;
	private final String version;
	private final String iteration;
	/**
	 * Handed out as is by getContentItemList, so a caller's list sees later additions, and changes
	 * made through that list reach this holder.
	 */
	private final List<WMP_ContentItem> contentItems = new ArrayList<WMP_ContentItem>();

	public WMP_ContentHolder(String chClassNameA2A2, String chIdentifier, String cadName, String containerName,
			String folderLoc, String version, String iteration) {
		this.chClassNameA2A2 = chClassNameA2A2;
		this.chIdentifier = chIdentifier;
		this.cadName = cadName;
		this.containerName = containerName;
		this.folderLoc = folderLoc;
		this.version = version;
		this.iteration = iteration;
	}

	public String getChClassNameA2A2() {
		return chClassNameA2A2;
	}

	public String getChIdentifier() {
		return chIdentifier;
	}

	public String getCadName() {
		return cadName;
	}

	public boolean isContained() {
		return containerName != null;
	}

	public String getContainerName() {
		return containerName;
	}

	public boolean isFoldered() {
		return folderLoc != null;
	}

	public String getFolderLoc() {
		return folderLoc;
	}

	public boolean isVersioned() {
		return version != null;
	}

	public String getVersion() {
		return version;
	}

	public boolean isIterated() {
		return iteration != null;
	}

	public String getIteration() {
		return iteration;
	}

	/**
	 * No check here: null and repeated items are kept as given, in the order added.
	 */
	public void addContentItem(WMP_ContentItem item) {
		contentItems.add(item);
	}

	public List<WMP_ContentItem> getContentItemList() {
		return contentItems;
	}
}
