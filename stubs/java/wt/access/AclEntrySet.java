// Stand-in for the platform's ad hoc access control list of an object: principal references to their granted permissions.
package wt.access;

import java.util.HashMap;
import java.util.Map;

import wt.org.WTPrincipalReference;

public class AclEntrySet implements java.io.Serializable {
   private static final long serialVersionUID = 1L;

   private final Map<WTPrincipalReference, AccessPermissionSet> entries = new HashMap<>();

   public AccessPermissionSet getPermissions(WTPrincipalReference principal) {
      return entries.get(principal);
   }

   public void addPermission(WTPrincipalReference principal, AccessPermission permission) {
      entries.computeIfAbsent(principal, p -> new AccessPermissionSet()).add(permission);
   }

   public Map<WTPrincipalReference, AccessPermissionSet> getEntries() {
      return entries;
   }
}
