// Stand-in for the platform's exception for a folder path that names no folder.
package wt.folder;

public class FolderNotFoundException extends FolderException {
	private static final long serialVersionUID = 1L;

	public FolderNotFoundException(String message) {
		super(message);
	}
}
