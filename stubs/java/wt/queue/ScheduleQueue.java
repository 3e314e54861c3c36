// Stand-in for the platform's schedule queue: entries run at their scheduled time.
package wt.queue;

import java.sql.Timestamp;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.util.WTException;

public class ScheduleQueue extends WtQueue {
   private static final long serialVersionUID = 1L;

   public ScheduleQueue() {
   }

   public ScheduleQueue(String name, boolean enabled) {
      this.name = name;
      this.enabled = enabled;
   }

   /** Adds (stores) an entry to run className.method(args) as the principal at the given time. */
   public ScheduleQueueEntry addEntry(WTPrincipal principal, String method, String className, Class[] argTypes, Object[] args,
         Timestamp when) throws WTException {
      return addEntry(principal, method, className, argTypes, args, when, StatusInfo.newStatusInfo(StatusInfo.READY));
   }

   public ScheduleQueueEntry addEntry(WTPrincipal principal, String method, String className, Class[] argTypes, Object[] args,
         Timestamp when, StatusInfo statusInfo) throws WTException {
      ScheduleQueueEntry entry = new ScheduleQueueEntry();
      entry.queueRef = ObjectReference.newObjectReference(this);
      entry.targetMethod = method;
      entry.targetClass = className;
      entry.argTypes = argTypes == null ? new Class[0] : argTypes;
      entry.args = args == null ? new Object[0] : args;
      entry.scheduleTime = when;
      entry.statusInfo = statusInfo == null ? StatusInfo.newStatusInfo(StatusInfo.READY) : statusInfo;
      entry.principalRef = principal == null ? null : WTPrincipalReference.newWTPrincipalReference(principal);
      return (ScheduleQueueEntry) PersistenceHelper.manager.store(entry);
   }
}
