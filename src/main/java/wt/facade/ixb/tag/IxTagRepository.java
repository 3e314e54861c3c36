package wt.facade.ixb.tag;

import java.util.Collection;

import wt.util.WTException;

/**
 * A set of taggables that can be narrowed to those carrying a given tag.
 */
public interface IxTagRepository {

	IxTagRepository getSubRepository(IxTag tag) throws WTException;

	Collection<IxTaggable> getAllTaggables() throws WTException;
}
