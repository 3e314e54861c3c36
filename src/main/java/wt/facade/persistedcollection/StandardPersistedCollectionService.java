/*
 * Starts the persisted collection service in the method server; its interface declares no
 * operations, so this class adds only its name and a factory.
 */
package wt.facade.persistedcollection;

import wt.services.StandardManager;
import wt.util.WTException;

/**
 * The standard persisted collection service, started by the method server.
 */
public class StandardPersistedCollectionService extends StandardManager implements PersistedCollectionService, java.io.Serializable {

   static final long serialVersionUID = 1;
   private static final String CLASSNAME = StandardPersistedCollectionService.class.getName();

   @Override
   public String getConceptualClassname() {
      return CLASSNAME;
   }

   /**
    * Runs initialize() on the new instance before returning it, so callers always get a started
    * manager.
    */
   public static StandardPersistedCollectionService newStandardPersistedCollectionService() throws WTException {
      StandardPersistedCollectionService instance = new StandardPersistedCollectionService();
      instance.initialize();
      return instance;
   }
}
