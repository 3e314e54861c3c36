package wt.inf.sharing;

import java.io.IOException;
import java.io.ObjectInput;

import wt.util.WTException;

/**
 * The map of an object shared from its source container into a target container (a project): the
 * shared object, version and master, the target folder, the creator and the share's state. Its
 * ad hoc access entries grant the target's roles access to the shared object.
 */
public class SharedContainerMap extends _SharedContainerMap {
   static final long serialVersionUID = 1;

   public static SharedContainerMap newSharedContainerMap() throws WTException {
      return new SharedContainerMap();
   }

   /** Whether the map shares a version (its reference and iteration) rather than an object. */
   public boolean isVersionShare() {
      return getSharedVersionRef() != null;
   }

   /** STATE with a lifecycle state, REVISION with a master, else OBJECT. */
   public ShareKind getShareKind() {
      return getLcState() != null ? ShareKind.STATE : getSharedMasterRef() != null ? ShareKind.REVISION : ShareKind.OBJECT;
   }

   /** Whether the map shares a revision of its master (REVISION or STATE). */
   public boolean isRevisionShare() {
      return !ShareKind.OBJECT.equals(getShareKind());
   }

   /** The stream form before the current one: not readable by this build, refused with its version. */
   boolean readVersion_635977966995461980L(ObjectInput input, long version_uid, boolean skipSuper) throws IOException, ClassNotFoundException {
      return readOldVersion(input, version_uid, false, skipSuper);
   }
}
