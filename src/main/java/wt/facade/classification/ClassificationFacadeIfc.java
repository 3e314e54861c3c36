package wt.facade.classification;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.common.ConstraintIdentifier;
import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.type.common.TypeInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import wt.util.WTException;

/**
 * The classification facade method signatures.
 */
public interface ClassificationFacadeIfc
{
	/**
	 * Get the classification constraint attributes for an object instance.
	 * 
	 * @param ti The type instance to get constraint attributes for.
	 * @return A set of the attributes constrained by classification.
	 * @throws WTException
	 */
	public Set<AttributeTypeIdentifier> getClassificationConstraintAttributes(TypeIdentifier ti) throws WTException;
	
	/**
	 * Attributes mapped to visible attributes do not include keywords and
	 * attributes that are mapped to non visible attributes..
	 * 
	 * For attributes mapped to single non visible attributes, binding attribute in created as visible attribute.
	 * 
	 * For attributes mapped to multiple attributes, at least one of the attribute should visible.
	 * 
	 * @param classificationGroupId The classification group ID to filter the attributes by.
	 * @return A set of attributes which are visible.
	 * @throws WTException
	 */
	public Set<AttributeTypeIdentifier> getVisibleClassificationConstraintAttributes(String classificationGroupId)
			throws WTException;
	
	/**
	 * Get the classification attribute identifiers for the given typeName.
	 * 
	 * This method *does not* perform any filtering on the results obtained.
	 * 
	 * @param typeName The internal name of a type.
	 * @return A set of attributes that are constrained by classification.
	 * @throws WTException 
	 */
	public Set<AttributeTypeIdentifier> getClassificationConstraintAttributes(String typeName) throws WTException;
	
	/**
	 * Obtain the localized display name for a classification node.
	 *
	 * @param classificationGroupId
	 * @param node
	 * @param locale
	 * @return The display name, or null if no node with the given nodeID is found.
	 * @throws WTException 
	 */
	public String getLocalizedDisplayNameForClassificationNode(String classificationGroupId, String node, Locale locale)
			throws WTException;
	
	/**
	 * Obtain the localized hierarchy for a classification node.
	 *
	 * @param classificationGroupId
	 * @param node
	 * @param locale
	 * @return The display hierarchy, or null if no node with the given nodeID is found.
	 * @throws WTException 
	 */
	public String getLocalizedHierarchyForClassificationNode(String classificationGroupId, String node, Locale locale)
			throws WTException;
	
	/**
	 * Add immutable constraint on to classification attributes
	 * 
	 * @param ti A TypeInstance representing an object.
	 * @param classificationGroupId The classification group to add constraints to.
	 * @return The TypeInstance.
	 * @throws WTException 
	 */
	public TypeInstance addClassificationImmutableAttributesInTI(TypeInstance ti, String classificationGroupId)
			throws WTException;
	
	/**
	 * Validate instance attribute with it's values.
	 * 
	 * @param ti The TypeInstance to validate.
	 * @param classificationGroupId The classification group to filter attributes by.
	 * @param locale The local to obtain localized values in.
	 * @param errorList A list to append formatted error messages to.
	 * @throws WTException 
	 */
	public void validateValues(TypeInstance ti, String classificationGroupId, Locale locale, ArrayList<String> errorList)
			throws WTException;
	
	/**
	 * Controls whether immutable classification attributes get persisted.
	 * 
	 * @return true if immutable classification attributes should be persisted.
	 */
	public boolean getPersistImmutableClassificationAttributes();
	
	/**
	 * Disables the immutable constraint on the given attributes.
	 * 
	 * @param ti
	 * @param cis
	 * @throws WTException 
	 */
	public void disableImmutableConstraint(final TypeInstance ti, final List<ConstraintIdentifier> cis) throws WTException;
	
	/**
	 * Enables the immutable constraint on the given attributes.
	 * 
	 * @param ti
	 * @param cis
	 */
	public void enableImmutableConstraint(final TypeInstance ti, final List<ConstraintIdentifier> cis);
	
	/**
	 * Get a list of all required classification binding attributes that do not (yet) have values.
	 * 
	 * @param ti
	 * @return A list of {@link AttributeTypeIdentifier} for binding attributes that don't have values yet.
	 * @throws WTException 
	 */
	public List<AttributeTypeIdentifier> getRequiredClassificationBindingAttributesWithoutValue(TypeInstance ti) throws WTException;
	
	/**
	 * Check if a given attribute ID is constrained by classification metadata.
	 * 
	 * @param id
	 * @return
	 * @throws WTException 
	 */
	public boolean isClassificationConstrained(AttributeTypeIdentifier id) throws WTException;
	
	/**
	 * Get all attributes that are constrained by a given type's classification nodes.
	 * 
	 * @param typeName
	 * @return
	 * @throws WTException 
	 */
	public Set<AttributeTypeIdentifier> getClassificationAttributes(String typeName) throws WTException;
	
	/**
	 * Get all attributes that are constrained by a given node's associated ClassificationNodeInfo.
	 * 
	 * @param classificationGroupId
	 * @param node
	 * @return
	 * @throws WTException 
	 */
	public Set<AttributeTypeIdentifier> getClassificationAttributes(String classificationGroupId, String node) throws WTException;
	
	/**
	 * Get all sub-nodes of the given node, filtered by the node's ClassificationNodeInfo.
	 * 
	 * @param classificationGroupId
	 * @param node
	 * @return
	 * @throws WTException 
	 */
	public Set<String> getChildren(String classificationGroupId, String node) throws WTException;
	
	/**
	 * Get all root nodes for the given classification root group, filtered by the node's ClassificationNodeInfo.
	 * 
	 * @param classificationGroupId
	 * @return
	 */
	public List<String> getRootNodeNames(String classificationGroupId);
	
	/**
	 * Check if the given object is classified.
	 * 
	 * @param ti
	 * @return
	 * @throws WTException 
	 */
	public boolean isObjectClassified(TypeInstance ti) throws WTException;
	
	/**
	 * Get the node information for the given node.
	 * 
	 * @param classificationGroupId
	 * @param node
	 * @return
	 * @throws WTException 
	 */
	public Object getClassificationNodeInfo(String classificationGroupId, String node) throws WTException;
	
	/**
	 * Get the suggest box configuration for the given expansion depth level.
	 * 
	 * @param classificationGroupId
	 * @param nestingDepth
	 * @return
	 */
	public Map<String, Object> getSuggestBoxConfig(String classificationGroupId, int nestingDepth);
	
	/**
	 * Method to fetch the newly updated/actual classification attributes of the object. Should be used only when root
	 * node is changing.
	 * 
	 * @param newClassificationNode New classification node this object is classified into
	 * @param ti The object to get the newly updated classification attributes of
	 * @return A set of classification defined {@link AttributeTypeIdentifier}s.
	 * @throws WTException If new classification attributes could not be obtained.
	 */
	default Set<AttributeTypeIdentifier> getClassificationAttributesWithNewContext(String newClassificationNode, TypeIdentifier ti)
			throws WTException
	{
		// Collections.emptySet() is immutable, so callers must not add to the result.
		// Implementations that do not override this, including the no-op facade delegate, return
		// it. The facade forwards to the delegate, so an override there takes effect.
		return Collections.emptySet();
	}
	
	/**
	 * Check if the auto-naming rule is enforced for the given type's classification node.
	 * 
	 * @param objectType
	 * @return
	 */
	default boolean isAutoNamingRuleEnforced(String objectType)
	{
		// The default reports the rule as not enforced. Any implementation that does not override
		// this, including the no-op delegate, lets names be chosen freely.
		return false;
	};
}
