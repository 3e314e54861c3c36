/*
 * Maps values for mappings that span several tags. getKeys packs the context, mapping name, source
 * value and IXB element into a MultiKey, and computeMappedValue later unpacks that key and
 * delegates to the inherited mapper. computeMappedValue accepts two key shapes: an IxbElement at
 * index 3, or a List at index 3 with an Integer position at index 4. initializeMappingInformation
 * first checks that the mapping has at least two tags and a separator, and only then hands the
 * info table to the mapper.
 */
package wt.ixb.publicforapps.extendedmapping.processor;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.keyvalue.MultiKey;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.extendedmapping.ExtendedMappingImpl;
import wt.ixb.publicforapps.extendedmapping.mappingdata.MappingConfiguration;
import wt.util.WTException;

public class MultiTagMappingProcessor extends ExtendedMappingImpl {
    public MultiTagMappingProcessor(MappingConfiguration.Mapping mapping) {
        super(mapping);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected MultiKey getKeys(String Context, String Mapping, String SourceValue, IxbElement element) {
        // A null element or context yields no key, but Mapping and SourceValue may be null and are
        // stored as given.
        if (null != element && null != Context)
            return new MultiKey(new Object[]{Context, Mapping, SourceValue, element});
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String computeMappedValue(MultiKey key) throws WTException {
        Object[] keys = key.getKeys();
        // Both accepted shapes need a fourth entry, so any shorter key is rejected before casting.
        if (keys.length < 4) {
            throw new WTException(key + ": Invalid key");
        }
        String Context = (String) keys[0];
        String Mapping = (String) keys[1];
        String SourceValue = (String) keys[2];
        // Starts as the mapping name, but each branch below either replaces it with the mapper's
        // result or throws.
        String TargetValue = Mapping;
        if (keys[3] instanceof List) {
            // The list shape must have exactly five entries; for example {ctx, map, src, list, 2}
            // passes list and position 2 to the mapper.
            if (keys.length != 5)
                throw new WTException(key + ": Invalid keys");
            List values = (List) keys[3];
            int index = (Integer) keys[4];
            TargetValue = mapper.computeMappedValue(Context, Mapping, SourceValue,
                    index, values);
        } else if (keys[3] instanceof IxbElement) {
            // The element shape only requires at least four entries, and anything beyond index 3
            // is ignored.
            IxbElement element = (IxbElement) keys[3];
            TargetValue = mapper.computeMappedValue(Context, Mapping, SourceValue,
                    element);
        } else {
            throw new WTException(key + ": Invalid keys");
        }
        return TargetValue;
    }

    @Override
    public void initializeMappingInformation(Map<String, String> infoTable)
            throws WTException {
        MappingConfiguration.Mapping mapping = getMapping();
        // These configuration checks run before the null infoTable check, so a single-tag or
        // separator-less mapping fails even when no table is given.
        if (mapping.getAllTags().size() < 2)
            throw new WTException(getClass().getName() + " does not support single Tag");
        if (null == mapping.getSeparator())
            throw new WTException(getClass().getName()
                    + " would need a separator to be specified in IXMappingConfiguration.xml");
        // With no table, only the configuration is validated and the mapper is left uninitialised.
        if (null == infoTable) {
            return;
        }
        if (null == mapper) {
            throw new WTException("No suitable mapper found. No mapping could be applied");
        }
        mapper.initializeMappingInformation(infoTable);
    }
}
