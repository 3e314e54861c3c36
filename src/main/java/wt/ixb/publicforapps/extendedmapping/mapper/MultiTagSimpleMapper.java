package wt.ixb.publicforapps.extendedmapping.mapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.extendedmapping.ExtendedMappingImpl;
import wt.ixb.publicforapps.extendedmapping.ExtendedMappingUtilities;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * Specialized mapper for simple multi-tag mapping scenarios.
 * This mapper draws its conclusion only from the defined tags. 
 */
public class MultiTagSimpleMapper extends Mapper
{
    private final static Logger logger = LogR.getLogger(MultiTagSimpleMapper.class.getName());

    /**
     * Defined mappings for MultiTag mappings
     */
    private Map<List<String>, List<String>> definedMappings = null;

    /**
     * Constructor
     * @param processor
     */
    public MultiTagSimpleMapper(ExtendedMappingImpl processor)
    {
        super(processor);
    }


    /**
     * Create Internal mapping Data required for processing
     * @param definition Map of mapping definition
     * @throws WTException If an error occurs
     */
    @Override
    public void initializeMappingInformation(Map<String, String> definition) throws WTException
    {
        //  Do nothing if mapping information is not provided from business logic
        if(null == definition)
            return;

        //  Create instance of processed defined mappings
        this.definedMappings = new HashMap<>();
        
        //  Get separator defined
        String separator = this.processor.getMapping().getSeparator();
        
        //  Iterate of the provided mapping definition to process for further usage
        Iterator<Map.Entry<String, String>> iterator = definition.entrySet().iterator();
        while(iterator.hasNext())
        {
            //  Get the source and target value string
            Map.Entry<String, String> entry = iterator.next();
            String sourceValue = entry.getKey();
            String targetValue = entry.getValue();
            if(null == sourceValue || null == targetValue)
                continue;

            //  Set source and target string to String array
            String[] sourceValueArray = sourceValue.split(separator, -1);
            String[] targetValueArray = targetValue.split(separator, -1);
            // Source and target must have the same number of fields. Blanks stay empty strings,
            // not null. Arrays.asList lists compare by content, so the ArrayList of tag values
            // built in computeMappedValue finds them.
            if(sourceValueArray.length != targetValueArray.length)
                throw new WTException(Arrays.toString(sourceValueArray) + ": " + Arrays.toString(targetValueArray) + ": Bad mapping value. Mapping key and value should have one to one mapping defined");
            
            //  Put source value array in the defined mappings
            this.definedMappings.put(Arrays.asList(sourceValueArray), Arrays.asList(targetValueArray));
        }
        
    }
    
    
    /**
     * Compute mapped value for provided tag with tagValue in provided parent element.
     * @param xmlField Hierarchy of the object to which the tag belongs
     * @param tagValue Initial value from Source application
     * @param tag Tag name
     * @param parentElement Parent element for tag
     * @return Equivalent value for provided tag value
     * @throws WTException If an error occurs
     */
    @Override
    public String computeMappedValue(String xmlField, String tagValue, String tag, IxbElement parentElement) throws WTException
    {
        //  Initialize the mappedValue to be returned
        String mappedValue = tagValue;
        
        //  Process further only if ExtendedMapping associated
        if(null != this.processor)
        {
            ArrayList<String> tagValues = new ArrayList<String>();
            
            // Fills tagValues with the values of all configured tags in tag order. A negative
            // position leaves the source value unchanged.
            int position = ExtendedMappingUtilities.getSourceValueIndexAndTagValues(xmlField, tagValue, tag, parentElement, this.processor.getMapping().getAllTags(), tagValues);
            
            //  Compute the mapped value only if the source value is available
            if(position>-1 && null != this.definedMappings)
            {
                // Exact match on all tag values in tag order, with no wildcards, defaults or
                // patterns. Example: definition "a;b" = "x;y" with tag values [a, b] and position
                // 1 gives y.
                List<String> values = this.definedMappings.get(tagValues);
                if(null != values)
                {
                    mappedValue = values.get(position);
                    
                    if(logger.isDebugEnabled())
                        logger.debug(xmlField + " : " + tagValue + " = " + mappedValue);
                    
                    if(logger.isTraceEnabled())
                        logger.trace(xmlField + " : Mappings: " + tagValues + " = " + values);
                }
            }
        }
        else
            logger.error(xmlField + ": No mapping processor associated !!!. No mapping applied");

        return mappedValue;
    }


    /**
     * Compute mapped value for provided tag with tagValue in provided parent element.
     * @param xmlField Hierarchy of the object to which the tag belongs
     * @param tagValue Initial value from Source application
     * @param tag Tag name
     * @param tagIndex Position of tag in the list of all the tags
     * @param allTagValues Values of all the configured tags
     * @return Equivalent value for provided tag value
     * @throws WTException If an error occurs
     */
    @Override
    public String computeMappedValue(String xmlField, String tagValue, String tag, int tagIndex, List<String> allTagValues)
            throws WTException
    {
        // Logged as unexpected for this mapper. It still performs the same exact lookup with
        // allTagValues and tagIndex.
        logger.warn(this.getClass().getName() + ": Unexpected execution of computeMappedValue");
        //  Initialize the mappedValue to be returned
        String mappedValue = tagValue;

        //  Compute the mapped value only if the source value is available
        if(tagIndex>-1 && null != this.definedMappings)
        {
            List<String> values = this.definedMappings.get(allTagValues);
            if(null != values)
                mappedValue = values.get(tagIndex);
        }

        return mappedValue;
    }

}
