// Stand-in for the platform's schedule queue (only its name is used by part F).
package wt.queue;

public class ScheduleQueue implements java.io.Serializable {
   private static final long serialVersionUID = 1L;

   private final String name;

   public ScheduleQueue(String name, boolean enabled) {
      this.name = name;
   }

   public String getName() {
      return name;
   }
}
