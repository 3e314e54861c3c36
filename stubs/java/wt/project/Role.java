// Stand-in for the platform's team role enumeration: a role is identified by its key; keys are an open set.
package wt.project;

import java.util.concurrent.ConcurrentHashMap;

import wt.util.WTInvalidParameterException;

public final class Role implements java.io.Serializable {
   private static final long serialVersionUID = 1L;
   private static final ConcurrentHashMap<String, Role> ROLES = new ConcurrentHashMap<>();

   private final String key;

   private Role(String key) {
      this.key = key;
   }

   /**
    * Any non-blank key makes a new role here, whereas the platform's role type accepts only keys
    * it defines; the display methods also give the key rather than a localized name.
    */
   public static Role toRole(String key) throws WTInvalidParameterException {
      if (key == null || key.trim().isEmpty()) {
         throw new WTInvalidParameterException("Role key must be given");
      }
      return ROLES.computeIfAbsent(key, Role::new);
   }

   public String getStringValue() {
      return Role.class.getName() + "." + key;
   }

   public String getDisplay() {
      return key;
   }

   public String getDisplay(java.util.Locale locale) {
      return key;
   }

   @Override
   public String toString() {
      return key;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof Role && ((Role) o).key.equals(key);
   }

   @Override
   public int hashCode() {
      return key.hashCode();
   }

   private Object readResolve() {
      return ROLES.computeIfAbsent(key, k -> this);
   }
}
