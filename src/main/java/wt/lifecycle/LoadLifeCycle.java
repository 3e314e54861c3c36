package wt.lifecycle;

import wt.project.Role;
import wt.util.WTInvalidParameterException;

/**
 * The lifecycle loader's lookups the import handlers share.
 */
public class LoadLifeCycle {
	/** The team role of the key; an invalid key is refused. */
	public static Role getRole(String roleKey) throws WTInvalidParameterException {
		return Role.toRole(roleKey);
	}

	/** The folder at the path in the container, or null when there is none. */
	public static wt.folder.Folder getFolder(wt.inf.container.WTContainerRef container, String path) throws wt.util.WTException {
		return wt.folder.FolderHelper.service.getFolder(path, container);
	}
}
