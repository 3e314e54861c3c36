// Stand-in for the platform's cache messenger: passes cache messages (a removed key, or null for a reset) to the receivers of every server; here the servers of this JVM.
package wt.cache;

import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Messenger {
   public interface MessageReceiver {
      void receiveMessage(Object message);

      void receiveReset();
   }

   private final List<MessageReceiver> receivers = new CopyOnWriteArrayList<>();

   public Messenger() throws RemoteException {
   }

   public void addReceiver(MessageReceiver receiver) {
      receivers.add(receiver);
   }

   /** Sends the message to the receivers; a null message resets them. */
   public void sendMessage(Object message) {
      for (MessageReceiver r : receivers) {
         if (message == null) {
            r.receiveReset();
         } else {
            r.receiveMessage(message);
         }
      }
   }

   /** Removes key from every receiver's cache (null: resets them). */
   public void remove(Object key) {
      sendMessage(key);
   }
}
