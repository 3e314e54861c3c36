package wt.inf.sharing;

import wt.fc.collections.WTCollection;
import wt.folder.Folder;
import wt.inf.container.WTContainer;
import wt.util.WTException;

/**
 * Gives the principals of a target container access to what is shared into it; found by
 * DataSharingDelegateFactory for the container's class.
 */
public interface DataSharingDelegate {
   /** Stores the new maps and gives the target container's principals access to each map. */
   void setMapAccess(WTCollection maps) throws WTException;

   /**
    * Gives the target container's principals read access to the shared objects; whether the share
    * is a version share, its folder and mode do not change who gets it.
    */
   void setObjectAccess(WTCollection objects, WTContainer target, boolean versionShare, Folder folder, int mode) throws WTException;
}
