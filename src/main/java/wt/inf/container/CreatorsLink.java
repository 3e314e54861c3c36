package wt.inf.container;

import wt.fc.ObjectToObjectLink;
import wt.org.WTGroup;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Links an organisation container (role B) to the creators group (role A) of one container
 * class: members of the group may create containers of that class in the organisation. With
 * autoPopulate the creator of such a container joins the group.
 */
public class CreatorsLink extends ObjectToObjectLink {
   static final long serialVersionUID = 1;

   public static final String CONTAINER_CLASS_NAME = "containerClassName";
   public static final String AUTO_POPULATE = "autoPopulate";

   String containerClassName;
   boolean autoPopulate;

   public static CreatorsLink newCreatorsLink(WTGroup creators, OrgContainer org, Class containerClass, boolean autoPopulate)
         throws WTException {
      CreatorsLink link = new CreatorsLink();
      try {
         if (creators != null) {
            link.setRoleAObject(creators);
         }
         if (org != null && wt.fc.PersistenceHelper.isPersistent(org)) {
            link.setRoleBObject(org);
         }
      } catch (WTPropertyVetoException e) {
         throw new WTException(e);
      }
      link.containerClassName = containerClass.getName();
      link.autoPopulate = autoPopulate;
      return link;
   }

   public String getContainerClassName() {
      return containerClassName;
   }

   public Class getContainerClass() {
      try {
         return Class.forName(containerClassName);
      } catch (ClassNotFoundException e) {
         throw new wt.util.WTRuntimeException(e);
      }
   }

   public boolean isAutoPopulate() {
      return autoPopulate;
   }

   public void setAutoPopulate(boolean autoPopulate) {
      this.autoPopulate = autoPopulate;
   }

   /**
    * The organisation container the link belongs to, or null when not yet attached.
    */
   public WTContainerRef getContainer() {
      if (getRoleBObjectRef() == null || getRoleBObjectRef().getKey() == null) {
         return null;
      }
      if (getRoleBObjectRef() instanceof WTContainerRef) {
         return (WTContainerRef) getRoleBObjectRef();
      }
      try {
         return WTContainerRef.newWTContainerRef(getRoleBObjectRef().getKey());
      } catch (WTException e) {
         throw new wt.util.WTRuntimeException(e);
      }
   }

   @Override
   public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
      super.writeExternal(output);
      output.writeObject(containerClassName);
      output.writeBoolean(autoPopulate);
   }

   @Override
   public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
      super.readExternal(input);
      containerClassName = (String) input.readObject();
      autoPopulate = input.readBoolean();
   }
}
