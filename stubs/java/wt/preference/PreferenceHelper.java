// Stand-in for the platform's preference service: a site-level preference is the setting wt.preference.<name> (the same for every client);
// stored preference definitions and the instances set for a container are found through persistence.
package wt.preference;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainer;
import wt.org.WTUser;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTProperties;

public class PreferenceHelper {
   public static final PreferenceService service = new PreferenceService() {
      @Override
      public Object getValue(String name, String client) throws WTException {
         try {
            return WTProperties.getLocalProperties().getProperty("wt.preference." + name);
         } catch (java.io.IOException e) {
            throw new WTException(e);
         }
      }

      @Override
      public Object getValue(WTUser user, String name, String client) throws WTException {
         PreferenceInstance instance = userInstance(user, name);
         return instance != null ? instance.getValue() : getValue(name, client);
      }

      @Override
      public void setValue(String name, Object value, WTUser user) throws WTException {
         PreferenceInstance instance = userInstance(user, name);
         if (instance == null) {
            instance = new PreferenceInstance(name, null, null);
            instance.setUserReference(wt.fc.ObjectReference.newObjectReference(user));
         }
         instance.setValue(value == null ? null : value.toString());
         PersistenceHelper.manager.save(instance);
      }

      private PreferenceInstance userInstance(WTUser user, String name) throws WTException {
         QuerySpec qs = new QuerySpec(PreferenceInstance.class);
         qs.appendWhere(new SearchCondition(PreferenceInstance.class, "definitionName", SearchCondition.EQUAL, name), new int[] { 0 });
         qs.appendAnd();
         qs.appendWhere(new SearchCondition(PreferenceInstance.class, "userReference.key", SearchCondition.EQUAL,
               PersistenceHelper.getObjectIdentifier(user)), new int[] { 0 });
         QueryResult qr = PersistenceHelper.manager.find(qs);
         return qr.hasMoreElements() ? (PreferenceInstance) qr.nextElement() : null;
      }

      @Override
      public PreferenceDefinition getPreferenceDefinition(String name) throws WTException {
         QuerySpec qs = new QuerySpec(PreferenceDefinition.class);
         qs.appendWhere(new SearchCondition(PreferenceDefinition.class, "name", SearchCondition.EQUAL, name), new int[] { 0 });
         QueryResult qr = PersistenceHelper.manager.find(qs);
         if (qr.hasMoreElements()) {
            return (PreferenceDefinition) qr.nextElement();
         }
         Object value = getValue(name, null);
         return value == null ? null : new PreferenceDefinition(name, value.toString());
      }

      @Override
      public PreferenceInstance getPreferenceInstance(String definitionName, WTContainer container, WTUser user) throws WTException {
         QuerySpec qs = new QuerySpec(PreferenceInstance.class);
         qs.appendWhere(new SearchCondition(PreferenceInstance.class, "definitionName", SearchCondition.EQUAL, definitionName), new int[] { 0 });
         QueryResult qr = PersistenceHelper.manager.find(qs);
         while (qr.hasMoreElements()) {
            PreferenceInstance instance = (PreferenceInstance) qr.nextElement();
            WTContainer owner = instance.getWTContainer();
            if (container != null && owner != null
                  && PersistenceHelper.getObjectIdentifier(owner).equals(PersistenceHelper.getObjectIdentifier(container))) {
               return instance;
            }
         }
         return null;
      }
   };

   /** Stores the new instances and saves the changed ones; answers them in the order given. */
   public static java.util.List<PreferenceInstance> createOrUpdatePreferenceInstance(java.util.List<PreferenceInstance> instances)
         throws WTException {
      java.util.List<PreferenceInstance> result = new java.util.ArrayList<>();
      for (PreferenceInstance instance : instances) {
         result.add((PreferenceInstance) PersistenceHelper.manager.save(instance));
      }
      return result;
   }
}
