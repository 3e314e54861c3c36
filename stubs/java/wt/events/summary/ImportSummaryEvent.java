// Stand-in for the platform's import summary event: the objects imported in this method context.
package wt.events.summary;

import java.util.ArrayList;
import java.util.List;

import wt.notify.Notifiable;

public class ImportSummaryEvent {

	private static final String KEY = ImportSummaryEvent.class.getName();

	private final List<Notifiable> objects = new ArrayList<Notifiable>();

	/** The summary event of the current method context, made on first use. */
	public static ImportSummaryEvent getSummaryEvent() {
		return ExportSummaryEvent.inContext(KEY, ImportSummaryEvent::new);
	}

	public synchronized void contribute(Notifiable object) {
		objects.add(object);
	}

	public synchronized List<Notifiable> getObjects() {
		return new ArrayList<Notifiable>(objects);
	}
}
