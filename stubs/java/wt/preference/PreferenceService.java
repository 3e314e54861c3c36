// Stand-in for the platform's preference service: preference values by name and client.
package wt.preference;

import wt.util.WTException;

public interface PreferenceService {
   Object getValue(String name, String client) throws WTException;

   /** The value for a container and user; preferences are site-level here, the same everywhere. */
   default Object getValue(wt.inf.container.WTContainerRef container, String name, String client, wt.org.WTUser user) throws WTException {
      return getValue(name, client);
   }

   /** The user's own value of the preference, or the site value when the user has set none. */
   Object getValue(wt.org.WTUser user, String name, String client) throws WTException;

   /** Sets the user's own value of the preference. */
   void setValue(String name, Object value, wt.org.WTUser user) throws WTException;

   PreferenceDefinition getPreferenceDefinition(String name) throws WTException;

   PreferenceInstance getPreferenceInstance(String definitionName, wt.inf.container.WTContainer container, wt.org.WTUser user) throws WTException;

   /** Sets the user's value of the preference (the site's value for a null user), stored as an instance. */
   default void setValue(String definitionName, String value, wt.org.WTUser user) throws WTException {
      wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find((wt.pds.StatementSpec) new wt.query.QuerySpec(PreferenceInstance.class));
      PreferenceInstance found = null;
      while (qr.hasMoreElements()) {
         PreferenceInstance inst = (PreferenceInstance) qr.nextElement();
         if (definitionName.equals(inst.getDefinitionName()) && java.util.Objects.equals(user, inst.getWTUser())) {
            found = inst;
            break;
         }
      }
      if (found == null) {
         found = new PreferenceInstance(definitionName, null, null);
         found.setWTUser(user);
      }
      found.setValue(value);
      wt.fc.PersistenceHelper.manager.save(found);
   }

   /** Sets the site's value of the preference; the second flag locks it (kept as set). */
   default void setValue(String definitionName, Boolean value, Boolean lock) throws WTException {
      setValue(definitionName, value == null ? null : value.toString(), (wt.org.WTUser) null);
   }

   /** The stored client of the name, or none. */
   default PreferenceClient getPreferenceClient(String name) throws WTException {
      wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find((wt.pds.StatementSpec) new wt.query.QuerySpec(PreferenceClient.class));
      while (qr.hasMoreElements()) {
         PreferenceClient client = (PreferenceClient) qr.nextElement();
         if (client.getName().equals(name)) {
            return client;
         }
      }
      return null;
   }

   /** Sets (and locks or unlocks) the value of the preference for a client in a container. */
   default void setValue(String definitionName, String client, Object value, Boolean locked, wt.inf.container.WTContainer container)
         throws WTException {
      PreferenceInstance instance = getPreferenceInstance(definitionName, client, container, null);
      if (instance == null) {
         instance = new PreferenceInstance(definitionName, client, wt.inf.container.WTContainerRef.newWTContainerRef(container));
      }
      instance.setValue(value == null ? null : value.toString());
      try {
         instance.setLocked(locked);
      } catch (wt.util.WTPropertyVetoException e) {
         throw new WTException(e);
      }
      wt.fc.PersistenceHelper.manager.save(instance);
   }

   /** The instance of the preference set for a client in a container (the container's name is not needed here). */
   default PreferenceInstance getPreferenceInstance(String definitionName, String client, wt.inf.container.WTContainer container,
         String containerName) throws WTException {
      wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find((wt.pds.StatementSpec) new wt.query.QuerySpec(PreferenceInstance.class));
      while (qr.hasMoreElements()) {
         PreferenceInstance instance = (PreferenceInstance) qr.nextElement();
         if (definitionName.equals(instance.getDefinitionName()) && java.util.Objects.equals(client, instance.getClientName())
               && instance.getWTContainer() != null && container != null && wt.fc.PersistenceHelper.getObjectIdentifier(container)
                     .equals(wt.fc.PersistenceHelper.getObjectIdentifier(instance.getWTContainer()))) {
            return instance;
         }
      }
      return null;
   }
}
