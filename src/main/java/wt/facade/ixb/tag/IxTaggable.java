/*
 * Lets tags be attached to an import artifact, queried and removed, singly or in groups. The rule
 * of at most one tag per type lets getTag take only a type, and lets a type-based removal stand
 * for a removal by tag.
 */
package wt.facade.ixb.tag;

import java.util.Collection;

import wt.util.WTException;

/**
 * An import artifact that carries tags; at most one tag of each type.
 */
public interface IxTaggable {

	Collection<IxTag> getAllTags() throws WTException;

	IxTag getTag(IxTagType tagType) throws WTException;

	/**
	 * This matches a whole tag, type and value, whereas hasTagType matches any tag of the given
	 * type.
	 */
	boolean hasTag(IxTag ixTag) throws WTException;

	boolean hasTagType(IxTagType ixTagType) throws WTException;

	boolean addTag(IxTag ixTag) throws WTException;

	boolean addTags(Collection<IxTag> ixTags) throws WTException;

	boolean removeTag(IxTag ixTag) throws WTException;

	boolean removeTags(Collection<IxTag> ixTags) throws WTException;

	boolean removeTagOfType(IxTagType ixTagType) throws WTException;

	boolean removeTagsOfType(Collection<IxTagType> ixTagTypes) throws WTException;

	Collection<IxTag> getApplicableTags() throws WTException;

	void removeAllTags() throws WTException;

	String getIdentity() throws WTException;
}
