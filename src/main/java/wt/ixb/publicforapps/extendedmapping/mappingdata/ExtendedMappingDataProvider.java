/*
 * Defines the single lookup that returns defined mappings as a key-to-value map for an id, an
 * application id and a container.
 */
package wt.ixb.publicforapps.extendedmapping.mappingdata;

import java.util.Map;

import wt.inf.container.WTContainerRef;
import wt.util.WTException;

public interface ExtendedMappingDataProvider {

  Map<String,String>  getDefinedMappings(String id, String applicationId, WTContainerRef wtContainerRef) throws WTException;

}
