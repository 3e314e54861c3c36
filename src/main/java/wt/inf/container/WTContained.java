package wt.inf.container;

import wt.fc.Persistable;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * An object that lives in a container; the container is held as a reference.
 */
public interface WTContained extends Persistable {
   String CONTAINER = "container";
   String CONTAINER_REFERENCE = "containerReference";
   String CONTAINER_ID = "containerReference.key.id";

   WTContainerRef getContainerReference();

   void setContainerReference(WTContainerRef containerReference) throws WTPropertyVetoException;

   WTContainer getContainer();

   void setContainer(WTContainer container) throws WTPropertyVetoException, WTException;

   String getContainerName();
}
