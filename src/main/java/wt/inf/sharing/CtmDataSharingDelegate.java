/*
 * Grants ad hoc permissions under the WNC_SHARING key to the principals named by a target
 * project's role maps. Sharing maps get ALL and shared objects get READ. Both callbacks collect
 * those principals through getTargetAuthRoles, which queries the project's RolePrincipalMap
 * objects. setMapAccess stores any map that is not yet persistent before adding permissions to it.
 */
package wt.inf.sharing;

import java.util.LinkedHashSet;
import java.util.Set;

import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.access.AdHocAccessKey;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.folder.Folder;
import wt.inf.container.WTContainer;
import wt.org.WTPrincipalReference;
import wt.projmgmt.admin.Project2;
import wt.team.RolePrincipalMap;
import wt.team.TeamHelper;
import wt.util.WTException;

/**
 * Sharing into a project: the principals that objects shared into it are granted access for.
 */
public class CtmDataSharingDelegate implements DataSharingDelegate {
   /** The principals the project's roles are given to (its role-to-principal maps). */
   public static Set<WTPrincipalReference> getTargetAuthRoles(Project2 project) throws WTException {
      // LinkedHashSet keeps one entry per principal, in first-seen order. A principal mapped by
      // two roles therefore gets one grant per object.
      Set<WTPrincipalReference> roles = new LinkedHashSet<>();
      QueryResult maps = TeamHelper.service.findRolePrincipalMap(null, null, project);
      while (maps.hasMoreElements()) {
         roles.add(((RolePrincipalMap) maps.nextElement()).getPrincipalParticipant());
      }
      return roles;
   }

   @Override
   public void setMapAccess(WTCollection maps) throws WTException {
      for (Object o : maps.persistableCollection()) {
         SharedContainerMap map = (SharedContainerMap) o;
         if (!PersistenceHelper.isPersistent(map)) {
            PersistenceHelper.manager.store(map);
         }
         // The target reference is resolved and cast to Project2. A map whose target is not a
         // project fails here with ClassCastException.
         for (WTPrincipalReference role : getTargetAuthRoles((Project2) map.getTargetContainerRef().getObject())) {
            AccessControlServerHelper.manager.addPermission(map, role, AccessPermission.ALL, AdHocAccessKey.WNC_SHARING);
         }
      }
   }

   @Override
   public void setObjectAccess(WTCollection objects, WTContainer target, boolean versionShare, Folder folder, int mode) throws WTException {
      // The principals are looked up once per call, then every principal is granted READ on every
      // non-null object.
      for (WTPrincipalReference role : getTargetAuthRoles((Project2) target)) {
         for (Object o : objects.persistableCollection()) {
            // Null entries in the collection are skipped and get no grant.
            if (o != null) {
               AccessControlServerHelper.manager.addPermission((Persistable) o, role, AccessPermission.READ, AdHocAccessKey.WNC_SHARING);
            }
         }
      }
   }
}
