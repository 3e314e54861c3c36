package wt.inf.sharing;

import java.util.LinkedHashSet;
import java.util.Set;

import wt.fc.QueryResult;
import wt.org.WTPrincipalReference;
import wt.projmgmt.admin.Project2;
import wt.team.RolePrincipalMap;
import wt.team.TeamHelper;
import wt.util.WTException;

/**
 * Sharing into a project: the principals that objects shared into it are granted access for.
 */
public class CtmDataSharingDelegate {
   /** The principals the project's roles are given to (its role-to-principal maps). */
   public static Set<WTPrincipalReference> getTargetAuthRoles(Project2 project) throws WTException {
      Set<WTPrincipalReference> roles = new LinkedHashSet<>();
      QueryResult maps = TeamHelper.service.findRolePrincipalMap(null, null, project);
      while (maps.hasMoreElements()) {
         roles.add(((RolePrincipalMap) maps.nextElement()).getPrincipalParticipant());
      }
      return roles;
   }
}
