// Stand-in for the platform's copy summary event: the containers copied in this method context,
// each with its copy.
package wt.events.summary;

import java.util.LinkedHashMap;
import java.util.Map;

import wt.inf.container.WTContainer;

public class CopySummaryEvent {
	private static final String KEY = CopySummaryEvent.class.getName();

	private final Map<WTContainer, WTContainer> copies = new LinkedHashMap<>();

	/** The summary event of the current method context, made on first use. */
	public static CopySummaryEvent getSummaryEvent() {
		return ExportSummaryEvent.inContext(KEY, CopySummaryEvent::new);
	}

	public synchronized void contribute(WTContainer source, WTContainer copy) {
		copies.put(source, copy);
	}

	public synchronized Map<WTContainer, WTContainer> getCopies() {
		return new LinkedHashMap<>(copies);
	}
}
