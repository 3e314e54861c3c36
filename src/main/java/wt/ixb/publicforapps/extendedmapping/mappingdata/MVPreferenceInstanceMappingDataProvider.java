/*
 * Turns the multi-valued preference instances that MappingHelper returns for a preference,
 * application and container into a map from each instance's value key to its value.
 */
package wt.ixb.publicforapps.extendedmapping.mappingdata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import wt.fedInfra.mapping.MappingHelper;
import wt.inf.container.WTContainerRef;
import wt.preference.MultiValuedPreferenceInstance;
import wt.util.WTException;

public class MVPreferenceInstanceMappingDataProvider implements ExtendedMappingDataProvider{

  @Override
  public Map<String, String> getDefinedMappings(String prefId,
                                                String applicationId,
                                                WTContainerRef wtContainerRef) throws WTException {

    HashSet<MultiValuedPreferenceInstance> mpis = MappingHelper.service.getMultiValuePreferenceInstances(prefId, applicationId, wtContainerRef);
    // A null set from the service yields null, not an empty map.
    if (null == mpis)
      return null;

    Map<String, String> mapMetaDataMappings = new HashMap<String, String>(mpis.size());

    for (MultiValuedPreferenceInstance mpi : mpis) {
      // Duplicate keys overwrite each other, and HashSet order is unspecified, so which value wins
      // is not fixed.
      mapMetaDataMappings.put(mpi.getValueKey(), mpi.getValueValue());
    }

    return mapMetaDataMappings;
  }

}
