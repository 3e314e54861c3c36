// Stand-in for the platform's keyed event listener adapter: a listener overrides the kinds of event it handles.
package wt.events;

import wt.util.WTException;

public class KeyedEventListenerAdapter implements KeyedEventListener {
   @Override
   public void notifyEvent(Object event) throws WTException {
   }

   @Override
   public void notifyVetoableEvent(Object event) throws WTException {
   }

   @Override
   public void notifyMultiObjectEvent(Object event) throws WTException {
   }

   @Override
   public void notifyVetoableMultiObjectEvent(Object event) throws WTException {
   }
}
