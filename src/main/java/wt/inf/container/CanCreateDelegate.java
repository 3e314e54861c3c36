package wt.inf.container;

import wt.org.WTUser;
import wt.util.WTException;

/**
 * Decides whether a user may create an object of a class in a container; found through the
 * service registry by the class.
 */
public interface CanCreateDelegate {
   boolean canCreate(Class type, WTUser user, WTContainerRef container) throws WTException;

   void checkCreate(Class type, WTUser user, WTContainerRef container) throws WTException;
}
