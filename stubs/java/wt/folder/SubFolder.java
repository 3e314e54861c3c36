// Stand-in for the platform's sub-folder (a folder inside a cabinet or another folder).
package wt.folder;

import wt.fc.ObjectReference;

public class SubFolder extends wt.fc.WTObject implements Folder {
	private static final long serialVersionUID = 1L;

	private String name;
	private ObjectReference parentFolder;
	private wt.inf.container.WTContainerRef containerReference;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ObjectReference getParentFolder() {
		return parentFolder;
	}

	public void setParentFolder(ObjectReference parentFolder) {
		this.parentFolder = parentFolder;
	}

	public wt.inf.container.WTContainerRef getContainerReference() {
		return containerReference;
	}

	public void setContainerReference(wt.inf.container.WTContainerRef containerReference) {
		this.containerReference = containerReference;
	}

	/** The parent folder's path and this folder's name. */
	public String getFolderPath() {
		return ((Folder) parentFolder.getObject()).getFolderPath() + "/" + name;
	}
}
