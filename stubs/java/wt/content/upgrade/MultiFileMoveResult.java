// Stand-in for the platform's result of moving several files into a replica vault: the stored
// contents' descriptors and the folders found full.
package wt.content.upgrade;

import java.io.Serializable;
import java.util.Vector;

/**
 * Carries a move's descriptors, two error flags and two folder lists, each stored and read back
 * unchanged.
 */
public class MultiFileMoveResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private Object[] descriptors;
	private boolean folderError;
	private boolean errorOccured;
	private Vector foldersToMarkReadonly;
	private Vector rootFoldersToMarkReadOnly;

	public Object[] getDescriptors() {
		return descriptors;
	}

	public void setDescriptors(Object[] descriptors) {
		this.descriptors = descriptors;
	}

	public boolean isFolderError() {
		return folderError;
	}

	public void setFolderError(boolean folderError) {
		this.folderError = folderError;
	}

	public boolean isErrorOccured() {
		return errorOccured;
	}

	public void setErrorOccured(boolean errorOccured) {
		this.errorOccured = errorOccured;
	}

	public Vector getFoldersToMarkReadonly() {
		return foldersToMarkReadonly;
	}

	public void setFoldersToMarkReadonly(Vector folders) {
		this.foldersToMarkReadonly = folders;
	}

	public Vector getRootFoldersToMarkReadOnly() {
		return rootFoldersToMarkReadOnly;
	}

	public void setRootFoldersToMarkReadOnly(Vector rootFolders) {
		this.rootFoldersToMarkReadOnly = rootFolders;
	}
}
