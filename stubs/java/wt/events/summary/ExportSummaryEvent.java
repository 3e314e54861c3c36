// Stand-in for the platform's export summary event: the objects exported in this method context, with the context they came from.
package wt.events.summary;

import java.util.ArrayList;
import java.util.List;

import wt.inf.container.WTContainerRef;
import wt.method.MethodContext;
import wt.notify.Notifiable;

public class ExportSummaryEvent {

	private static final String KEY = ExportSummaryEvent.class.getName();

	private final List<Notifiable> objects = new ArrayList<Notifiable>();

	private final List<WTContainerRef> contexts = new ArrayList<WTContainerRef>();

	/** The summary event of the current method context, made on first use. */
	public static ExportSummaryEvent getSummaryEvent() {
		return inContext(KEY, ExportSummaryEvent::new);
	}

	/** The event kept under the key in the current method context, made on first use. */
	static synchronized <E> E inContext(String key, java.util.function.Supplier<E> maker) {
		MethodContext mc = MethodContext.getContext();
		E e = (E) mc.get(key);
		if (e == null) {
			e = maker.get();
			mc.put(key, e);
		}
		return e;
	}

	public synchronized void contribute(Notifiable object, WTContainerRef sourceContext) {
		objects.add(object);
		contexts.add(sourceContext);
	}

	public synchronized List<Notifiable> getObjects() {
		return new ArrayList<Notifiable>(objects);
	}
}
