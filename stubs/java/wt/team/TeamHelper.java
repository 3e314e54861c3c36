// Stand-in for the platform's team service: stores and finds RolePrincipalMap links through the persistence manager.
package wt.team;

import java.util.Vector;

import wt.fc.ObjectVector;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.org.WTPrincipal;
import wt.project.Role;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class TeamHelper {
   public static final TeamService service = new TeamService() {
      @Override
      public QueryResult findRolePrincipalMap(Role role, WTPrincipal principal, WTRoleHolder2 holder) throws WTException {
         QuerySpec qs = new QuerySpec(RolePrincipalMap.class);
         qs.appendWhere(new SearchCondition(RolePrincipalMap.class, "theWTRoleHolder2Reference.key.id", SearchCondition.EQUAL,
               PersistenceHelper.getObjectIdentifier(holder).getId()), new int[] { 0 });
         QueryResult all = PersistenceHelper.manager.find(qs);
         Vector matches = new Vector();
         while (all.hasMoreElements()) {
            RolePrincipalMap map = (RolePrincipalMap) all.nextElement();
            if (role != null && !role.equals(map.getRole())) {
               continue;
            }
            if (principal != null && !PersistenceHelper.getObjectIdentifier(principal).equals(map.getPrincipalParticipant().getKey())) {
               continue;
            }
            matches.add(map);
         }
         return new QueryResult(new ObjectVector(matches));
      }

      @Override
      public RolePrincipalMap addRolePrincipalMap(Role role, WTPrincipal principal, WTRoleHolder2 holder) throws WTException {
         return (RolePrincipalMap) PersistenceHelper.manager.save(RolePrincipalMap.newRolePrincipalMap(role, principal, holder));
      }
   };
}
