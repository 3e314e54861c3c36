// Stand-in for the platform's role-to-principal mapping of a role holder (queried as theWTRoleHolder2Reference.key.id).
package wt.team;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.project.Role;
import wt.util.WTException;

public class RolePrincipalMap extends WTObject {
   private static final long serialVersionUID = 1L;

   private Role role;
   private WTPrincipalReference principalParticipant;
   private ObjectReference theWTRoleHolder2Reference;

   public static RolePrincipalMap newRolePrincipalMap(Role role, WTPrincipal principal, WTRoleHolder2 holder) throws WTException {
      RolePrincipalMap map = new RolePrincipalMap();
      map.role = role;
      map.principalParticipant = WTPrincipalReference.newWTPrincipalReference(principal);
      map.theWTRoleHolder2Reference = ObjectReference.newObjectReference(holder);
      return map;
   }

   public Role getRole() {
      return role;
   }

   public WTPrincipalReference getPrincipalParticipant() {
      return principalParticipant;
   }

   public ObjectReference getTheWTRoleHolder2Reference() {
      return theWTRoleHolder2Reference;
   }

   public WTRoleHolder2 getWTRoleHolder2() {
      return (WTRoleHolder2) theWTRoleHolder2Reference.getObject();
   }

   @Override
   public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
      super.writeExternal(output);
      output.writeObject(role);
      output.writeObject(principalParticipant);
      output.writeObject(theWTRoleHolder2Reference);
   }

   @Override
   public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
      super.readExternal(input);
      role = (Role) input.readObject();
      principalParticipant = (WTPrincipalReference) input.readObject();
      theWTRoleHolder2Reference = (ObjectReference) input.readObject();
   }
}
