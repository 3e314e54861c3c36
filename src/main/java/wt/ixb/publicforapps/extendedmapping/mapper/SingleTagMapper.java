package wt.ixb.publicforapps.extendedmapping.mapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.extendedmapping.ExtendedMappingImpl;
import wt.ixb.publicforapps.extendedmapping.ExtendedMappingUtilities;
import wt.ixb.publicforapps.extendedmapping.mappingdata.MappingConfiguration;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * Specialized mapper for single tag mapping scenarios.
 * This mapper is used when only one tag drives the mapping logic, supporting
 * both direct value mappings and regular expression-based transformations.
 */
@SuppressWarnings({"unchecked","serial"})
public class SingleTagMapper extends Mapper
{

    private final static Logger logger = LogR.getLogger(SingleTagMapper.class.getName());
    
    /** 
     * Defined mappings for SingleTag mappings
     */
    private Map<String, String> definedMappings = null;
    
    /**
     * Tag with which the mappings have been defined
     */
    private MappingConfiguration.Tag tag = null;
    
    
    /**
     * Constructor
     * @param processor
     */
    public SingleTagMapper(ExtendedMappingImpl processor)
    {
        super(processor);
    }

    
    /**
     * Initialize mapping information from the provided mapping configuration.
     * @param definition Map of mapping definition
     * @throws WTException If an error occurs
     */
    @Override
    public void initializeMappingInformation(Map<String, String> definition) throws WTException
    {    
        // Requires at least one mappable tag, and only the first is used. definition must not be
        // null, since both copy constructors throw NullPointerException for it. With a regular
        // expression tag, the TreeMap keeps keys in natural string order, which fixes the order in
        // which patterns are tried below.
        this.tag = this.processor.getMapping().getMappableTags().get(0);
        
        // Provide with TreeMap if regular Expression doing orderly search
        if(tag.isRegularExpression())
            this.definedMappings = new TreeMap<String, String>(definition);
        else
            this.definedMappings = new HashMap<String, String>(definition);
    }


    /**
     * Compute mapped value for provided tag with tagValue in provided parent element.
     * Uses the default value for a missing tag value, otherwise the exactly defined value
     * and then the first matching regular expression.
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
        
        //  Tag adjusted for the xml field
        String suffixedTag = ExtendedMappingUtilities.getAdjustedTag(xmlField, tag);

        //  Compute the mapped value only if the source value is available
        if(this.tag.getValue().equals(suffixedTag) && null != this.definedMappings)
        {
    		// A missing tag value takes the default mapping when one is defined. This is checked
    		// before the exact lookup.
    		if( tagValue == null && definedMappings.containsKey(ExtendedMappingImpl.DEFAULT_VALUE_MAPPING) )
    		{
    		    mappedValue = this.definedMappings.get(ExtendedMappingImpl.DEFAULT_VALUE_MAPPING);
    		    if( null != mappedValue && logger.isDebugEnabled() )
                    logger.debug(suffixedTag + " : Default value = " + mappedValue);
    		}
    		else if( !(tagValue == null && this.definedMappings instanceof TreeMap) && definedMappings.containsKey( tagValue ) )
    		{
                // An exact key match wins over any pattern.
                mappedValue = this.definedMappings.get(tagValue);
                
                if(logger.isDebugEnabled())
                    logger.debug(suffixedTag + " : " + tagValue + " = " + mappedValue);
    		}
    		else if( this.tag.isRegularExpression() && tagValue!=null )
    		{
    		    // Patterns are tried in key order and the first that matches decides. Later
    		    // patterns are not tried.
    		    Iterator<Map.Entry<String, String>> mappings = this.definedMappings.entrySet().iterator();
    		    while( mappings.hasNext() )
    		    {
    		        Map.Entry<String, String> mapping = mappings.next();
    		        
    		        // Empty and default-value keys are not used as patterns and are skipped.
    		        if(null != mapping.getKey() && !"".equals(mapping.getKey()) && !ExtendedMappingImpl.DEFAULT_VALUE_MAPPING.equals(mapping.getKey()))
    		        {
            		    // A null matcher counts as no match. Without replaceFull, only the matched
            		    // parts are replaced: pattern "^A" with value "B" turns "AX" into "BX".
            		    // With replaceFull, the whole result is the defined value.
            		    Matcher m = this.processor.getRegexMatcher(mapping.getKey(), tagValue);
            		    //  Match regex against the tag value
            		    if( null != m && m.find() )
            		    {
            		        //  If replaceFull for this tag, return the replaceFull value
            		        if( this.tag.isReplaceFull() )
            		        {
            	                // Same value as mapping.getValue(); the whole source value is
            	                // replaced.
            	                mappedValue = this.definedMappings.get(mapping.getKey());
            	                
            	                if(logger.isDebugEnabled())
                                    logger.debug(suffixedTag + " : " + tagValue + " = " + mappedValue);
            	                
            	                if(logger.isTraceEnabled())
            	                    logger.trace(suffixedTag + " : Regular Expression \"" + mapping.getKey() + "\" matched \"" + tagValue + "\" and fully replaced by \"" + mappedValue + "\"");

            		            return mappedValue;
            		        }

            		        //  Replace the matched parts and return
        		            mappedValue = m.replaceAll(mapping.getValue());
                            
        		            if(logger.isDebugEnabled())
                                logger.debug(suffixedTag + " : " + tagValue + " = " + mappedValue);
                            
                            if(logger.isTraceEnabled())
                                logger.trace(suffixedTag + " : Regular Expression \"" + mapping.getKey() + "\" matched \"" + tagValue + "\" and replaced by \"" + mapping.getValue() + "\".");

            		        return mappedValue;
            		    }
    		        }
    		    }
    		}
        }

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
        logger.warn(this.getClass().getName() + ": Unexpected execution of computeMappedValue");
        // Delegates to the element-based lookup with no parent element. tagIndex and allTagValues
        // are ignored.
        return this.computeMappedValue(xmlField, tagValue, tag, null);
    }
}
