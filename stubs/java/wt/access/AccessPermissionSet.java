// Stand-in for the platform's set of access permissions.
package wt.access;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class AccessPermissionSet extends LinkedHashSet<AccessPermission> {
   private static final long serialVersionUID = 1L;

   public AccessPermissionSet() {
   }

   public AccessPermissionSet(AccessPermission... permissions) {
      addAll(Arrays.asList(permissions));
   }

   public boolean includesAll(AccessPermissionSet other) {
      return contains(AccessPermission.ALL) || containsAll(other);
   }

   public boolean includes(AccessPermission permission) {
      return contains(permission) || contains(AccessPermission.ALL);
   }
}
