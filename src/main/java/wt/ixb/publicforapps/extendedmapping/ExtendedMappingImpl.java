package wt.ixb.publicforapps.extendedmapping;

import com.google.common.base.Optional;
import com.google.common.cache.LoadingCache;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.log4j.Logger;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.extendedmapping.mapper.Mapper;
import wt.ixb.publicforapps.extendedmapping.mappingdata.MappingConfiguration;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * The ExtendedMappingImpl abstract class implements the ExtendedMapping interface.
 * The concrete implementations of the abstract class needs to implement the abstract
 * methods (computeMappedValue, getKeys, initializeMappingInformation).
 * The ExtendedMappingProcessor is solely responsible to create these instances.
 **/
public abstract class ExtendedMappingImpl implements ExtendedMapping {
    private static final Logger logger = LogR.getLogger(ExtendedMappingImpl.class.getName());

    /**
     * Placeholder used as the source value when a tag has no value. It can be replaced through a
     * property and stays "/NULL" if the properties cannot be read.
     */
    public static String DEFAULT_VALUE_MAPPING = "/NULL";

    static {
        try {
            DEFAULT_VALUE_MAPPING = WTProperties.getLocalProperties().getProperty("wt.ixb.publicforapps.extendedmapping.defaultValueMapping", "/NULL");
        } catch (Throwable e) {

        }
    }

    private LoadingCache<MultiKey, Optional<String>> cache = null;
    private LoadingCache<String, Pattern> regexCache = null;

    protected MappingConfiguration.Mapping mapping = null;
    protected Mapper mapper = null;

    /**
     * getMapper is overridable and runs here, before any subclass constructor body has completed.
     */
    public ExtendedMappingImpl(MappingConfiguration.Mapping mapping) {
        this.mapping = mapping;
        this.mapper = getMapper();
    }

    /* Retrieves the mapped value for the given MultiKeys from the concrete implementation - Either from the cache or computes the mapped value */
    public final String getMappedValue(String tagName, String tagValue, String parentTag, IxbElement element) throws WTException {
        // A null tagName skips the lookup, so the raw tagValue goes straight to postprocessing.
        String value = tagValue;
        if (null != tagName) {
            MultiKey keys = getKeys(tagName, tagValue, parentTag, element);
            try {
                // Without a cache the value is recomputed on every call. With one, the loader
                // picks the implementation registered for the adjusted tag, which need not be this
                // instance.
                if (null == cache) {
                    value = computeMappedValue(keys);
                } else {
                    // The cache stores Optional because a loading cache cannot hold null. orNull
                    // turns an absent value back into null.
                    value = cache.get(keys).orNull();
                }
            } catch (ExecutionException e) {
                // Wraps a failure from the loader, such as a WTException thrown by
                // computeMappedValue.
                throw new WTException(e);
            }
        }
        // Needs an override in the subclass to do any postprocessing of the mappedvalue
        return postprocessMappedValue(tagName, parentTag, tagValue, value, element);
    }

    /* Checks if the given tagName has any mapping defined */
    public final boolean hasExtendedMapping(String tagName, String parentTag) {
        // True only when one of this mapping's mappable tags equals the adjusted tag exactly.
        String adjustedTag = ExtendedMappingUtilities.getAdjustedTag(tagName, parentTag);
        return mapping.getMappableTags().stream().anyMatch(e -> e.getValue().equals(adjustedTag));
    }

    public abstract String computeMappedValue(MultiKey keys) throws WTException; // Computes the mapped value for the given keys
    protected abstract MultiKey getKeys(String tagName, String tagValue, String parentTag, IxbElement element); // Method to create the multikeys - implemented in the individual processor implementations
    protected abstract void initializeMappingInformation(Map<String, String> mappingData) throws WTException; // Sets up the mapping data information for the concrete - implemented in the individual classes

    /**
     * @param mappingData - The mapping data for this Mapping Processor
     * @param cache - LoadingCache instance to be shared across the Mapping processors
     * @param regexCache - If the cache is null, then the regex cache is not used.
     * @throws WTException
     */
    public final void initializeMappingInformation(Map<String, String> mappingData, LoadingCache<MultiKey, Optional<String>> cache, LoadingCache<String, Pattern> regexCache) throws WTException {
        // The caches are set before the subclass initialization, so that step can already use
        // getRegexMatcher and getCache. Either cache may be null.
        this.cache = cache;
        this.regexCache = regexCache;
        initializeMappingInformation(mappingData);
        logger.trace(this.getClass().getName() + ": " + "Initialized Mapping Information with Mapping Data as below\n" + mappingData);
    }

    /**
     * Matcher getRegexMatcher(String patternStr, String input) throws WTException
     * @throws WTException
     *
     * If the regexCache is not null, regex cache is used for getting a pattern.
     * This method returns a Null Matcher for a null input String
     **/
    public final Matcher getRegexMatcher(String patternStr, String input) throws WTException {
        try {
            Matcher match = null;
            Pattern pattern = null;
            // The pattern is resolved before the null-input check, so an invalid pattern still
            // fails when input is null.
            if (null != regexCache) {
                pattern = regexCache.get(patternStr);
            } else {
                pattern = Pattern.compile(patternStr);
            }
            if (null == input) {
                return match;
            }
            match = pattern.matcher(input);
            return match;
        } catch (ExecutionException e) {
            throw new WTException(e);
        }
    }

    public MappingConfiguration.Mapping getMapping() {
        return mapping;
    }

    public LoadingCache<MultiKey, Optional<String>> getCache() {
        return cache;
    }

    protected Mapper getMapper() {
        return Mapper.getMapper(this);
    }

    protected String postprocessMappedValue(String tagName, String parentTag, String tagValue, String mappedValue, IxbElement element) throws WTException {
        return mappedValue;
    }
}
