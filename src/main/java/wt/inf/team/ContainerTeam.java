/*
 * Holds a container team's name, its shared, enabled and extendable flags, its container reference
 * and an in-memory map from roles to principals. writeExternal and readExternal carry all of these
 * after the superclass state, in one fixed order. getAllMembers takes its membership from the
 * groups of the "roleGroups" holder, reached through ContainerTeamHelper.service, and not from the
 * role map.
 */
package wt.inf.team;

import wt.inf.container.WTContained;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.project.Role;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.team.WTRoleHolder2;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The team of a container, or a shared team that several containers of an organisation use. Its
 * groups hang off holder groups mapped to roles of the team ("roleGroups", "teamMembers",
 * "GUEST", "INVITED", "orgs").
 */
public class ContainerTeam extends WTRoleHolder2 implements WTContained {
   static final long serialVersionUID = 1;

   /**
    * These are the attribute names that queries use; getSharedTeamByName matches on NAME.
    */
   public static final String NAME = "name";
   public static final String SHARED = "shared";

   String name;
   boolean shared;
   /**
    * A new team starts enabled and not extendable, with no container until setContainer or
    * setContainerReference is called.
    */
   boolean enabled = true;
   boolean extendable;
   WTContainerRef containerReference;

   public static ContainerTeam newContainerTeam(String name, boolean shared) throws WTException {
      ContainerTeam team = new ContainerTeam();
      team.name = name;
      team.shared = shared;
      return team;
   }

   /**
    * setRolePrincipalMap copies only the outer map, so its lists stay shared with the caller.
    * getRolePrincipalMap copies the lists as well.
    */
   java.util.Map<Role, java.util.List<WTPrincipalReference>> rolePrincipalMap = new java.util.HashMap<>();

   /** The team's roles and the principals mapped to each (a copy). */
   public java.util.Map<Role, java.util.List<WTPrincipalReference>> getRolePrincipalMap() {
      java.util.Map<Role, java.util.List<WTPrincipalReference>> copy = new java.util.HashMap<>();
      for (java.util.Map.Entry<Role, java.util.List<WTPrincipalReference>> e : rolePrincipalMap.entrySet()) {
         // Each list is copied so that callers cannot change the team's lists, but the roles and
         // references in them are the same objects.
         copy.put(e.getKey(), new java.util.ArrayList<>(e.getValue()));
      }
      return copy;
   }

   public void setRolePrincipalMap(java.util.Map<Role, java.util.List<WTPrincipalReference>> map) throws WTPropertyVetoException {
      this.rolePrincipalMap = new java.util.HashMap<>(map);
   }

   /**
    * The members of the team's role groups (the groups in its "roleGroups" holder, named after
    * their role), each with the roles it holds.
    */
   public java.util.HashMap<WTPrincipalReference, java.util.List<Role>> getAllMembers() throws WTException {
      // The LinkedHashMap keeps first-seen order: groups in the order the holder returns them, and
      // members within each group.
      java.util.HashMap<WTPrincipalReference, java.util.List<Role>> members = new java.util.LinkedHashMap<>();
      // Principals are deduplicated by object identifier. A principal in role groups A and B
      // therefore gets one reference mapped to [A, B], not two entries.
      java.util.Map<Object, WTPrincipalReference> byKey = new java.util.HashMap<>();
      for (java.util.Enumeration groups = ContainerTeamHelper.service.findContainerTeamGroups(this, "roleGroups"); groups.hasMoreElements();) {
         WTGroup roleGroup = (WTGroup) groups.nextElement();
         // The group's name is read as the role's key.
         Role role = Role.toRole(roleGroup.getName());
         for (java.util.Enumeration e = OrganizationServicesHelper.manager.members(roleGroup, true); e.hasMoreElements();) {
            WTPrincipal p = (WTPrincipal) e.nextElement();
            WTPrincipalReference ref = byKey.computeIfAbsent(wt.fc.PersistenceHelper.getObjectIdentifier(p), k -> {
               try {
                  return WTPrincipalReference.newWTPrincipalReference(p);
               } catch (WTException ex) {
                  // The lambda cannot throw the checked WTException, so it is wrapped and leaves
                  // getAllMembers unchecked.
                  throw new wt.util.WTRuntimeException(ex);
               }
            });
            members.computeIfAbsent(ref, k -> new java.util.ArrayList<>()).add(role);
         }
      }
      return members;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) throws WTPropertyVetoException {
      this.name = name;
   }

   public boolean isShared() {
      return shared;
   }

   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled(boolean enabled) throws WTPropertyVetoException {
      this.enabled = enabled;
   }

   public boolean isExtendable() {
      return extendable;
   }

   public void setExtendable(boolean extendable) throws WTPropertyVetoException {
      this.extendable = extendable;
   }

   public WTContainerRef getContainerReference() {
      return containerReference;
   }

   public void setContainerReference(WTContainerRef containerReference) throws WTPropertyVetoException {
      this.containerReference = containerReference;
   }

   public WTContainer getContainer() {
      // The result is null until a container reference is set.
      return containerReference == null ? null : containerReference.getReferencedContainer();
   }

   public void setContainer(WTContainer container) throws WTPropertyVetoException, WTException {
      this.containerReference = WTContainerRef.newWTContainerRef(container);
   }

   public String getContainerName() {
      WTContainer c = getContainer();
      return c == null ? null : c.getName();
   }

   @Override
   public String toString() {
      // A shared team named Alpha prints as "ContainerTeam[Alpha, shared]".
      return "ContainerTeam[" + name + (shared ? ", shared" : "") + "]";
   }

   @Override
   public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
      // The write order must match readExternal field for field. A new field has to be added at
      // the same position in both.
      super.writeExternal(output);
      output.writeObject(name);
      output.writeBoolean(shared);
      output.writeBoolean(enabled);
      output.writeBoolean(extendable);
      output.writeObject(containerReference);
      // A plain HashMap copy is written, whatever map type the team holds.
      output.writeObject(new java.util.HashMap<>(rolePrincipalMap));
   }

   @Override
   public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
      super.readExternal(input);
      name = (String) input.readObject();
      shared = input.readBoolean();
      enabled = input.readBoolean();
      extendable = input.readBoolean();
      containerReference = (WTContainerRef) input.readObject();
      // This is an unchecked cast; it replaces the team's map with whatever map was written.
      rolePrincipalMap = (java.util.Map<Role, java.util.List<WTPrincipalReference>>) input.readObject();
   }
}
