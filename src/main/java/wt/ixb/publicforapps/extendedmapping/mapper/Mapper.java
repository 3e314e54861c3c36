package wt.ixb.publicforapps.extendedmapping.mapper;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.extendedmapping.ExtendedMappingImpl;
import wt.ixb.publicforapps.extendedmapping.mappingdata.MappingConfiguration;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * Abstract base class for value mapping implementations.
 * Subclasses provide specific algorithms for different mapping scenarios
 * (single tag, multiple tag, simple, and complex mappings).
 */
@SuppressWarnings({"serial"})
public abstract class Mapper
{
    private final static Logger logger = LogR.getLogger(Mapper.class.getName());
    
    //  Reference to the main mapping processor
    protected ExtendedMappingImpl processor = null;    

    /**
     * Constructor for the mapper.
     * @param processor The main mapping processor
     */
    public Mapper(ExtendedMappingImpl processor)
    {
        // Stored as given. The initialize methods dereference it directly, and only the multi-tag
        // compute methods check it for null first.
        this.processor = processor;
    }
    
    /**
     * Initializes the mapping information from the mapping configuration.
     * @param mappings Map of mapping definitions (key-value pairs)
     * @throws WTException If an error occurs during initialization
     */
    public abstract void initializeMappingInformation(Map<String, String> mappings) throws WTException;
    
    /**
     * Computes the mapped value for a source value based on the mapping configuration.
     * This is the main entry point for value transformation.
     * @param xmlField The XML field being processed
     * @param sourceValue The original value from the source
     * @param tagName The tag name associated with the value
     * @param parentElement The parent element containing the value
     * @return The mapped value
     * @throws WTException If an error occurs during computation
     */
    public abstract String computeMappedValue(String xmlField, String sourceValue,
                                             String tagName, IxbElement parentElement) 
            throws WTException;
    
    /**
     * Computes the mapped value using pre-processed tag values.
     * @param xmlField The XML field being processed
     * @param sourceValue The original value from the source
     * @param tagName The tag name associated with the value
     * @param mappedTagIndex Index of the mapped tag in the list
     * @param allTagValues All tag values for the mapping context
     * @return The mapped value
     * @throws WTException If an error occurs during computation
     */
    public abstract String computeMappedValue(String xmlField, String sourceValue,
                                   String tagName, int mappedTagIndex, List<String> allTagValues) 
            throws WTException;


	/**
	 * Factory method to get the appropriate Mapper to be used for a specific mapping case.
	 * The appropriate mapper implementation is selected based on the mapping complexity:
	 * - Case 1: Simple value mapping with a single tag or multiple tags
	 * - Case 3: Single tag mapping, or complex multi-field mapping if more than one tag is used
	 * - Case 5,7,13,15,21,23,29,31: Complex multi-field mapping
	 * Returns null if:
	 * - No mapping configuration is provided
	 * - The provided mapping cannot be processed
	 * @return The appropriate Mapper instance or null if mapping not possible
	 */
	public static Mapper getMapper(ExtendedMappingImpl mappingProcessor)
	{
	    //  Initialize the requested Mapper instance
	    Mapper requested = null;
	    
	    //  Get the configured mapping information. If not defines, mapping could not be processed right now.
	    MappingConfiguration.Mapping mappingInformation = mappingProcessor.getMapping();
	    // Without a mapping there is no case to switch on, so null is returned early and logged.
	    // Callers must handle a null Mapper.
	    if(null == mappingInformation)
	    {
	        logger.error(mappingProcessor.getClass().getName() + ": Could not get suitable Mapper as Mapping is not defined");
	        return requested;
	    }
	    
	    //  Get the mapping case staring with which Mapper instance to be created
	    int mappingCase = mappingInformation.getMappingCase();
	    
        // Case 1 chooses between the simple single and multi tag mappers by the number of
        // configured tags. The odd cases 3 to 31 can reach the complex mapper.
        switch(mappingCase)
	    {
	    case 1:
	    {
	        //  Create SingleTagMapper or MultiTagSimpleMapper as per the possible number of tags used in the mapping
	        if(mappingInformation.getAllTags().size() > 1)
	            requested = new MultiTagSimpleMapper(mappingProcessor);
	        else
	            requested = new SingleTagMapper(mappingProcessor);
	        break;
	    }
	    
	    // With fewer than two tags the break leaves the switch. With two or more there is no
	    // break, so control falls into the cases below and a MultiTagComplexMapper is created.
	    // Case 3 has bit value 4 clear, unlike 5 to 31, so checkMappingData still applies its
	    // one-to-one key/value check to it.
	    case 3:
	    {
	        //  Create SingleTagMapper if less than two tags are used in the mapping
	        if(mappingInformation.getAllTags().size() < 2)
	        {
	            requested = new SingleTagMapper(mappingProcessor);
	            break;
	        }
	    }
	    //  Otherwise falls through to the complex multi tag mappings
	    
	    //  Complex Multi Tag Mappings
	    case 5:
	    case 7:
	    case 13:
	    case 15:
	    case 21:
	    case 23:
	    case 29:
	    case 31:
        {
            //  Create MultiTagComplexMapper
            requested = new MultiTagComplexMapper(mappingProcessor);
            break;
        }
	    
        // Any other case, including every even number, yields null. That null is logged below as
        // an unknown case.
        default:
        {
            requested = null;
        }
	}
        
	    //  Write mapping case and the Mapper instances to be returned in case it is not null
	    if(logger.isTraceEnabled() && null != requested)
            logger.trace(mappingInformation.getPreferenceDefinition() + ": Mapping case = " + mappingCase + ": Mapper = " + requested.getClass().getName());

	    //  If null value is detected, identify the cause
        if(null == requested)
            logger.error(mappingInformation.getPreferenceDefinition() + ": Mapping case = " + mappingCase + ": Could not get suitable Mapper as Mapping case is unknown");
        
        return requested;
	}
    
}
