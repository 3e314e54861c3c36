// Stand-in for the platform's team service: the role-to-principal maps of role holders.
package wt.team;

import wt.fc.QueryResult;
import wt.org.WTPrincipal;
import wt.project.Role;
import wt.util.WTException;

public interface TeamService {
   QueryResult findRolePrincipalMap(Role role, WTPrincipal principal, WTRoleHolder2 holder) throws WTException;

   RolePrincipalMap addRolePrincipalMap(Role role, WTPrincipal principal, WTRoleHolder2 holder) throws WTException;
}
