// Stand-in for the platform's federation mapping service: mapping values kept as multi-valued preference entries.
package wt.fedInfra.mapping;

import java.util.HashSet;

import wt.inf.container.WTContainerRef;
import wt.preference.MultiValuedPreferenceInstance;
import wt.util.WTException;

public interface MappingService {

	HashSet<MultiValuedPreferenceInstance> getMultiValuePreferenceInstances(String preferenceDefinition, String applicationId,
			WTContainerRef containerRef) throws WTException;

	Object getMapping(String preferenceDefinition, String applicationId, WTContainerRef containerRef, Object filter) throws WTException;
}
