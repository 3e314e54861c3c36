package wt.inf.team;

import java.text.SimpleDateFormat;
import java.util.Date;

import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Operations the shared-team conversion tools share: finding a team-managed container from a line
 * of their input file, the time stamp of their log lines, and deleting a container's local team.
 */
public final class SharedTeamConversionUtility {
   private SharedTeamConversionUtility() {
   }

   /**
    * The team-managed container a line names: a container path ("/...") or an object id
    * ("wt.inf.library.WTLibrary:1234"). Fails when it names no team-managed container.
    */
   public static ContainerTeamManaged findContainer(String line) throws WTException {
      String text = line.trim();
      Object found;
      if (text.startsWith("/")) {
         WTContainerRef ref = WTContainerHelper.service.getByPath(text);
         found = ref == null ? null : ref.getReferencedContainer();
      } else {
         found = PersistenceHelper.manager.refresh(new ObjectIdentifier(text));
      }
      if (!(found instanceof ContainerTeamManaged)) {
         throw new WTException("wt.inf.team.teamResource", "NOT_TEAM_MANAGED", new Object[] { text });
      }
      return (ContainerTeamManaged) found;
   }

   /** The time stamp a log line starts with, e.g. "2026-12-17 04:30:00 ". */
   public static String getCurrentTime() {
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date());
   }

   /**
    * Removes the container's local team: its role maps and the team itself, and the container's
    * reference to it.
    */
   public static void deleteLocalTeam(ContainerTeamManaged container) throws WTException {
      ContainerTeamReference ref = container.getContainerTeamReference();
      if (ref == null) {
         return;
      }
      ContainerTeam team = (ContainerTeam) ref.getObject();
      try {
         container.getContainerTeamManagedInfo().setLocalTeamReference(null);
      } catch (WTPropertyVetoException e) {
         throw new WTException(e);
      }
      PersistenceServerHelper.manager.update(container);
      if (team != null) {
         wt.fc.QueryResult maps = wt.team.TeamHelper.service.findRolePrincipalMap(null, null, team);
         while (maps.hasMoreElements()) {
            PersistenceHelper.manager.delete((wt.fc.Persistable) maps.nextElement());
         }
         PersistenceHelper.manager.delete(team);
      }
   }
}
