/*
 * Keeps the descriptive state shared by containers as plain fields, using default Java
 * serialisation. Only setName validates its input. It vetoes a bad name with an event that carries
 * the container, the old name and the rejected one. The other setters assign what they are given.
 * Identity objects and log output are delegated to WTContainerIdentity and WTContainerHelper.log.
 */
package wt.inf.container;

import wt.admin.AdminDomainRef;
import wt.fc.IdentificationObject;
import wt.org.WTPrincipalReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The descriptive part of a container that every container class shares: name, description,
 * creator, owner, administrators group, access and the public parent domain. The name is queried
 * as "containerInfo.name".
 */
public class WTContainerInfo implements java.io.Serializable {
   static final long serialVersionUID = 1;
   /**
    * Maximum name length checked by setName: a 200-character name passes and a 201-character one
    * is vetoed.
    */
   static final int NAME_UPPER_LIMIT = 200;

   String name;
   String description;
   WTPrincipalReference creator;
   WTPrincipalReference owner;
   WTPrincipalReference administrators;
   boolean privateAccess;
   AdminDomainRef publicParentDomainRef;
   String businessNamespace;

   public static WTContainerInfo newWTContainerInfo() throws WTException {
      return new WTContainerInfo();
   }

   public String getName() {
      return name;
   }

   /**
    * Sets the container's name; a name is required and limited to 200 characters.
    */
   public void setName(WTContainer container, String name) throws WTPropertyVetoException {
      // A blank name such as "   " fails the trimmed check even though its length is 3. The length
      // limit uses the untrimmed name, so surrounding spaces count toward the 200.
      if (name == null || name.trim().length() == 0 || name.length() > NAME_UPPER_LIMIT) {
         // On a veto the field keeps its previous value, because the assignment below is never
         // reached.
         throw new WTPropertyVetoException("wt.inf.container.containerResource", "INVALID_NAME", new Object[] { name },
               new java.beans.PropertyChangeEvent(container, "name", this.name, name));
      }
      this.name = name;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public WTPrincipalReference getCreator() {
      return creator;
   }

   public void setCreator(WTPrincipalReference creator) {
      this.creator = creator;
   }

   public WTPrincipalReference getOwner() {
      return owner;
   }

   public void setOwner(WTPrincipalReference owner) {
      this.owner = owner;
   }

   public WTPrincipalReference getAdministrators() {
      return administrators;
   }

   public void setAdministrators(WTPrincipalReference administrators) {
      this.administrators = administrators;
   }

   public boolean isPrivateAccess() {
      return privateAccess;
   }

   public void setPrivateAccess(boolean privateAccess) throws wt.util.WTPropertyVetoException {
      this.privateAccess = privateAccess;
   }

   public AdminDomainRef getPublicParentDomainRef() {
      return publicParentDomainRef;
   }

   public void setPublicParentDomainRef(AdminDomainRef publicParentDomainRef) throws wt.util.WTPropertyVetoException {
      this.publicParentDomainRef = publicParentDomainRef;
   }

   /**
    * A new identity object carrying the container's current name and parent.
    */
   public IdentificationObject getIdentificationObject(WTContainer container) throws WTException {
      // The name and parent are read from the container at call time, not from this object's
      // fields.
      return WTContainerIdentity.newWTContainerIdentity(container);
   }

   /**
    * For a container named Lib that has no description, verbose output is containerInfo
    * [name="Lib",description="null",privateAccess="false"]. Non-verbose output is containerInfo
    * [name="Lib"].
    */
   public void log(StringBuffer sb, boolean verbose) {
      sb.append("containerInfo [");
      WTContainerHelper.log("name", name, sb);
      if (verbose) {
         sb.append(',');
         WTContainerHelper.log("description", description, sb);
         sb.append(',');
         WTContainerHelper.log("privateAccess", privateAccess, sb);
      }
      sb.append(']');
   }
}
