// Stand-in for the platform's federation mapping helper: answers from the stored multi-valued preference entries.
package wt.fedInfra.mapping;

import java.util.HashSet;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainerRef;
import wt.preference.MultiValuedPreferenceInstance;
import wt.preference.PreferenceInstance;
import wt.query.QuerySpec;
import wt.util.WTException;

public class MappingHelper {

	public static final MappingService service = new StandardMappingService();

	static class StandardMappingService implements MappingService {

		/**
		 * The stored entries of the preference instances with this definition and client (with a
		 * container, only those set in that container); null when no such preference instance
		 * is stored.
		 */
		public HashSet<MultiValuedPreferenceInstance> getMultiValuePreferenceInstances(String preferenceDefinition,
				String applicationId, WTContainerRef containerRef) throws WTException {
			HashSet<PreferenceInstance> instances = new HashSet<PreferenceInstance>();
			QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(PreferenceInstance.class));
			while (qr.hasMoreElements()) {
				PreferenceInstance pi = (PreferenceInstance) qr.nextElement();
				if (eq(preferenceDefinition, pi.getDefinitionName()) && eq(applicationId, pi.getClientName())
						&& (containerRef == null || containerRef.equals(pi.getContainerReference()))) {
					instances.add(pi);
				}
			}
			if (instances.isEmpty()) {
				return null;
			}
			HashSet<MultiValuedPreferenceInstance> result = new HashSet<MultiValuedPreferenceInstance>();
			qr = PersistenceHelper.manager.find(new QuerySpec(MultiValuedPreferenceInstance.class));
			while (qr.hasMoreElements()) {
				MultiValuedPreferenceInstance mvp = (MultiValuedPreferenceInstance) qr.nextElement();
				if (instances.contains(mvp.getPreferenceInstance())) {
					result.add(mvp);
				}
			}
			return result;
		}

		public Object getMapping(String preferenceDefinition, String applicationId, WTContainerRef containerRef, Object filter)
				throws WTException {
			return getMultiValuePreferenceInstances(preferenceDefinition, applicationId, containerRef);
		}

		private static boolean eq(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
	}
}
