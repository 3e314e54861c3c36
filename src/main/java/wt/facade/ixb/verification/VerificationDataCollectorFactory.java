package wt.facade.ixb.verification;

import java.util.LinkedHashMap;
import java.util.Map;

import wt.method.MethodContext;
import wt.util.WTException;

/**
 * The verification data collectors of the running call: one collector per class, kept in the
 * method context until the call ends (outside a method context, for the thread until its report is
 * read).
 */
public class VerificationDataCollectorFactory {

	private static final String COLLECTORS_KEY = VerificationDataCollectorFactory.class.getName() + ".collectors";

	private static final ThreadLocal<Map<Class, VerificationDataCollector>> OUTSIDE_CALL = ThreadLocal
			.withInitial(LinkedHashMap::new);

	private VerificationDataCollectorFactory() {
	}

	@SuppressWarnings("unchecked")
	private static synchronized Map<Class, VerificationDataCollector> collectors() {
		MethodContext mc = MethodContext.getContext();
		if (mc == null) {
			return OUTSIDE_CALL.get();
		}
		Map<Class, VerificationDataCollector> map = (Map<Class, VerificationDataCollector>) mc.get(COLLECTORS_KEY);
		if (map == null) {
			map = new LinkedHashMap<Class, VerificationDataCollector>();
			mc.put(COLLECTORS_KEY, map);
		}
		return map;
	}

	/** The collector of the class for the running call, made on first use. */
	public static synchronized <T extends VerificationDataCollector> T getCurrentDataCollector(Class<T> collectorClass) throws WTException {
		Map<Class, VerificationDataCollector> map = collectors();
		VerificationDataCollector collector = map.get(collectorClass);
		if (collector == null) {
			try {
				collector = collectorClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new WTException(e, "Cannot create verification data collector " + collectorClass.getName());
			}
			map.put(collectorClass, collector);
		}
		return collectorClass.cast(collector);
	}

	/** The figures of all collectors of the running call, by name. */
	public static synchronized Map<String, Object> getAccumulatedVerificationData() {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (VerificationDataCollector collector : collectors().values()) {
			data.putAll(collector.getVerificationData());
		}
		if (MethodContext.getContext() == null) {
			OUTSIDE_CALL.remove();
		}
		return data;
	}
}
