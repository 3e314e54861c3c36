package wt.inf.container;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks from a container up through its parents to the exchange: the container itself first,
 * the exchange last.
 */
public class ContainerIterator implements Iterator {
   private WTContainerRef next;

   public ContainerIterator(WTContainerRef start) {
      this.next = start;
   }

   public boolean hasNext() {
      return next != null && next.getKey() != null;
   }

   public WTContainerRef nextContainerRef() {
      if (!hasNext()) {
         throw new NoSuchElementException();
      }
      WTContainerRef current = next;
      WTContainer container = current.getReferencedContainerReadOnly();
      // the exchange is the top: its container reference is itself
      next = container == null || container instanceof ExchangeContainer ? null : container.getContainerReference();
      if (next != null && next.getKey() != null && next.getKey().equals(current.getKey())) {
         next = null;
      }
      return current;
   }

   public WTContainer nextContainer() {
      return nextContainerRef().getReferencedContainer();
   }

   public Object next() {
      return nextContainerRef();
   }

   public void remove() {
      throw new UnsupportedOperationException();
   }
}
