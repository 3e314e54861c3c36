package wt.ixb.publicforapps.extendedmapping;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.log4j.Logger;

import wt.facade.ixb.IxbElement;
import wt.inf.container.WTContainerRef;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforapps.extendedmapping.mappingdata.ExtendedMappingDataProvider;
import wt.ixb.publicforapps.extendedmapping.mappingdata.MappingConfiguration;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * ExtendedMappingProcessor implements the ExtendedMapping interface by delegating each tag
 * to the ExtendedMappingImpl configured for it.
 */
public class ExtendedMappingProcessor implements ExtendedMapping {
    private static final Logger logger = LogR.getLogger(ExtendedMappingProcessor.class.getName());

    /**
     * Both sizes are read once when the class loads and fall back to 1000 if the properties cannot
     * be read.
     */
    private static int cacheSize = 1000;
    private static int regexCacheSize = 1000;

    private String collaborationSource = null;
    private IXApplicationContext applicationContext = null;
    private WTContainerRef context = null;

    /**
     * Keyed by adjusted tag. Several tags may share one implementation instance.
     */
    private Map<String, ExtendedMappingImpl> tagProcessorMap = new HashMap<>();

    static {
        try {
            WTProperties props = WTProperties.getLocalProperties();
            cacheSize = props.getProperty("wt.ixb.publicforapps.extendedmapping.cacheSize", 1000);
            regexCacheSize = props.getProperty("wt.ixb.publicforapps.extendedmapping.regexCacheSize", 1000);
        } catch (Throwable e) {
            //Use the default in case of exception
        }
    }

    /**
     * Field initializers, including both caches, run before this body, so initializeProcessors can
     * pass non-null caches to each implementation.
     */
    public ExtendedMappingProcessor(IXApplicationContext applicationContext, String collaborationSource, WTContainerRef context) throws WTException {
        this.applicationContext = applicationContext;
        this.collaborationSource = collaborationSource;
        this.context = context;
        initializeProcessors();
        logger.info("Initialized Mapping information for " + collaborationSource);
    }

    /*
     * Initializes the individual processor impls for the mappable tags
     * Ensures that if a tag for a given collaboration source has conflicting mappings, then
     * the first mapping is taken into consideration.
     */
    private void initializeProcessors() throws WTException {
        MappingConfiguration mappingConfig = MappingConfiguration.getConfiguration();
        // A null application context asks the configuration for the mappings with a null key.
        List<MappingConfiguration.Mapping> mappings = mappingConfig.getMappingList(null == applicationContext ? null : applicationContext.toString());
        ExtendedMappingDataProvider extendedMappingDataProvider = mappingConfig.getExtendedMappingDataProvider();
        for (MappingConfiguration.Mapping mapping : mappings) {
            try {
                Map<String, String> mappingData = extendedMappingDataProvider.getDefinedMappings(mapping.getPreferenceDefinition(), collaborationSource, context);
                // Mappings with no data or no processor class are logged and skipped, not treated
                // as errors.
                if (null == mappingData) {
                    logger.warn(mapping.getPreferenceDefinition() + ": " + "No mapping data available for " + collaborationSource + " and target context " + context);
                    continue;
                }
                Class<?> clazz = mapping.getMappingProcessor();
                if (null == clazz) {
                    logger.warn(mapping.getPreferenceDefinition() + ": " + "Ivalid mappingProcessor defined for " + collaborationSource + " and target context " + context);
                    continue;
                }
                // The processor class must extend ExtendedMappingImpl and have a public
                // constructor taking a Mapping. Reflection failures are wrapped in WTException.
                ExtendedMappingImpl mappingProcessor = (ExtendedMappingImpl) clazz.getConstructor(MappingConfiguration.Mapping.class).newInstance(mapping);
                // Every implementation shares this processor's two caches.
                mappingProcessor.initializeMappingInformation(mappingData, this.cache, this.regexCache);
                for (MappingConfiguration.Tag tag : mapping.getMappableTags()) {
                    // putIfAbsent keeps the first mapping in list order for a tag, so later
                    // conflicting mappings are ignored.
                    tagProcessorMap.putIfAbsent(tag.getValue(), mappingProcessor);
                }
            } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
                throw new WTException(e);
            }
        }
    }

    /* Retrieves the MappingImpl for the given tagName and returns the mapped value */
    public String getMappedValue(String tagName, String tagValue, String parentTag, IxbElement element) throws WTException {
        ExtendedMapping processor = tagProcessorMap.get(ExtendedMappingUtilities.getAdjustedTag(tagName, parentTag));
        if (null != processor) {
            return processor.getMappedValue(tagName, tagValue, parentTag, element);
        }
        // Tags with no registered implementation pass their value through unchanged.
        return tagValue;
    }

    /* Checks if the given tagName has any mapping defined */
    public boolean hasExtendedMapping(String tagName, String parentTag) {
        tagName = ExtendedMappingUtilities.getAdjustedTag(tagName, parentTag);
        return null != tagProcessorMap.get(tagName);
    }

    /*
     * Cache defined to look up the mapped value for the given MultiKeys
     */
    private LoadingCache<MultiKey, Optional<String>> cache = CacheBuilder.newBuilder().maximumSize(cacheSize).build(new CacheLoader<MultiKey, Optional<String>> () {
        public Optional<String> load(MultiKey keys) throws WTException {
            if (keys.size() < 3) {
                throw new WTException(this.getClass().getName() + ": " + keys + ": " + "Invalid keys");
            }
            String tagName = (String) keys.getKey(0);
            String tagValue = (String) keys.getKey(1);
            String parentTag = (String) keys.getKey(2);
            String mappedValue = tagValue;
            String adjustedTag = ExtendedMappingUtilities.getAdjustedTag(tagName, parentTag);
            ExtendedMappingImpl impl = tagProcessorMap.get(adjustedTag);
            if (null != impl) {
                mappedValue = impl.computeMappedValue(keys);
            }
            // fromNullable is needed because a null result cannot be cached directly.
            return Optional.fromNullable(mappedValue);
        }
    });

    /*
     * Pattern cache to store and retrieve the pattern for a given regex.
     * This would avoid creating a new pattern for frequently used regex.
     * It is upto the concrete implementation to decide on its need for the pattern cache.
     */
    private LoadingCache<String, Pattern> regexCache = CacheBuilder.newBuilder().maximumSize(regexCacheSize).build(new CacheLoader<String, Pattern>()  {
        // Compiling each distinct regex once saves recompiling frequently used patterns. At most
        // regexCacheSize patterns are kept.
        public Pattern load(String regex) throws WTException {
            return Pattern.compile(regex);
        }
    });
}
