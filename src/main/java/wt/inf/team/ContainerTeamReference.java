/*
 * An ObjectReference to a ContainerTeam, with a getName that resolves the team and returns null
 * when the reference does not resolve.
 */
package wt.inf.team;

import wt.fc.ObjectReference;
import wt.util.WTException;

/**
 * A reference to a container team.
 */
public class ContainerTeamReference extends ObjectReference {
   static final long serialVersionUID = 1;

   public String getName() {
      ContainerTeam team = (ContainerTeam) getObject();
      return team == null ? null : team.getName();
   }

   /**
    * A null team gives a null reference rather than an empty one.
    */
   public static ContainerTeamReference newContainerTeamReference(ContainerTeam team) throws WTException {
      if (team == null) {
         return null;
      }
      ContainerTeamReference ref = new ContainerTeamReference();
      ref.setObject(team);
      return ref;
   }
}
