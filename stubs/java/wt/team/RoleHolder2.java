// Stand-in for the platform's role holder interface: the roles it holds and the principals of a role.
package wt.team;

import java.util.Enumeration;
import java.util.Vector;

import wt.project.Role;
import wt.util.WTException;

public interface RoleHolder2 {
   /** The roles this holder has. */
   Vector getRoles() throws WTException;

   /** WTPrincipalReferences of the principals that play the role. */
   Enumeration getPrincipalTarget(Role role) throws WTException;
}
