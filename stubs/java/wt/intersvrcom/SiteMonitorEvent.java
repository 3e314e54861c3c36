// Stand-in for the platform's site monitor event (SITE_MONITOR_STARTED when the monitor is up).
package wt.intersvrcom;

import wt.events.KeyedEvent;

public class SiteMonitorEvent extends KeyedEvent {
	private static final long serialVersionUID = 1L;

	public SiteMonitorEvent(Object source, String eventType) {
		super(source, eventType, null);
	}

	public static String generateEventKey(String eventType) {
		return generateEventKey(SiteMonitorEvent.class, eventType);
	}
}
