package wt.ixb.publicforapps.extendedmapping.mapper;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.log4j.Logger;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.extendedmapping.ExtendedMappingImpl;
import wt.ixb.publicforapps.extendedmapping.ExtendedMappingUtilities;
import wt.ixb.publicforapps.extendedmapping.mappingdata.MappingConfiguration;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * Specialized mapper for complex multi-tag mapping scenarios.
 * This mapper handles cases where multiple tags, including condition tags,
 * contribute to the final mapped value, with support for regular expression
 * and multi value tags.
 */
@SuppressWarnings({"unchecked","serial"})
public class MultiTagComplexMapper extends Mapper
{

    private final static Logger logger = LogR.getLogger(MultiTagComplexMapper.class.getName());
    
    /**
     * Constructor
     * @param processor
     */
    public MultiTagComplexMapper(ExtendedMappingImpl processor)
    {
        super(processor);
    }
    
    /** 
     * Defined mappings for MultiTag mappings.
     * Keyed by the values of the mappable non regular expression tags; the condition
     * and regular expression tag values are matched separately.
     */
    private Map<List<String>, Map<List<String>, List<String>>> definedMappings = null;
    
    /**
     * Check whether the provided mapping data is correct.
     * @param sourceValueArray Mapping key
     * @param targetValueArray Mapping value
     * @throws WTException If an error occurs
     */
    private void checkMappingData(String[] sourceValueArray, String[] targetValueArray) throws WTException
    {
        //  Variable holding error message
        String errorMessage = null;
        
        //  Mapped values cannot be more than source values
        if(targetValueArray.length > sourceValueArray.length)
            errorMessage = this.getClass().getName() + ": " + Arrays.toString(sourceValueArray) + ": " + Arrays.toString(targetValueArray) + ": Bad mapping value. Mapped values cannot be more than source values";
        //  Mapped values must match configured non condition tags
        else if(targetValueArray.length != this.processor.getMapping().getMappableTags().size())
            errorMessage = this.getClass().getName() + ": " + Arrays.toString(sourceValueArray) + ": " + Arrays.toString(targetValueArray) + ": Bad mapping value. Mapped values must match configured non condition tags";
        //  Mapping key and value should have one to one mapping defined if incomming key size does not match target value size and also not generated from definition 
        else if( ( this.processor.getMapping().getMappingCase() & 4 ) == 0 && sourceValueArray.length != targetValueArray.length &&   sourceValueArray.length != this.processor.getMapping().getAllTags().size() )
            errorMessage = this.getClass().getName() + ": " + Arrays.toString(sourceValueArray) + ": " + Arrays.toString(targetValueArray) + ": Bad mapping value. Mapping key and value should have one to one mapping defined";

        
        //  Throw an exception if an error message is found for this data
        if(null != errorMessage)
            throw new WTException(errorMessage);
    }
    
    /**
     * Initialize mapping information from the provided mapping configuration.
     * Parses and organizes mapping data for efficient lookup during transformation.
     * 
     * @param definition Map of mapping definitions (key-value pairs)
     * @throws WTException If an error occurs initializing the mapper
     */
    @Override
    public void initializeMappingInformation(Map<String, String> definition) throws WTException
    {
        //  Do nothing if mapping information is not provided from business logic
        if(null == definition)
            return;
        
        //  Create instance of processed defined mappings
        this.definedMappings = new HashMap<>();

        // String.split takes this separator as a regular expression and keeps trailing empty
        // fields with a limit of -1. The split arrays can still be shorter than the tag list.
        String separator = this.processor.getMapping().getSeparator();
        List<MappingConfiguration.Tag> allTags = this.processor.getMapping().getAllTags();
        
        //  Iterate over each entry in the defined map
        for(Map.Entry<String, String> entry : definition.entrySet())
        {
            //  Get source and corresponding target mapping values
            String sourceValue = entry.getKey();
            String targetValue = entry.getValue();
            
            //  If either source or target value is not provided for a mapping, do not add mapping for that key
            if(null == sourceValue || null == targetValue)
                continue;

            //  Set defined tag String values to array and check provided mapping data
            final String[] sourceValueArray = sourceValue.split(separator, -1);
            final String[] targetValueArray = targetValue.split(separator, -1);
            // Throws on the first bad entry. definedMappings has already been replaced, so it then
            // holds only the entries processed before that one.
            checkMappingData(sourceValueArray, targetValueArray);

            //  Add the defined tag values reading in reverse order of allTags list            
            int sourceValueIndex = sourceValueArray.length;
            int targetValueIndex = targetValueArray.length;
            List<String> sourceKeys = new ArrayList<String>();
            List<String> targetValues = new ArrayList<String>();
            List<String> conditionValues = new ArrayList<String>();
            
            // Values are aligned to tags from the end, and leading tags get null when fewer values
            // than tags are given. Target values are consumed only by mappable tags. Example: tags
            // [C (condition), M1, M2 (mappable)] with key "x;y" and value "p;q" give C = null, M1
            // = x/p and M2 = y/q.
            for( MappingConfiguration.Tag t : Lists.reverse( allTags ) )
            {
                // Access the source tag key if there are any values left 
                String key = null;
                // Pre-decrement: once the values run out, the index stays negative and every
                // remaining tag gets a null key.
                if( --sourceValueIndex > -1 )
                {
                    key = sourceValueArray[sourceValueIndex];
                    // Blank keys become null. In a condition key, null matches any value (see
                    // getMatchingKeys). In sourceKeys it is compared by equality, so it only
                    // matches a null tag value.
                    if("".equals(key.trim()))
                        key = null;
                }
                
                // If t is a mappable tag, add key and value to keys/values
                if( t.isMappable() )
                {
                    String value = null;
                    if( --targetValueIndex > -1 )
                    {
                        value = targetValueArray[targetValueIndex];
                        // A blank target becomes null, which makes computeMappedValue keep the
                        // source value for that tag.
                        if("".equals(value.trim()))
                            value = null;
                    }
                    
                    // Values are added in the inverse order of the tags
                    targetValues.add( value );

                    // check if regex tag and keys/conditionValues
                    if( !t.isRegularExpression()  )
                    {
                        sourceKeys.add( key );
                    }
                    else
                    {
                        // Mappable regular expression keys cannot be found by list equality. They
                        // are stored with the condition values and matched by pattern.
                        conditionValues.add( key );
                    }
                }
                else
                    conditionValues.add( key );
            }
            
            // Target values should now be in inverse order. They should be re-ordered when added to combination.
            if(sourceKeys.size()>1)
                sourceKeys = Lists.reverse( sourceKeys ); 
            // The lists were filled from the last tag to the first, and reversing restores tag
            // order for the lookups in computeMappedValue. A list of one element is already in
            // order.
            if(targetValues.size()>1)
                targetValues = Lists.reverse( targetValues ); 
            if(conditionValues.size()>1)
                conditionValues = Lists.reverse( conditionValues ); 
            
            //  Get the values list for this set of key values
            Map<List<String>, List<String>> values = this.definedMappings.get(sourceKeys);
            if(null == values)
            {
                // Orders condition keys from most to least specific, so iteration yields the best
                // candidate first. Keys with more non-null entries come first. On a tie, the key
                // that is non-null at the first position where exactly one is null comes first.
                // Example: [a, b] precedes [a, null], which precedes [null, b].
                values = new TreeMap<List<String>, List<String>>((o1,o2)->{
                    long o1NotNull = o1.stream().filter(i -> null!=i).count();
                    long o2NotNull = o2.stream().filter(i -> null!=i).count();
                    
                    // Explicit values matching gets highest score.
                    long diff = ( o1NotNull - o2NotNull );
                    
                    if(diff == 0)
                    {
                        // Keys without nulls skip the position scan and go straight to toString
                        // order.
                        if(o1NotNull<o1.size())
                        {
                            Iterator<String> o1Iterator = o1.iterator();
                            Iterator<String> o2Iterator = o2.iterator();
                            while(o1Iterator.hasNext() && o2Iterator.hasNext())
                            {
                                String o1Value = o1Iterator.next();
                                String o2Value = o2Iterator.next();
                                if(null==o1Value && null==o2Value || (null!=o1Value && null!=o2Value))
                                    continue;
                                return null!=o1Value?-1:1;
                            }
                        }
                        // A result of 0 makes the TreeMap treat both keys as one. Keys with equal
                        // toString text therefore share an entry, and the later put replaces the
                        // earlier target values.
                        return o1.toString().compareTo(o2.toString());
                    }
                    else
                        return diff>0?-1:1;
                });
                // One condition map is kept per distinct list of non regular expression mappable
                // values.
                this.definedMappings.put( sourceKeys, values );
            }
            
            //  Put the values to this values set with conditional values as key
            values.put(conditionValues, targetValues);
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
    public String computeMappedValue(String xmlField, String tagValue, String tag, IxbElement parentElement)
                    throws WTException
    {
        //  Initialize the mappedValue to be returned
        String mappedValue = tagValue;


        ArrayList<String> tagValues = null;
        ExtendedMappingImpl processor = this.processor;
        //  Process further only if ExtendedMapping associated
        if(null != processor)
        {            
            tagValues = new ArrayList<String>();
            // Fills tagValues with the values of all configured tags and returns the index passed
            // on as tagIndex. A negative index leaves the source value unchanged.
            int position = ExtendedMappingUtilities.getSourceValueIndexAndTagValues(xmlField, tagValue, tag, parentElement, processor.getMapping().getAllTags(), tagValues);

            //  Compute the mapped value only if the source value is available
            if(position>-1 && null != this.definedMappings)
            {
                // Use the cache if one is available
                MultiKey request = new MultiKey(xmlField, tagValue, tag, tagValues, Integer.valueOf(position));
                // The cache key covers every input of the computation, including all tag values.
                // Results for the same tag under different neighbouring values are therefore kept
                // apart.
                if(null!=processor.getCache())
                {
                    // The cache holds Guava Optionals, and orNull turns an absent value into null.
                    // Loader failures arrive as ExecutionException and are rethrown as
                    // WTException.
                    try { mappedValue = (String)((Optional<?>)processor.getCache().get(request)).orNull(); } catch (ExecutionException e){throw new WTException(e);}
                }
                //  Computing the value and return directly if no cache is available
                else
                {
                    mappedValue = computeMappedValue(xmlField, tagValue, tag, position, tagValues);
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
        //  Initialize the mappedValue to be returned
        String mappedValue = tagValue;

        //  Process further only if ExtendedMapping associated
        if(null != this.processor && tagIndex > -1)
        {
            if(logger.isTraceEnabled())
                    logger.trace(xmlField + ": Computing Mapped Value with source value = " + tagValue + " and other values = " + allTagValues);

            //  All possible tags used for processing this xmlField
            List<MappingConfiguration.Tag> allTags = this.processor.getMapping().getAllTags();
            // allTagValues must line up one-to-one with allTags, since values are picked by tag
            // index.
            if(allTags.size() != allTagValues.size())
                throw new WTException(this.processor.getMapping().getPreferenceDefinition() + ": configured tags do not match source values");

            List<String> nonConditionalValues = new ArrayList<String>();
            List<String> conditionalValues = new ArrayList<String>();
            List<Boolean> regexMappings = new ArrayList<Boolean>();
            List<Boolean> multiValues = new ArrayList<Boolean>();
            
            // position starts as the index among all tags and is rewritten to the index among
            // mappable tags, which indexes a target value list. Example: tags [C (condition), M
            // (mappable), R (mappable regex)] and tagIndex 2 give position 1. They also give
            // regexIndex 1, since conditionalValues is [c, r].
            int position = tagIndex; 
            boolean regexMapping = false;
            int regexIndex = -1;
            int index = 0;
            boolean replaceFull = false;
            for(int i=0; i<allTags.size(); i++)
            {
                //  Tag for the current index
                MappingConfiguration.Tag tag2 = allTags.get(i);
                //  Add the value in differentiated data set for searching and processing later as seen suitable
                if(tag2.isMappable())
                {
                    //  Mappable regular expression tags are matched together with the condition tags
                    if(tag2.isRegularExpression())
                    {
                        //  Add the value of mappable regular expression tag to condition set
                        conditionalValues.add(allTagValues.get(i));
                        //  Mark the value as regular expression, non multi value
                        regexMappings.add(true);
                        // Mappable regular expression tags are always matched as single values.
                        multiValues.add(false);
                        //  Mapping matched due to current tag and mappedIndex and replaceFull status for this tag
                        if(tagIndex == i)
                        {
                            position = index;
                            regexMapping = true;
                            regexIndex = conditionalValues.size()-1;
                            replaceFull = tag2.isReplaceFull();
                        }
                    }
                    //  Mappable tags should be included for nonConditionalValues
                    else
                    {
                        nonConditionalValues.add(allTagValues.get(i));
                        //  Mapping matched due to current tag and mappedIndex for this tag
                        if(tagIndex == i)
                            position = index;
                    }
                    // Counts mappable tags only, so it is the index into the target value list.
                    index++;
                }
                //  Add the value in condition set for condition tags irrespective whether that are regex or non-regex tags 
                else
                {
                    conditionalValues.add(allTagValues.get(i));
                    regexMappings.add(tag2.isRegularExpression());
                    multiValues.add(tag2.isMultiValue());
                }
            }

            // Exact list equality on the non regular expression mappable values, nulls included.
            // No wildcard applies here.
            Map<List<String>, List<String>> mappings = this.definedMappings.get(nonConditionalValues);
            if(null != mappings)
            {
                
                // Find all condition keys matching the condition values
                List<List<String>> possibleMargin = getMatchingKeys( mappings.keySet(), conditionalValues, regexMappings, multiValues);
                List<String> best = getBestMatchKey(possibleMargin);

                // If there is something in the best margin go on
                if( null!=best )
                {
                    List<String> values = mappings.get(best);

                    
                    // A null target came from a blank definition value and leaves the source value
                    // unchanged.
                    if(null != values.get(position))
                    {
                        // Non regular expression tags, and regular expression tags with
                        // replaceFull, take the target value whole. Otherwise the target replaces
                        // only the parts matched by the key's pattern.
                        if(!regexMapping || replaceFull)
                        {
                            mappedValue = values.get(position);
                                        
                            if(logger.isDebugEnabled())
                                logger.debug(xmlField + " : " + tagValue + " = " + mappedValue);
                                
                            if(logger.isTraceEnabled())
                                logger.trace(xmlField + " : Mappings : " + "\"" + nonConditionalValues + "\" and best match key \"" + best + "\" "+" from possible matching keys \"" + possibleMargin + "\" " + "matched and mapped values taken from \"" + values + "\"");
                        }
                        else
                        {
                            if(regexIndex!=-1)
                            {
                                String regexString = best.get(regexIndex);
                                
                                // Null, empty and default-value keys match without a pattern.
                                // There is nothing to replace, so the source value is kept.
                                if(null != tagValue && null != regexString && !"".equals(regexString) && !ExtendedMappingImpl.DEFAULT_VALUE_MAPPING.equals(regexString))
                                {
                                        Matcher regexMatcher = this.processor.getRegexMatcher(regexString, tagValue);
                                        // Every match is replaced. The target may use group
                                        // references such as $1, so a literal $ or backslash in it
                                        // must be escaped.
                                        mappedValue = regexMatcher.replaceAll(values.get(position));
                                        
                                        if(logger.isDebugEnabled())
                                            logger.debug(xmlField + " : " + tagValue + " = " + mappedValue);
                                        
                                        if(logger.isTraceEnabled())
                                            logger.trace(xmlField + " : Mappings : " + "\"" + nonConditionalValues + "\" and best match key \"" + best + "\" "+" from possible matching keys \"" + possibleMargin + "\" " + "matched and mapped values taken from \"" + values + "\". Regular expression \"" + regexString + "\" matched \"" + tagValue + "\"");
                                }
                            }                            
                        }
                    }
                    

                }
            }
        }

        return mappedValue;

    }

    
    
    // Relies on the input order: the first entry is taken as best. Returns null for a null or
    // empty list.
    protected List<String> getBestMatchKey( List<List<String>> valuesList )
    {
        List<String> best = null;
        
        
        if(null!=valuesList && !valuesList.isEmpty())
            best = valuesList.get(0);        
        
        return best;
    }

    // Keeps, in iteration order, the condition keys whose every entry matches the condition value
    // at the same position.
    private List<List<String>> getMatchingKeys( Set<List<String>> keys, List<String> value, List<Boolean> regexMappings, List<Boolean> multiValues) throws WTException
    {
        return keys.stream().filter( key-> {
            if(key.size()!=value.size())
                return false;
            
            for(int i=0;i<key.size();i++)
            {
                String listKey = key.get(i);
                String listValue = value.get(i);

                // && binds tighter than ||. A null key entry matches any value, and a
                // default-value entry matches a missing value.
                if(null==listKey || null==listValue && listKey.equals(ExtendedMappingImpl.DEFAULT_VALUE_MAPPING))
                    continue;
                
                if(regexMappings.get(i))
                {
                    // Empty and default-value entries in a regular expression position are
                    // compared literally instead of as patterns.
                    if(!"".equals(listKey) && !ExtendedMappingImpl.DEFAULT_VALUE_MAPPING.equals(listKey))
                    {
                        if(multiValues.get(i))
                        {
                            // For a multi value tag, a pattern match on any one of its values is
                            // enough. Null values are skipped.
                            List<String> suggestedListValues = ExtendedMappingUtilities.getMultiValues(listValue);
                            boolean matched = false;
                            loopListValue:
                            for(String s : suggestedListValues)
                            {
                                try
                                {
                                    if(null!=s && this.processor.getRegexMatcher( listKey, s).find())
                                    {
                                        matched = true;
                                        break loopListValue;
                                    }
                                }
                                catch (WTException ex){throw new RuntimeException(ex);}
                            }
                            if(!matched)
                                return false;                            
                        }
                        else
                        {
                            try
                            {
                                // find accepts a match anywhere in the value unless the pattern is
                                // anchored. A null value matches any pattern.
                                if(!(null==listValue || this.processor.getRegexMatcher( listKey, listValue).find()))
                                    return false;
                            }
                            catch (WTException ex){throw new RuntimeException(ex);}
                        }
                    }
                    else if(!listKey.equals(listValue))
                        return false;
                }
                else
                {
                    // A non regular expression multi value tag needs exact equality with any one
                    // of its values.
                    if(multiValues.get(i))
                    {
                        List<String> suggestedListValues = ExtendedMappingUtilities.getMultiValues(listValue);
                        boolean matched = false;
                        loopListValue:
                        for(String s : suggestedListValues)
                        {
                            if(listKey.equals(s))
                            {
                                matched = true;
                                break loopListValue;
                            }
                        }
                        if(!matched)
                            return false;                            
                    }
                    else if(!listKey.equals(listValue))
                        return false;
                }
            }
            
            return true;
        } ).collect( Collectors.toList() );
    }

}
