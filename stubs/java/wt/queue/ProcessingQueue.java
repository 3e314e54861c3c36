// Stand-in for the platform's processing queue: entries run in the order they were added, as soon
// as the queue service gets to them, while the queue is enabled.
package wt.queue;

import java.sql.Timestamp;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class ProcessingQueue extends WtQueue {
   private static final long serialVersionUID = 1L;
   long interval;

   public ProcessingQueue() {
   }

   public ProcessingQueue(String name, boolean enabled) {
      this.name = name;
      this.enabled = enabled;
   }

   public long getInterval() {
      return interval;
   }

   /** Adds (stores) an entry to run className.method(args) as the principal. */
   public ScheduleQueueEntry addEntry(WTPrincipal principal, String method, String className, Class[] argTypes, Object[] args)
         throws WTException {
      ScheduleQueueEntry entry = new ScheduleQueueEntry();
      entry.queueRef = ObjectReference.newObjectReference(this);
      entry.targetMethod = method;
      entry.targetClass = className;
      entry.argTypes = argTypes == null ? new Class[0] : argTypes;
      entry.args = args == null ? new Object[0] : args;
      entry.scheduleTime = new Timestamp(System.currentTimeMillis());
      entry.statusInfo = StatusInfo.newStatusInfo(StatusInfo.READY);
      entry.principalRef = principal == null ? null : WTPrincipalReference.newWTPrincipalReference(principal);
      return (ScheduleQueueEntry) PersistenceHelper.manager.store(entry);
   }

   /** Entries still to run. */
   public int getWaitingEntryCount() throws WTException {
      return count(StatusInfo.READY);
   }

   /** All entries of the queue (waiting, running or failed). */
   public int getTotalEntryCount() throws WTException {
      return count(null);
   }

   private int count(String code) throws WTException {
      QuerySpec qs = new QuerySpec(ScheduleQueueEntry.class);
      qs.appendWhere(new SearchCondition(ScheduleQueueEntry.class, "queueRef.key.id", SearchCondition.EQUAL,
            getPersistInfo().getObjectIdentifier().getId()), new int[] { 0 });
      if (code != null) {
         qs.appendAnd();
         qs.appendWhere(new SearchCondition(ScheduleQueueEntry.class, "statusInfo.code", SearchCondition.EQUAL, code), new int[] { 0 });
      }
      QueryResult qr = PersistenceHelper.manager.find(qs);
      return qr.size();
   }
}
