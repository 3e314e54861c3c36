package wt.fv;

/**
 * The foreign key link of a folder (FileFolder.rootFolderReference) to its root folder.
 */
public class RootFolderFileFolderLink extends wt.fc.ForeignKeyLink {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = RootFolderFileFolderLink.class.getName();

	public static final String ROOT_FOLDER_ROLE = "rootFolder";
	public static final String FILE_FOLDER_ROLE = "fileFolder";

	public RootFolder getRootFolder() {
		return (RootFolder) getRoleAObject();
	}

	public FileFolder getFileFolder() {
		return (FileFolder) getRoleBObject();
	}

}
