// Stand-in for the platform's listener of keyed events: called for plain, vetoable and multi-object events.
package wt.events;

import java.util.EventListener;

import wt.util.WTException;

public interface KeyedEventListener extends EventListener {
   void notifyEvent(Object event) throws WTException;

   void notifyVetoableEvent(Object event) throws WTException;

   void notifyMultiObjectEvent(Object event) throws WTException;

   void notifyVetoableMultiObjectEvent(Object event) throws WTException;
}
