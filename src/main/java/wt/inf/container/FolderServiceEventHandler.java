package wt.inf.container;

import wt.util.WTException;

/**
 * Folder events of the container service. Folders and cabinets are not part of this build, so no
 * folder event is listened to.
 */
final class FolderServiceEventHandler {
   FolderServiceEventHandler(StandardWTContainerService service) throws WTException {
   }
}
