/*
 * Maps values for mappings made of exactly one tag with no condition tags and no separator.
 * getKeys builds a three-part MultiKey of context, mapping name and source value, and
 * computeMappedValue unpacks it and asks the mapper for the target value. Without a mapper, the
 * mapping name itself is returned.
 */
package wt.ixb.publicforapps.extendedmapping.processor;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.collections.keyvalue.MultiKey;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.extendedmapping.ExtendedMappingImpl;
import wt.ixb.publicforapps.extendedmapping.mappingdata.MappingConfiguration;
import wt.util.WTException;

public class SingleTagMappingProcessor extends ExtendedMappingImpl {
  public SingleTagMappingProcessor(MappingConfiguration.Mapping mapping) {
    super(mapping);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  protected MultiKey getKeys(String Context, String Mapping, String SourceValue, IxbElement element) {
    // The element is not stored, so two calls that differ only in element produce equal keys.
    if (null != Context) {
      return new MultiKey(new Object[]{Context, Mapping, SourceValue});
    }
    return null;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public String computeMappedValue(MultiKey key) throws WTException {
    Object[] keys = key.getKeys();
    // Only three-entry keys, as built by getKeys above, are accepted.
    if (keys.length != 3) {
      throw new WTException(Arrays.toString(keys) + ": Invalid key");
    }
    String Context = (String) keys[0];
    String Mapping = (String) keys[1];
    String SourceValue = (String) keys[2];
    String TargetValue = Mapping;
    // With no mapper, the result is the mapping name unchanged.
    if (null != mapper) {
      // The element is passed as null because the key does not carry one.
      TargetValue = mapper.computeMappedValue(Context, Mapping, SourceValue,
              null);
    }
    return TargetValue;
  }

  @Override
  protected void initializeMappingInformation(Map<String, String> infoTable)
          throws WTException {

    // Rejects more than one mappable tag or any condition tag at all.
    if (mapping.getMappableTags().size() > 1
            || !mapping.getConditionTags().isEmpty()) {
      throw new WTException(
              getClass().getName() + " supports only mapping with single tag");
    }
    if (null != mapping.getSeparator()) {
      throw new WTException(getClass().getName() + " does not support separator");
    }
    // A null table means validation only; the mapper is not initialised.
    if (null == infoTable) {
      return;
    }
    if (null == mapper) {
      throw new WTException("No suitable mapper found. No mapping could be applied");
    }
    mapper.initializeMappingInformation(infoTable);
  }

}
