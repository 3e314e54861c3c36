// Stand-in for the platform's scheduling helper.
package wt.scheduler;

public class SchedulingHelper {
	public static final SchedulingService service = StandardSchedulingService.getDefault();
}
