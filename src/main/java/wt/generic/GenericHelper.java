package wt.generic;

import wt.services.ServiceFactory;
import wt.vc.Mastered;

/** Access to the generic service, and the configurable check read from a Genericizable's master. */
public class GenericHelper {
	public static final GenericService service = ServiceFactory.getService(GenericService.class);

	/**
	 * True when the master of the Genericizable carries a configurable generic type (dynamic,
	 * generic or configurable generic), the same types the service counts as configurable.
	 */
	public static boolean isConfigurable(Genericizable genericizable) {
		Mastered master = genericizable == null ? null : genericizable.getMaster();
		if (!(master instanceof GenericizableMaster)) {
			return false;
		}
		GenericType type = ((GenericizableMaster) master).getGenericType();
		return GenericType.DYNAMIC.equals(type) || GenericType.GENERIC.equals(type) || GenericType.CONFIGURABLE_GENERIC.equals(type);
	}
}
